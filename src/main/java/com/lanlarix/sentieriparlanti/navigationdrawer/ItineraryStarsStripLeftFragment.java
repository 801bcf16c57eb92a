/*
 * Shows a titled strip of five stars for a rating value. setValue and setTitleRes must be called
 * before the view is created, because onCreateView reads both. The whole part of the value fills
 * that many stars from the left, and any fractional part turns the next star into a half star. The
 * inherited top and bottom margins are applied only when at least one is non-zero.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;

public class ItineraryStarsStripLeftFragment extends BaseMarginFragment implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener {
	 	
	/**
	 * Rating shown by the strip; only values from 0 to 5 map onto stars.
	 */
	private double value;
	
	/**
	 * String resource id of the strip's title; it must be set, because it is resolved in
	 * onCreateView.
	 */
	private int titleRes;

	public void setValue(double value) {
		this.value = value;
	}
	
	public void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.itinerary_stars_strip_left, container, false);
        if (marginTop !=0 || marginBottom !=0) {
	        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
	    	
	        ((LinearLayout.LayoutParams) layoutParams).setMargins(0, marginTop, 0, marginBottom);
			rootView.setLayoutParams(layoutParams);
        }
		TextView parameterDes = (TextView)rootView.findViewById(R.id.parameter_des);
		Typeface type = Typeface.createFromAsset(this.getActivity().getAssets(),"fonts/OpenSans-Light.ttf");
		parameterDes.setTypeface(type);
		parameterDes.setText(
				this.getActivity().getResources().getString(titleRes));
		ImageView star1 = (ImageView)rootView.findViewById(R.id.star1);
		ImageView star2 = (ImageView)rootView.findViewById(R.id.star2);
		ImageView star3 = (ImageView)rootView.findViewById(R.id.star3);
		ImageView star4 = (ImageView)rootView.findViewById(R.id.star4);
		ImageView star5 = (ImageView)rootView.findViewById(R.id.star5);
		// Example: 3.5 gives 3 full stars and a half fourth star, 0.4 gives only a half first
		// star, and 5.0 fills all five.
		int fullStars = (int)value;
		boolean lastHalfStar = ((value-fullStars)>0);
		// intentional fall-through: fills every star up to fullStars
		switch (fullStars) {
			case 5: star5.setImageResource(R.drawable.footpath_star_filled);
			case 4: star4.setImageResource(R.drawable.footpath_star_filled);
			case 3: star3.setImageResource(R.drawable.footpath_star_filled);
			case 2: star2.setImageResource(R.drawable.footpath_star_filled);
			case 1: star1.setImageResource(R.drawable.footpath_star_filled);
			break;
			// Values of 0 or above 5 fill nothing here; for 5.5 the half-star switch also falls to
			// default, so five filled stars show.
			default:
		}
		
		if (lastHalfStar) {
			// The half star goes right after the last full star, so it never overwrites a filled
			// one.
			switch (fullStars) {
				case 0: star1.setImageResource(R.drawable.footpath_star_half);
				break;
				case 1: star2.setImageResource(R.drawable.footpath_star_half);
				break;
				case 2: star3.setImageResource(R.drawable.footpath_star_half);
				break;
				case 3: star4.setImageResource(R.drawable.footpath_star_half);
				break;
				case 4: star5.setImageResource(R.drawable.footpath_star_half);
				break;
				default:
			}
		}
			
	        return rootView;
    }
 
	/**
	 * Only defers to the superclass.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}	
	    
	/**
	 * The animation, click and item-click callbacks below all have empty bodies.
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
	
	@Override
	public void onClick(View view) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	}
}
