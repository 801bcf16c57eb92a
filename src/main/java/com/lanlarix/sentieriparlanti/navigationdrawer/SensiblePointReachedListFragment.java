/*
 * Shows the reached sensible points in a dialog whose rows come from
 * SensiblePointReachedListAdapter, alongside a switch for the assisted mode preference. The caller
 * hands over the points through setSensiblePointsReached before onActivityCreated runs. On
 * re-creation, onCreate rebuilds the points from the string keys that onSaveInstanceState stored.
 * onCreateView binds the views and, only when shown as a dialog, wires the exit button, the title
 * font and the switch. onActivityCreated then attaches the adapter to the list and plays a short
 * sound.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.SensiblePoint;
import com.lanlarix.sentieriparlanti.common.sound.SoundPoolPlayer;

import java.util.ArrayList;

/**
 * Dialog listing the sensible points that have been reached.
 */
public class SensiblePointReachedListFragment extends DialogFragment implements Animation.AnimationListener {
    /**
     * Set by the caller or restored in onCreate; read by onActivityCreated and
     * onSaveInstanceState.
     */
    private ArrayList<SensiblePoint> sensiblePointsReached;
    private ListView listView;
    private ImageView exitButton = null;
    private TextView actionBarTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a re-created fragment restores from the bundle; a fresh one keeps what
        // setSensiblePointsReached stored.
        if (savedInstanceState != null)
            sensiblePointsReached = sensibleLocations(savedInstanceState.getStringArrayList("sensiblePointsReached"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Points are saved as strings and not as objects, and onCreate turns them back into points
        // through the catalog.
        outState.putStringArrayList("sensiblePointsReached", sensibleLocationKeys(sensiblePointsReached));
    }

    /** The keys of the points in the catalog's sensible locations, as a dialog listing them saves them. */
    static ArrayList<String> sensibleLocationKeys(ArrayList<SensiblePoint> points) {
        ArrayList<String> keys = new ArrayList<String>();
        for (SensiblePoint aPoint : points)
            keys.add(String.format("%s_%d", aPoint.getKey(), aPoint.getType()));
        return keys;
    }

    /** The catalog's sensible locations of the keys, as a re-created dialog listing them restores them. */
    static ArrayList<SensiblePoint> sensibleLocations(ArrayList<String> keys) {
        ArrayList<SensiblePoint> points = new ArrayList<SensiblePoint>();
        // Strings are looked up one by one in saved order, so the restored list keeps the saved
        // length and order.
        for (String aKey : keys)
            points.add(AppController.getInstance().catalog.getSensibleLocations().get(aKey));
        return points;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.youve_reached_popover, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setVerticalScrollBarEnabled(true);

        exitButton = (ImageView) rootView.findViewById(R.id.exit_button);
        actionBarTitle = (TextView) rootView.findViewById(R.id.action_toolbar_title);
        // getDialog is null when the fragment is embedded rather than shown as a dialog, and then
        // the exit button, title and switch are left unwired.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MateSC-Regular.ttf");
            actionBarTitle.setText(R.string.youve_reached);
            actionBarTitle.setTypeface(typeFace);

            TextView assistedModeText = (TextView) rootView.findViewById(R.id.assisted_mode_text);
            assistedModeText.setTypeface(typeFace);

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext());

            // Assisted mode counts as on when the preference has never been written.
            Boolean assistedModeActive = preferences.getBoolean("switch_assisted", true);

            Switch assistedModeSwitch = (Switch) rootView.findViewById(R.id.assisted_mode_switch);
            assistedModeSwitch.setChecked(assistedModeActive);

            assistedModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("switch_assisted", isChecked);
                    editor.commit();
                    // The preference is written synchronously before the dialog closes.
                    // dismissAllowingStateLoss avoids the exception a plain dismiss throws once
                    // the activity's state has been saved.
                    dismissAllowingStateLoss();
                }
            });
        }

        return rootView;
    }

    /**
     * Requires the host activity to be a TopContentActivity, and sets the hut list title string.
     */
    public void actualizeToolbarTitle () {
        ((TopContentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.hut_list_title));
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    public void itinerarySelected(View v) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here because onCreateView has already set listView and onCreate may have restored
        // the points; getActivity() serves as the context the adapter casts to FragmentActivity.
        SensiblePointReachedListAdapter adapter = new SensiblePointReachedListAdapter(getActivity(), this, sensiblePointsReached);
        listView.setAdapter(adapter);

        SoundPoolPlayer soundPoolPlayer = AppController.getInstance().getSoundPoolPlayer();
        // No sound plays when the app has no sound player.
        if (soundPoolPlayer != null) {
            soundPoolPlayer.playShortResource(R.raw.trill);
        }
    }

    /**
     * Must be called before onActivityCreated hands the list to the adapter; the list is stored as
     * given, not copied.
     */
    public void setSensiblePointsReached(ArrayList<SensiblePoint> sensiblePointsReached) {
        this.sensiblePointsReached = sensiblePointsReached;
    }
}
