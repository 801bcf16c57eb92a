/*
 * Shows an itinerary's profile picture and, when one is set, a grid picture, each sized from the
 * picture dimensions and the display width before Picasso loads it. The caller supplies the
 * pictures through the two setters. Those calls must come before onCreateView, because the view
 * sizes are computed only there. The grid picture, or the profile picture if there is no grid,
 * sets a common height. That height is the source height scaled to full screen width.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ItineraryProfileFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener {
	 	
	private Pictures profilePicture;
	
	private Pictures profilePictureGrid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.itinerary_profile, container, false);
        
        RelativeLayout layout = (RelativeLayout) rootView
				.findViewById(R.id.profile_block);
        Pictures scalePicture = profilePictureGrid != null ? profilePictureGrid : profilePicture;
        double width  = scalePicture != null ? scalePicture.getWidth() : 0;
        double height = scalePicture != null ? scalePicture.getHeight() : 0;
        // both pictures are scaled to the grid's height at full screen width (without a grid, the profile's own)
        double ratio = width/(double)AppController.getInstance().displaySize.x;
        double adjustedHeight = height/ratio;
        
        // Without a profile picture, its ImageView keeps the size given in the layout and nothing
        // is loaded into it.
        if (profilePicture !=null) {
        	
	        double widthProfile  = profilePicture.getWidth();
	        double heightProfile = profilePicture.getHeight();
	    	double ratioProfile = heightProfile/adjustedHeight;
	        
	        // The width shrinks by the same factor that maps the height onto adjustedHeight, so
	        // the aspect is kept. For example, a 400×800 picture with adjustedHeight 360 gives
	        // ratioProfile ≈ 2.222 and width 180.
	        double adjustedWidth = widthProfile/ratioProfile;
	        
			ImageView itineraryProfileImage = (ImageView)rootView.findViewById(R.id.itinerary_profile);
		    ViewGroup.LayoutParams layoutParams = itineraryProfileImage.getLayoutParams();
			layoutParams.width = (int) Math.round(adjustedWidth);
			layoutParams.height = (int) Math.round(adjustedHeight);
			itineraryProfileImage.setLayoutParams(layoutParams);
			// The new LayoutParams only take effect on the next layout pass, which requestLayout
			// schedules.
			itineraryProfileImage.requestLayout();
			String profileImageLocationURIStr = profilePicture.fileVisualizationURIStr(); 
			// The callback does nothing on success or error, so a failed load leaves the view
			// sized but empty.
			Callback imageLoadedCallback = new Callback() { 
		        @Override public void onSuccess() { 
		        } 
		     
		        @Override public void onError() { 
		        } 
		    };
			// Picasso loads the URI asynchronously, so the image arrives after onCreateView has
			// returned.
			Picasso.with(itineraryProfileImage.getContext())
			.load(profileImageLocationURIStr)
			.into(itineraryProfileImage, imageLoadedCallback);
        }
        // grid
        if (profilePictureGrid !=null) {
    		int screenWidth = AppController.getInstance().displaySize.x;
    		ImageView itineraryProfileGridImage = (ImageView)rootView
				.findViewById(R.id.itinerary_profile_grid);
		    ViewGroup.LayoutParams layoutParams = itineraryProfileGridImage.getLayoutParams();
			// The grid spans the full display width and shares adjustedHeight with the profile
			// image, so both views end up the same height.
			layoutParams.width = screenWidth;
			layoutParams.height = (int) Math.round(adjustedHeight);
			itineraryProfileGridImage.setLayoutParams(layoutParams);
			itineraryProfileGridImage.requestLayout();
			
			String profileGridImageLocationURIStr = profilePictureGrid.fileVisualizationURIStr();
			
			Callback imageLoadedCallback = new Callback() { 
		        @Override public void onSuccess() { 
		        	
		        } 
		     
		        @Override public void onError() { 
		        } 
		    };
			Picasso.with(itineraryProfileGridImage.getContext())
			.load(profileGridImageLocationURIStr)
			.into(itineraryProfileGridImage, imageLoadedCallback);
			
        }
        return rootView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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

  	/**
  	 * Changing either picture after the view is created has no visible effect until onCreateView
  	 * runs again.
  	 */
  	public void setProfilePicture(Pictures profilePicture) {
  		this.profilePicture = profilePicture;
  	}  	

	/** 
	 * @param profilePictureGrid the profilePictureGrid to set
	 */
	public void setProfilePictureGrid(Pictures profilePictureGrid) {
		this.profilePictureGrid = profilePictureGrid;
	}
	
	@Override
	public void onClick(View view) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	}
}
