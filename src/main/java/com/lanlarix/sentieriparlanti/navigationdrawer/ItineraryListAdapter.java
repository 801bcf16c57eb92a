package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;
import com.lanlarix.sentieriparlanti.util.location.LocationService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class ItineraryListAdapter extends ArrayAdapter<String> implements Animation.AnimationListener {
	
	private final Context context;
	
	/**
	 * Holds the caller's list as given; positions in getView index into it, so its order is the
	 * row order.
	 */
	private List<String> itineraryKeysOrdered;

	public ItineraryListAdapter(Context context, List<String> itineraryKeys) {
		super(context, R.layout.itinerary_list_row_item, itineraryKeys);
		this.itineraryKeysOrdered = itineraryKeys;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and never reuses convertView, so each row gets its own
		// listeners and tags.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow rowView = (TableRow)inflater.inflate(R.layout.itinerary_list_row_item, parent, false);
		String anItineraryKey = itineraryKeysOrdered.get(position);
		final Itineraries anItinerary = AppController.getInstance().catalog.getItineraries().get(anItineraryKey);
		TextView tv = (TextView) rowView.findViewById(R.id.itinerary_name);
		Typeface type = Typeface.createFromAsset(context.getAssets(),
				"fonts/MateSC-Regular.ttf");
		tv.setTypeface(type);
		tv.setText(anItinerary.getToponym());
		Map<String, Pictures> pictures = AppController.getInstance().catalog.getPictures();
		final Pictures itineraryPicture = pictures.get(anItinerary.getMapThumbnailPictureKey());
		// Without a thumbnail picture the row shows only the name; the picture, marker, travel
		// time, level and zoom views keep their layout defaults.
		if (itineraryPicture!=null) {
			int imageWidth = AppController.getInstance().displaySize.x;
			// Full-width height is the picture's height divided by its width, times the display
			// width.
			int imageHeight = (int)(itineraryPicture.getHeight()/itineraryPicture.getWidth() * AppController.getInstance().displaySize.x);
			ImageView itineraryImagePlaceholder = (ImageView)rowView.findViewById(R.id.itinerary_main_picture_placeholder);
			// The placeholder is a square one third of the display width, e.g. 360 by 360 on a
			// 1080-pixel-wide display.
			itineraryImagePlaceholder.getLayoutParams().width = imageWidth/3;
			itineraryImagePlaceholder.getLayoutParams().height = 
					imageWidth /3; 
			itineraryImagePlaceholder.requestLayout();
			final ImageView fakeItineraryImage = (ImageView)rowView.findViewById(R.id.fake_itinerary_main_picture);
		    ViewGroup.LayoutParams fakeLayoutParams = fakeItineraryImage.getLayoutParams();
			fakeLayoutParams.width = imageWidth;
			fakeLayoutParams.height = imageHeight;
			fakeItineraryImage.setLayoutParams(fakeLayoutParams);
			fakeItineraryImage.requestLayout();
			CloneableTouchImageView itineraryImage = (CloneableTouchImageView)rowView.findViewById(R.id.itinerary_main_picture);
		    ViewGroup.LayoutParams layoutParams = itineraryImage.getLayoutParams();
			layoutParams.width = imageWidth;
			layoutParams.height = imageHeight;
			itineraryImage.setLayoutParams(layoutParams);
			// Both picture views carry the itinerary as their tag, which PictureOnClickListener
			// reads back on a tap.
			itineraryImage.setTag(anItinerary);
			fakeItineraryImage.setTag(anItinerary);
			fakeItineraryImage.setOnClickListener( new PictureOnClickListener() );
			itineraryImage.requestLayout();
			itineraryImage.setOnClickListener( new PictureOnClickListener() );		    
		    Animation animationFullScreen = AnimationUtils.loadAnimation(
		    		AppController.getInstance()
					.getApplicationContext(), R.anim.full_screen);
		    animationFullScreen.setAnimationListener(this);
			final ImageView itineraryImageZoom = (ImageView)rowView.findViewById(R.id.itinerary_main_picture_zoom);
			// Stays hidden until Picasso reports a successful load, so the zoom icon never opens a
			// picture that failed to show.
			itineraryImageZoom.setVisibility(View.INVISIBLE);
			ImageView onOffPathIcon = (ImageView)rowView.findViewById(R.id.footpaths_on_path);
			Itineraries insideAnItinerary = LocationService.getInsideAnItineraryInThisAppSession();
			// Keys are compared case-insensitively; the marker shows only on the row of the
			// itinerary the location service reports the user is inside this session.
			if (insideAnItinerary != null && insideAnItinerary.getKey().equalsIgnoreCase( anItinerary.getKey())) {
				onOffPathIcon.setVisibility(View.VISIBLE);
			} else
				onOffPathIcon.setVisibility(View.INVISIBLE);
			itineraryImageZoom.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					((TopContentActivity) context).showProgressBar();
					FragmentManager fm = ((TopContentActivity)context).getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					PictureZoomFragment newFragment = new PictureZoomFragment();
					newFragment.setPictureToZoom(itineraryPicture);
					// The zoom fragment's label is the current action bar title, or "..." when
					// there is none.
					String title = (String)((TopContentActivity)context).getActionBarTitle();
					if (title != null)
						newFragment.setLabel(title);
					else
						newFragment.setLabel("...");
					newFragment.setDescription(anItinerary.getToponym());
					ft.replace(R.id.detail_container, newFragment);
					// Adding to the back stack under the fragment's class name lets Back return to
					// the list.
					ft.addToBackStack(newFragment.getClass().getCanonicalName());
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();
									
				}
			}); 

			String travleTimeSentence = context.getResources().getString(R.string.travel_time) + ": " + anItinerary.getTravelTimeValueStr();
			TextView travelTime = (TextView) rowView.findViewById(R.id.travel_time);
			type = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
			travelTime.setText(travleTimeSentence);
			travelTime.setTypeface(type);		
			
			String levelSentence = context.getResources().getString(R.string.level) + ": " + anItinerary.getLevelStr();
			TextView txtDifficulty = (TextView) rowView.findViewById(R.id.difficulty);
			txtDifficulty.setText(levelSentence);
			txtDifficulty.setTypeface(type);		

			String itineraryImageLocationURIStr = itineraryPicture.fileVisualizationURIStr();
			
			// onSuccess reveals the zoom icon; onError does nothing, so the icon stays invisible
			// after a failed load.
			Callback imageLoadedCallback = new Callback() { 
		        @Override public void onSuccess() { 
		        	itineraryImageZoom.setVisibility(View.VISIBLE);
		        } 
		     
		        @Override public void onError() { 
		        } 
		    };
			Picasso.with(itineraryImage.getContext())
			.load(itineraryImageLocationURIStr)
			.into(itineraryImage, imageLoadedCallback);
		}
		return rowView;
	}
		
	/**
	 * Opens the detail fragment for the itinerary stored in the tapped view's tag; a view without
	 * a tag does nothing.
	 */
	class PictureOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Itineraries anItinerary = (Itineraries) v.getTag();
			
			if (anItinerary !=null ) {
				((TopContentActivity) context).showProgressBar();
				FragmentManager fm = ((TopContentActivity)context).getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ItineraryDetailFragment newFragment = new ItineraryDetailFragment();
				newFragment.setItinerary(anItinerary);
				ft.replace(R.id.detail_container, newFragment);
				ft.addToBackStack(newFragment.getClass().getCanonicalName());
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
			}
		}

	}
	
	/**
	 * Every position is reported as enabled.
	 */
	public boolean isEnabled(int position) {
	    return true;
	}

	/**
	 * The adapter is set as the animation's listener in getView, but these callbacks have empty
	 * bodies.
	 */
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
