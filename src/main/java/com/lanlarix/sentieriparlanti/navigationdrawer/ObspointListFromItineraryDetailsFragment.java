/*
 * Shows, in order, the observation points of one itinerary as a list. The caller hands over the
 * itinerary through setFromItinerary before the fragment's activity is created. onCreateView
 * registers the fragment with the hosting TopContentActivity, hides its filter button and keeps
 * the ListView. onActivityCreated then builds an adapter from the points' keys and attaches it to
 * that ListView.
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
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ObservationPoints;

import java.util.ArrayList;

public class ObspointListFromItineraryDetailsFragment extends ListFragment implements
        Animation.AnimationListener {


    private ListView listView;
    private ObspointListFromItineraryDetailsAdapter adapter;
    /**
     * Source of the listed points; if it is still null when onActivityCreated runs, no adapter is
     * built.
     */
    private Itineraries fromItinerary;


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void itinerarySelected(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Prepare
        ((TopContentActivity) getActivity()).setPreBackFragmentScreen(this);
        ((TopContentActivity) getActivity()).showFilterButton(false); //Here we hide the filter button
        //Inflate the list layout
        View rootView = inflater.inflate(R.layout.generic_list_fragment, container, false);

        //This is the listview from the layout
        listView = (ListView) rootView.findViewById(android.R.id.list);
        // Enable the vertical scrollbar
        listView.setVerticalScrollBarEnabled(true);
        return rootView;
    }

    /**
     * Works only after onActivityCreated has built the adapter, which happens only when an
     * itinerary was set.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(fromItinerary != null) {

            ArrayList<String> obspointsPerItinerary = new ArrayList<String>();

                // Keys are added in the itinerary's own order, so list row i corresponds to the
                // i-th observation point.
                for (ObservationPoints anObs : fromItinerary.getOrderedObservationPointsPerItineraryArray()) {
                    obspointsPerItinerary.add(anObs.getKey());
                }

                adapter = new ObspointListFromItineraryDetailsAdapter(getActivity(), this, obspointsPerItinerary);

                // listView was set in onCreateView, which runs before onActivityCreated.
                listView.setAdapter(adapter);
        }
    }

    public void refreshPostChangeFilter() {
    }

    public void setFromItinerary(Itineraries itinerary) {
        fromItinerary =  itinerary;
    }

    public Itineraries getFromItinerary() {
        return fromItinerary;
    }
}
