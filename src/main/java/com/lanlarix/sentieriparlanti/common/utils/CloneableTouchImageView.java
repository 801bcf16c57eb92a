/*
 * A TouchImageView that can be copied with clone(), which builds a new zoom-enabled view sharing
 * this one's drawable, scale type and layout params.
 */
package com.lanlarix.sentieriparlanti.common.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.ortiz.touch.TouchImageView;

public class CloneableTouchImageView extends TouchImageView implements Cloneable{


	public CloneableTouchImageView(Context ctx, boolean zoomEnabled) {
		super(ctx, zoomEnabled);
	}

	public CloneableTouchImageView(Context ctx) {
		super(ctx);
	}

	public CloneableTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public CloneableTouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
	
	}


	/**
	 * The copy comes from the two-argument constructor, not Object.clone, so only the drawable,
	 * scale type, layout params and id set below carry over.
	 */
	@Override
	public Object clone() {

		// shallow copy: the new view shares drawable and layout params with this one
		CloneableTouchImageView copy = new CloneableTouchImageView(getContext(), true);

		copy.setImageDrawable(getDrawable());
		copy.setScaleType(getScaleType());
		// If setting the layout params throws, the copy keeps whatever params it had from
		// construction.
		try{ copy.setLayoutParams(getLayoutParams()); }catch(Exception e){}
		// Math.random() is in [0,1), so the id after truncation falls between 0 and 99.
		copy.setId((int)(Math.random()*100));
		
		return copy;
	}

}
