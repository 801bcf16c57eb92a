/*
 * Shows one catalog picture at full display width. A square placeholder, a fake_article_picture
 * view and the zoomable image are each sized before Picasso loads the image into the zoomable
 * view. setPicture must be called before onCreateView; without a picture the inflated layout is
 * returned with no sizing or loading.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Provide pictures into article.
 */
public class ArticlePictureFragment extends Fragment implements Animation.AnimationListener{

	
	private Pictures picture;

	/**
	 * @param picture the picture to set
	 */
	public void setPicture(Pictures picture) {
		this.picture = picture;
	}

	

	public ArticlePictureFragment () {

	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.article_picture_fragment, container, false);
		
		if (picture!=null) {
			int imageWidth = AppController.getInstance().displaySize.x;
			// Scales the picture's height by its aspect ratio at display width. For example, an
			// 800x600 picture on a 1080-pixel display gives 600/800*1080 = 810, when getHeight and
			// getWidth return floating values.
			int imageHeight = (int) (picture.getHeight() / picture.getWidth() * AppController.getInstance().displaySize.x);

	        final ImageView pictureImagePlaceholder = (ImageView) rootView.findViewById(R.id.article_picture_placeholder);
	        // The placeholder is a square one third of the display width, for example 360 by 360
	        // on a 1080-pixel display.
	        pictureImagePlaceholder.getLayoutParams().width = imageWidth/3; 
	        pictureImagePlaceholder.getLayoutParams().height = imageWidth/3;
	        pictureImagePlaceholder.requestLayout();
	        
	        // This view gets the same width and height as the zoomable image below, so both take
	        // up the same area.
	        final ImageView fakePictureImage = (ImageView) rootView.findViewById(R.id.fake_article_picture);
			ViewGroup.LayoutParams fakeLayoutParams = fakePictureImage.getLayoutParams();
			fakeLayoutParams.width=imageWidth;
			fakeLayoutParams.height=imageHeight;
			fakePictureImage.setLayoutParams(fakeLayoutParams);
			fakePictureImage.requestLayout();

	        
			final CloneableTouchImageView pictureImage = (CloneableTouchImageView) rootView.findViewById(R.id.article_picture);
			ViewGroup.LayoutParams lp = pictureImage.getLayoutParams();
			lp.width=imageWidth; 
			lp.height=imageHeight;
			pictureImage.setLayoutParams(lp);
			pictureImage.requestLayout();
			
	        // The same string serves as Picasso's cache key for invalidate and as the source for
	        // load.
	        final String pictureImageLocationURIStr = picture.fileVisualizationURIStr();
	        
			
	        Callback imageLoadedCallback = new Callback() {

	                @Override
	                public void onSuccess() {
	            		// Forces a redraw of the zoomable view once Picasso has set the bitmap.
	            		// The error path leaves the view unchanged.
	            		pictureImage.postInvalidate();
	                }

					@Override
					public void onError() {
						
					}
	            };
	                
			// Drops any cached copy for this URI first, so the load reads the file again instead
			// of showing an older cached bitmap.
			Picasso.with(getActivity()).invalidate(pictureImageLocationURIStr);
	        Picasso.with(getActivity()).load(pictureImageLocationURIStr).into(pictureImage, imageLoadedCallback);
	        		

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


	

}
