/*
 * Builds the credits screen of the settings area: onCreateView inflates its layout, loads three
 * font files from the app assets, and sets the host activity's toolbar title to the credits title
 * string.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlarix.sentieriparlanti.R;

public class SettingsCreditsFragment extends Fragment {

    /**
     * The layout is inflated with attachToRoot false, since the fragment manager attaches the
     * returned view to the container itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.settings_credits, container, false);

        Typeface.createFromAsset(getActivity().getAssets(), "fonts/MateSC-Regular.ttf");
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Bold.ttf");
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf");

        actualizeToolbarTitle();

        return rootView;
    }

    /**
     * The host activity must be a TopContentActivity, or the cast throws ClassCastException.
     */
    public void actualizeToolbarTitle () {
        ((TopContentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.settings_credits_title));
    }

    /**
     * Only defers to the base class.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
