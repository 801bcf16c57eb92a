package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlarix.sentieriparlanti.R;

/**
 * The app's preferences, from the xml resource given in the "xml" argument.
 */
public class TalkingTrailsPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(getArguments().getInt("xml"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // It covers the settings list: opaque, and it keeps the touches
        rootView.setBackgroundResource(R.color.white);
        rootView.setClickable(true);

        actualizeToolbarTitle();
        return rootView;
    }

    public void actualizeToolbarTitle() {
        ((TopContentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.preferences_title));
    }
}
