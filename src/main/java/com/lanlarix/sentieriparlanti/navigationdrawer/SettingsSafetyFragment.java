/*
 * Inflates the safety-information settings screen and, while building it, sets the host activity's
 * action bar title to the matching string.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlarix.sentieriparlanti.R;

public class SettingsSafetyFragment  extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager.
        View rootView = inflater.inflate(
                R.layout.settings_safety_info, container, false);
				
		actualizeToolbarTitle();
        return rootView;
    }
	
	/**
	 * Works only inside TopContentActivity; any other host makes the cast throw
	 * ClassCastException.
	 */
	public void actualizeToolbarTitle() {
    	((TopContentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.settings_safety_title));
    }	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
