/*
 * Shows a strip of five service icons for waves, Wi-Fi, webcam, VoIP and POS, and removes each
 * icon whose flag is false. The flags are set through the setters before the view is built. They
 * are saved to the instance state under their own names and read back in onCreate, so a recreated
 * fragment shows the same icons. The animation and item-click callbacks are empty.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lanlarix.sentieriparlanti.R;

public class HighTechStripFragment extends Fragment implements Animation.AnimationListener, AdapterView.OnItemClickListener {
		
	 /**
	  * All flags default to false, so any icon whose setter is never called is removed from the
	  * strip.
	  */
	 private boolean wavesOverMountains = false;
	 private boolean wifi = false;
	 private boolean webcam = false;
	 private boolean voip = false;
	 private boolean pos = false;
	 
	/**
	 * A setter only changes the icons if it is called before onCreateView; a later call has no
	 * visible effect until the view is built again.
	 */
	public void setWavesOverMountains(boolean wavesOverMountains) {
		this.wavesOverMountains = wavesOverMountains;
	}

	public void setWifi(boolean wifi) {
		this.wifi = wifi;
	}

	public void setWebcam(boolean webcam) {
		this.webcam = webcam;
	}

	public void setVoip(boolean voip) {
		this.voip = voip;
	}

	public void setPos(boolean pos) {
		this.pos = pos;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored values overwrite anything set through the setters; Bundle.getBoolean yields
		// false for a missing key, which hides that icon.
		if (savedInstanceState != null) {
			wavesOverMountains = savedInstanceState.getBoolean("wavesOverMountains");
			wifi = savedInstanceState.getBoolean("wifi");
			webcam = savedInstanceState.getBoolean("webcam");
			voip = savedInstanceState.getBoolean("voip");
			pos = savedInstanceState.getBoolean("pos");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate, or the restored flags fall back to
		// false.
		outState.putBoolean("wavesOverMountains", wavesOverMountains);
		outState.putBoolean("wifi", wifi);
		outState.putBoolean("webcam", webcam);
		outState.putBoolean("voip", voip);
		outState.putBoolean("pos", pos);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Typeface typeFaceBig= Typeface.createFromAsset(getActivity().getAssets(), "fonts/MateSC-Regular.ttf");
        
		View rootView = inflater.inflate(R.layout.high_tech_strip_fragment, container, false);

        ImageView wifiImg= (ImageView)rootView.findViewById(R.id.icon_wifi);
        ImageView webcamImg = (ImageView)rootView.findViewById(R.id.icon_webcam);
        ImageView voipImg = (ImageView)rootView.findViewById(R.id.icon_voip);
        ImageView posImg = (ImageView)rootView.findViewById(R.id.icon_pos);
        ImageView wavesOverMountainsImg = (ImageView)rootView.findViewById(R.id.icon_waves);
        
        // A false flag sets the icon to GONE, so it takes no space in the strip; a true flag
        // leaves the icon's visibility as the layout defines it.
        if(wavesOverMountains == false)
        	wavesOverMountainsImg.setVisibility(View.GONE);
        if(wifi == false)	
        	wifiImg.setVisibility(View.GONE);
        if(webcam == false)	
        	webcamImg.setVisibility(View.GONE);
        if(voip == false)	
        	voipImg.setVisibility(View.GONE);
        if(pos == false)	
        	posImg.setVisibility(View.GONE);

        return rootView;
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long itemId) {

	}
}
