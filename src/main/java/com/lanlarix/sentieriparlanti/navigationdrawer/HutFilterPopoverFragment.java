/*
 * Shows the hut filter either as a dialog or as an embedded fragment: a title bar with an exit
 * button sits above a child PreferenceFragmentCompat built from the XML in the "xml" argument. The
 * child fills the mountain group choices from the catalog's massifs. While resumed, the popover
 * listens to the default shared preferences, and each write makes the catalog recompute its
 * filtered hut keys. It then refreshes the visible hut list and the filter button of the hosting
 * TopContentActivity.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Massifs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Popover with the hut filter: the preferences of the xml resource given in the "xml" argument
 * (filter on/off, mountain group, altitude, manager). Each change is applied at once to the hut list.
 */
public class HutFilterPopoverFragment extends DialogFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ImageView mExitButton = null;
    private TextView mActionBarTitle = null;

    /**
     * The filter preferences; the mountain groups are listed from the catalog.
     */
    public static class HutFilterPreferenceFragment extends PreferenceFragmentCompat {

        /**
         * Runs with the arguments passed on by the popover, so "xml" must hold a preference XML
         * resource id.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(getArguments().getInt("xml"));

            List<Massifs> massifs = new ArrayList<Massifs>(AppController.getInstance().catalog.getMassifs().values());
            // Sorts by name with case-sensitive compareTo, so uppercase names sort before
            // lowercase ones.
            Collections.sort(massifs, new Comparator<Massifs>() {
                @Override
                public int compare(Massifs lhs, Massifs rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            // One extra slot at index 0 holds the "all groups" choice with value "all". For
            // example, massifs A and B give entries [all groups, A, B] and values ["all", keyA,
            // keyB].
            CharSequence[] entries = new CharSequence[massifs.size() + 1];
            CharSequence[] entryValues = new CharSequence[massifs.size() + 1];
            entries[0] = getString(R.string.filter_all_groups);
            entryValues[0] = "all";
            for (int i = 0; i < massifs.size(); i++) {
                entries[i + 1] = massifs.get(i).getName();
                entryValues[i + 1] = massifs.get(i).getKey();
            }

            // The XML must contain a ListPreference under Constants.kHutMountainGroupKey, or
            // findPreference returns null and the cast result cannot be used.
            ListPreference mountainGroupPreference = (ListPreference) findPreference(Constants.kHutMountainGroupKey);
            mountainGroupPreference.setEntries(entries);
            mountainGroupPreference.setEntryValues(entryValues);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hut_filter_popover, container, false);

        mExitButton = (ImageView) rootView.findViewById(R.id.exit_button);
        mActionBarTitle = (TextView) rootView.findViewById(R.id.action_toolbar_title);

        // getDialog is null when the fragment is shown embedded; the title bar setup and the exit
        // button listener are then skipped.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);

            mExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MateSC-Regular.ttf");
            mActionBarTitle.setText(R.string.hut_filter_title);
            mActionBarTitle.setTypeface(typeFace);
        }

        // A new child fragment is created on each onCreateView and replaces whatever is in the
        // preferences container.
        HutFilterPreferenceFragment preferenceFragment = new HutFilterPreferenceFragment();
        preferenceFragment.setArguments(getArguments());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.hut_filter_preferences, preferenceFragment)
                .commit();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so writes made while paused do not
        // refilter the huts.
        PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The filter prefs are written: filter the huts again and show the result
        AppController.getInstance().catalog.updateHutKeysFiltered();

        // Assumes the host activity is a TopContentActivity.
        TopContentActivity activity = (TopContentActivity) getActivity();
        HutListFragment hutListFragment = (HutListFragment) activity.getHutListFragment();
        // The filtered keys are recomputed first so that the adapter sees them. The list is
        // refreshed only when present and visible, while the filter button image is updated in
        // every case.
        if (hutListFragment != null && hutListFragment.isVisible()) {
            hutListFragment.refreshAdapter();
        }
        activity.updateHutFilterButtonImage();
    }
}
