/*
 * Lists the gates of one itinerary. The caller sets the itinerary first. onCreateView registers
 * the fragment with its TopContentActivity host, hides the filter button and inflates a generic
 * list layout. onActivityCreated then looks up that itinerary's gates in the shared catalog and
 * passes their keys to a GateListAdapter. The host activity must be a TopContentActivity, or the
 * casts fail.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Gates;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;

import java.util.ArrayList;

public class GateListFromItineraryDetailsFragment extends ListFragment implements Animation.AnimationListener {
    
    private ListView listView;
    
    /**
     * Must be set before onActivityCreated; while it is null no adapter is built and the list is
     * left with none.
     */
    private Itineraries fromItinerary = null;
    private GateListAdapter adapter;
    
    private ProgressBar progressBar;

    public void refreshPostChangeFilter(){
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		((TopContentActivity)getActivity()).setPreBackFragmentScreen(this);
		((TopContentActivity)getActivity()).showFilterButton(false);

        View rootView = inflater.inflate(R.layout.generic_list_fragment, container, false);
        	        
        //Build the list
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setVerticalScrollBarEnabled(true);
         
        return rootView;
    }
	
	/**
	 * Redraws rows from the adapter built in onActivityCreated, so it works only after that point
	 * and only if an itinerary was set.
	 */
	public void refreshAdapter() { 
		adapter.notifyDataSetChanged(); 
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if(fromItinerary != null)
        {
	        ArrayList<String> gatesKeys = new ArrayList<String>();
	        // Gates come from a map keyed by itinerary key, and only each gate's key goes to the
	        // adapter, in the order the catalog lists them.
	        for(Gates aGate: AppController.getInstance().catalog.getGatesByItineraryArrays().get(fromItinerary.getKey())){
	        	gatesKeys.add(aGate.getKey());
	        }

	        adapter  = new GateListAdapter(getActivity(), gatesKeys);
        }
        
        // listView was found in onCreateView, which the framework runs before onActivityCreated.
        listView.setAdapter(adapter);
    }

    public void itinerarySelected(View view) {
       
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
	
	public void setFromItinerary(Itineraries itinerary) {
		this.fromItinerary = itinerary;
	}
	
	public Itineraries getFromItinerary() {
		return this.fromItinerary;
	}
	
	/**
	 * Stored for callers to fetch; nothing in this class shows or hides it.
	 */
	public void setProgressBar(ProgressBar progressBar){
		this.progressBar = progressBar;
    }
	
	public ProgressBar getProgressBar(){
		return progressBar;
    }
}
