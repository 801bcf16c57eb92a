/*
 * Shows one audioguide from the shared catalog, with its translated title in a bundled font and a
 * play button that logs an analytics event and then asks the host activity to play it. setAudioKey
 * must be called before the view is created, because onCreateView looks that key up in the
 * catalog. The host activity must be a TopContentActivity, since the button casts to it when
 * clicked.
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
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.AudioTranslations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Audios;

/**
 * Provide audioguide of an article 
 */
public class ArticleAudioguideFragment extends Fragment implements Animation.AnimationListener, View.OnClickListener, AdapterView.OnItemClickListener{
	
	private String title;
	/**
	 * Must match a key of the catalog's audio collection, since it is read in onCreateView.
	 */
	private String audioKey;
	
	public void setTitle (String title) {
		this.title = title;
	}
	
	public void setAudioKey (String audioKey) {
		this.audioKey = audioKey;
	}
	

	public ArticleAudioguideFragment () {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.article_audioguide_fragment, container, false);

		// The active translation sets both the title shown and whether playback is logged as local
		// or streaming.
		final Audios audioGuide = AppController.getInstance().catalog.getAudios().get(audioKey);
		final AudioTranslations audioTranslation = audioGuide.getActiveTranslation();
		
		final TextView titleText = (TextView) rootView.findViewById(R.id.audioguide_title);
		// The font is loaded from the app assets each time the view is built, which needs the
		// fragment to be attached to an activity.
		Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Semibold.ttf");
        titleText.setTypeface(typeFace);
        titleText.setText(audioTranslation.getTitleTranslated());
		
        final ImageView playAudioguideButton = (ImageView) rootView.findViewById(R.id.audioguide_button); 
        playAudioguideButton.setOnClickListener(new View.OnClickListener(){

			@Override
            public void onClick(View v) {
            	// Starts with the streaming label and switches to the local one only when the
            	// translation is available offline, so analytics can tell the two playback sources
            	// apart.
            	String action = "Play Audioguide (streaming)";
            	if (audioTranslation.isAvlOffline()){
            		action = "Play Audioguide (local)";
            	}
                // The event is sent before playback starts, so a click is logged even if playback
                // fails. A host that is not a TopContentActivity fails with a ClassCastException
                // only at this point.
                AppController.getInstance().tracker.send(new HitBuilders.EventBuilder()
                 .setCategory("ArticleAudioguideFragment")
                 .setAction(action)
                 .setLabel(audioTranslation.getTitleTranslated())
                 .build());
            	((TopContentActivity)ArticleAudioguideFragment.this.getActivity()).playAudio(audioTranslation);
        }

        });        

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	

	/**
	 * The animation and click callbacks do nothing here. The play button uses its own anonymous
	 * listener.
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
	public void onClick(View v) {
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}	

}
