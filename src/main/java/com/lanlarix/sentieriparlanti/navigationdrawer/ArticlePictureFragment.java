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
			int imageHeight = (int) (picture.getHeight() / picture.getWidth() * AppController.getInstance().displaySize.x);

	        final ImageView itineraryImagePlaceholder = (ImageView) rootView.findViewById(R.id.article_picture_placeholder);
	        itineraryImagePlaceholder.getLayoutParams().width = imageWidth/3; 
	        itineraryImagePlaceholder.getLayoutParams().height = imageWidth/3;
	        itineraryImagePlaceholder.requestLayout();
	        
	        final ImageView fakeItineraryImage = (ImageView) rootView.findViewById(R.id.fake_article_picture);
			ViewGroup.LayoutParams fr = fakeItineraryImage.getLayoutParams();
			fr.width=imageWidth;
			fr.height=imageHeight;
			fakeItineraryImage.setLayoutParams(fr);
			fakeItineraryImage.requestLayout();

	        
			final CloneableTouchImageView itineraryImage = (CloneableTouchImageView) rootView.findViewById(R.id.article_picture);
			ViewGroup.LayoutParams lp = itineraryImage.getLayoutParams();
			lp.width=imageWidth; 
			lp.height=imageHeight;
			itineraryImage.setLayoutParams(lp);
			itineraryImage.requestLayout();
			
	        final String itineraryImageLocationURIStr = picture.fileVisualizationURIStr();
	        
			
	        Callback imageLoadedCallback = new Callback() {

	                @Override
	                public void onSuccess() {
	            		itineraryImage.postInvalidate();
	                }

					@Override
					public void onError() {
						
					}
	            };
	                
			Picasso p = Picasso.with(getActivity());
	        p.invalidate(itineraryImageLocationURIStr);
	        Picasso.with(getActivity()).load(itineraryImageLocationURIStr).into(itineraryImage, imageLoadedCallback);
	        		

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
