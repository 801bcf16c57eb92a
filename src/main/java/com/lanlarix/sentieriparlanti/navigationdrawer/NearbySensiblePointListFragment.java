/*
 * Shows the nearby points as a popup dialog list whose rows come from
 * NearbySensiblePointListAdapter. The caller hands in the points with
 * setNearbySensiblePointsReached before the fragment is shown, and onActivityCreated wraps that
 * list in the adapter, so the list must be set or restored by then. Across recreation the points
 * are saved as key strings through SensiblePointReachedListFragment helpers and rebuilt from those
 * keys in onCreate.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.SensiblePoint;

import java.util.ArrayList;

public class NearbySensiblePointListFragment extends android.support.v4.app.DialogFragment implements Animation.AnimationListener {

    private ListView listView;
    private ImageView exitButton = null;
    private ArrayList<SensiblePoint> nearbySensiblePointsReached;
    private TextView actionBarTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment restores the list here; a fresh instance depends on the setter
        // having been called.
        if (savedInstanceState != null)
            nearbySensiblePointsReached = SensiblePointReachedListFragment.sensibleLocations(
                    savedInstanceState.getStringArrayList("nearbySensiblePointsReached"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("nearbySensiblePointsReached",
                SensiblePointReachedListFragment.sensibleLocationKeys(nearbySensiblePointsReached));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.nearby_popover, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);

        listView.setVerticalScrollBarEnabled(true);
        exitButton = (ImageView) rootView.findViewById(R.id.exit_button);
        actionBarTitle = (TextView) rootView.findViewById(R.id.action_toolbar_title);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MateSC-Regular.ttf");

        // getDialog returns null when the fragment is embedded instead of shown as a dialog; then
        // the exit button gets no listener and the title is left unset.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside the popup closes it, just as the exit button does.
            getDialog().setCanceledOnTouchOutside(true);


            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
            actionBarTitle.setText(R.string.nearby_interest_points);
            actionBarTitle.setTypeface(typeFace);
        }

        return rootView;
    }


    /**
     * The hosting activity must be a TopContentActivity or the cast throws; the title set is the
     * hut list title string.
     */
    public void actualizeToolbarTitle() {
        TopContentActivity mainActivity = (TopContentActivity) getActivity();
        mainActivity.setActionBarTitle(getResources().getString(R.string.hut_list_title));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter receives this fragment so a row tap can dismiss the dialog, and the list
        // reference itself, so it must not be null here.
        NearbySensiblePointListAdapter adapter = new NearbySensiblePointListAdapter(getActivity(), this, nearbySensiblePointsReached);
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

    /**
     * Stores the given list reference itself; it is read later by onActivityCreated and
     * onSaveInstanceState.
     */
    public void setNearbySensiblePointsReached(ArrayList<SensiblePoint> nearbySensiblePointsReached) {
        this.nearbySensiblePointsReached = nearbySensiblePointsReached;
    }
}
