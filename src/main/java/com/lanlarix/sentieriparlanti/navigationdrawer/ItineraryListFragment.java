/*
 * Shows the catalog's itineraries as a list. onCreateView hides the filter button, inflates the
 * layout and finds its ListView. onActivityCreated then attaches an ItineraryListAdapter over the
 * catalog's ordered itinerary keys and sets the toolbar title. onResume sets the title again and
 * reports a screen view and an event to the analytics tracker. The host activity is cast to
 * TopContentActivity, so the fragment only works when attached to that activity.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;

import java.util.List;

public class ItineraryListFragment extends ListFragment implements Animation.AnimationListener {
	
	private FrameLayout zoomSurfaceView;
	
	private CloneableTouchImageView zoomImageView;
	
	private TextView zoomImageTitle;
	
	private Button zoomDoneButton;
	
	private int preZoomHeight;
	
	private int preZoomWidth;
	
	private int preZoomPositionX;
	
	private int preZoomPositionY;
	
	private ListView listView;
	
	private List<String> itineraryKeysOrdered ;

	private Fragment mContent;
		
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ((TopContentActivity)getActivity()).showFilterButton(false);
        
        View rootView = inflater.inflate(R.layout.generic_list_fragment, container, false);
        
        // The list is looked up by the framework id android.R.id.list, the id ListFragment uses,
        // so the generic_list_fragment layout must hold a ListView with that id.
        listView = (ListView)rootView.findViewById(android.R.id.list);
        listView.setVerticalScrollBarEnabled(true);

        // The keys are stored here, but the adapter in onActivityCreated reads them from the
        // catalog again rather than from this field.
        itineraryKeysOrdered = AppController.getInstance().catalog.getItineraryKeysOrdered();
        
        return rootView;
    }
 
    /**
     * Called both from onActivityCreated and from onResume, so the title is set again whenever the
     * fragment comes back to the foreground.
     */
    public void actualizeToolbarTitle() {        
    	((TopContentActivity)getActivity()).setActionBarTitle(this.getResources().getString(R.string.itinerary_list_title));
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// listView is set in onCreateView, which the framework runs before this callback, so it is
		// not null here.
		ListAdapter listAdapter = new ItineraryListAdapter( getActivity(), AppController.getInstance().catalog.getItineraryKeysOrdered());
        listView.setAdapter( listAdapter);
        // Lets focusable views inside the rows take focus, instead of only the row as a whole.
        listView.setItemsCanFocus(true);
        actualizeToolbarTitle();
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
	
	@Override
	public void onResume() {
		super.onResume();
		actualizeToolbarTitle();
		// Send a screen view.
		AppController.tracker.setScreenName("ItineraryList");
		AppController.tracker.send(new HitBuilders.ScreenViewBuilder().build());		
		// A custom event is sent alongside the screen view, so each resume is counted in both
		// reports.
		AppController.tracker.send(new HitBuilders.EventBuilder()
	    .setCategory("ItineraryListFragment")
        .setAction("Viewed ItineraryList")
        .build());
	}
}
