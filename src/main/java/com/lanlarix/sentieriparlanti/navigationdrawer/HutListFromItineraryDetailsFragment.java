/*
 * Lists the huts of one itinerary through HutListAdapter, in the same way as HutListFragment but
 * with the filter button hidden and without toolbar title or analytics calls. The itinerary key is
 * written to saved state and looked up again in the catalog's itinerary map in onCreate, so a
 * recreated fragment rebuilds the same list in onActivityCreated. With no itinerary set, it lists
 * the catalog's filtered hut keys.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Huts;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;

import java.util.ArrayList;
import java.util.List;

public class HutListFromItineraryDetailsFragment extends ListFragment implements
        Animation.AnimationListener {

    private HutListAdapter adapter;
    private ListView listView;

    private Itineraries fromItinerary = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring in onCreate runs before onActivityCreated reads fromItinerary. If the saved
        // key is absent from the itinerary map, fromItinerary stays null and the full filtered
        // list is shown.
        if (savedInstanceState != null && savedInstanceState.getString("fromItinerary") != null)
            fromItinerary = AppController.getInstance().catalog.getItineraries().get(savedInstanceState.getString("fromItinerary"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the key is saved, because the itinerary object is looked up again from the catalog
        // on restore.
        if (fromItinerary != null)
            outState.putString("fromItinerary", fromItinerary.getKey());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((TopContentActivity) getActivity()).setPreBackFragmentScreen(this);

        ((TopContentActivity) getActivity())
                .showFilterButton(false);

        View rootView = inflater.inflate(R.layout.generic_list_fragment, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setVerticalScrollBarEnabled(true);

        return rootView;

    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void refreshPostChangeFilter() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (fromItinerary == null) {
            adapter = new HutListAdapter(getActivity(), AppController.getInstance().catalog.getHutKeysFiltered());
        } else {
            List<String> hutKeysFiltered = new ArrayList<String>();
            // Requires the catalog to hold a hut collection for this itinerary key.
            for (Huts anHut : AppController.getInstance().catalog.getHutsByItineraryArrays().get(fromItinerary.getKey())) {
                hutKeysFiltered.add(anHut.getKey());
            }
            adapter = new HutListAdapter(getActivity(), hutKeysFiltered);
        }

        listView.setAdapter(adapter);

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void itinerarySelected(View view) {

    }

    public void setFromItinerary(Itineraries fromItinerary) {
        this.fromItinerary = fromItinerary;
    }

    public Itineraries getFromItinerary() {
        return fromItinerary;
    }

}
