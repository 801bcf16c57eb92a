/*
 * A DialogFragment that shows the ordered itinerary keys from the app catalog in a list, with the
 * key stored before display passed on to the list adapter. The view is built first in
 * onCreateView, which sets up dialog behaviour only when a dialog exists. The adapter is attached
 * later in onActivityCreated, so the list fills only after the hosting activity is created.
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
import com.lanlarix.sentieriparlanti.common.core.AppController;

import java.util.List;

public class SideChooseItineraryListFragment extends DialogFragment implements Animation.AnimationListener {

	private ListView listView;
	private ImageView exitButton = null;
	private TextView actionBarTitle = null;
	/**
	 * Only read in onActivityCreated, so a value set after that point does not reach the adapter.
	 */
	private String itineraryKeySelected;
	
	/**
	 * Call before the fragment reaches onActivityCreated for the key to reach the adapter.
	 */
	public void setItineraryKeySelected(String itineraryKeySelected) {
		this.itineraryKeySelected = itineraryKeySelected;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.side_choose_itinerary_popover, container, false);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		listView.setVerticalScrollBarEnabled(true);
		
		exitButton = (ImageView) rootView.findViewById(R.id.exit_button);
		actionBarTitle = (TextView) rootView.findViewById(R.id.action_toolbar_title);
		
		// getDialog is null when the fragment is embedded rather than shown as a dialog; then the
		// exit button gets no listener and the title keeps its layout text.
		if( getDialog() != null) {
		    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		    getDialog().setCanceledOnTouchOutside(true);
		    
		    exitButton.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					getDialog().dismiss();

				}
			});

		    Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MateSC-Regular.ttf");
		    actionBarTitle.setText(R.string.choose_footpath);
		    actionBarTitle.setTypeface(typeFace);

		}

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	    // The catalog's order is kept as the list order.
	    List<String> itineraryKeysOrdered = AppController.getInstance().catalog.getItineraryKeysOrdered();
	    
	    SideChooseItineraryListAdapter adapter = new SideChooseItineraryListAdapter( getActivity(), itineraryKeysOrdered );
	    adapter.setCallingFragment(this);
	    // Passes the stored key as is, which may still be null if the setter was never called.
	    adapter.setItineraryKeySelected(itineraryKeySelected);
	    listView.setAdapter(adapter);
		
	}
	
	public void onAnimationEnd(Animation arg0) {}

	public void onAnimationRepeat(Animation arg0) {}

	public void onAnimationStart(Animation arg0) {}

}
