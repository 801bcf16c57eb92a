/*
 * Shows a strip of up to three icons, each one visible or removed according to a flag set on the
 * fragment before its view is built; the animation callbacks do nothing.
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

public class CaiIconsStripFragment extends Fragment implements Animation.AnimationListener {
	
    /**
     * Flags read once, in onCreateView; changing them after the view exists leaves the icons as
     * they were until the view is created again.
     */
    private boolean bycai;
    private boolean indolomites;
    private boolean inunesco;
	
    public void setBycai(boolean bycai) {
		this.bycai = bycai;
	}

	public void setIndolomites(boolean indolomites) {
		this.indolomites = indolomites;
	}

	public void setInunesco(boolean inunesco) {
		this.inunesco = inunesco;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View rootView = inflater.inflate(R.layout.cai_icons_strip, container, false);
        
		ImageView byCai = (ImageView) rootView.findViewById(R.id.cai_icon);
		ImageView inUnesco = (ImageView)rootView.findViewById(R.id.unesco_icon);
		ImageView inDolomites = (ImageView) rootView.findViewById(R.id.dolomites_icon);
		// GONE rather than INVISIBLE, so a hidden icon takes no space in the strip; e.g. with only
		// indolomites true, just the dolomites icon shows.
		if(bycai )
			byCai.setVisibility(View.VISIBLE);
		else
			byCai.setVisibility(View.GONE);
		
		if(indolomites)
			inDolomites.setVisibility(View.VISIBLE);
		else
			inDolomites.setVisibility(View.GONE);

		if(inunesco)
			inUnesco.setVisibility(View.VISIBLE);
		else
			inUnesco.setVisibility(View.GONE);

     	return rootView;
    }

	/**
	 * These listener methods are empty, and no animation state is kept.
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
