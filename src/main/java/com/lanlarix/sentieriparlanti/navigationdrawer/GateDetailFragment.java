/*
 * Shows the detail page of one gate from the shared catalog: a screen-wide picture loaded with
 * Picasso, the toponym in the Mate SC font, an altitude strip and, when a translated text exists,
 * a generic info strip. The gate is handed in through setGate before the view is built. Only its
 * key is written to the saved state, so onCreate can look the same gate up again in
 * AppController's catalog after recreation. onCreateView reads gate with no null check, so one of
 * those two paths must have filled it first. The two strips are child fragments added in one child
 * transaction, and the host must be a TopContentActivity because the title is set through a cast
 * to it.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Gates;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Texts;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class GateDetailFragment  extends Fragment implements Animation.AnimationListener {
	
    /**
     * Catalog entry shown by this fragment; it survives recreation only through its key, not as
     * the object itself.
     */
    private Gates gate;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
		{
			// Restores the gate by looking up the saved key in the catalog's gate map; if the map
			// no longer holds that key, gate ends up null.
			gate = AppController.getInstance().catalog.getGates().get(savedInstanceState.getString("gate"));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving only the key relies on the catalog holding the same entry when the fragment is
		// restored; gate must be non-null at this point.
		outState.putString("gate", gate.getKey());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View rootView = inflater.inflate(R.layout.gate_detail, container, false);
        
        ScrollView view = (ScrollView) rootView.findViewById(R.id.gate_detail_container);
       
        Map<String, Pictures> pictures = AppController.getInstance().catalog.getPictures(); 

        // The child fragment manager ties the altitude and info strips to this fragment; both
        // replacements go into this one transaction and are committed together at the end.
        FragmentTransaction transaction =  getChildFragmentManager().beginTransaction();

        // Building gate's picture panel
        Pictures gatePicture = pictures.get(gate.getMainPictureKey());
		// Without a main picture entry the whole image block is skipped, and the image views keep
		// the sizes from the layout.
		if(gatePicture != null)
        {
            int imageWidth = AppController.getInstance().displaySize.x;
            // Height keeps the picture's aspect: display width times the height/width ratio,
            // truncated to int; for a 1080 px display and a picture 2000 high and 1000 wide, 1080
            // * 2 = 2160.
            int imageHeight = (int)(AppController.getInstance().displaySize.x * (gatePicture.getHeight()/gatePicture.getWidth()));

			ImageView gateImagePlaceholder = (ImageView)rootView.findViewById(R.id.itinerary_main_picture_placeholder);				
			// The placeholder is a square one third of the screen width, e.g. 360 by 360 on a 1080
			// px display.
			gateImagePlaceholder.getLayoutParams().width = imageWidth/3;
			gateImagePlaceholder.getLayoutParams().height = imageWidth/3;
			gateImagePlaceholder.requestLayout();

	        ImageView fakeGateImage = (ImageView)rootView.findViewById(R.id.fake_itinerary_main_picture);
	        ViewGroup.LayoutParams fakeLayoutParams = fakeGateImage.getLayoutParams();
	        // The fake image and the real touch image get the same size, so both fill the same
	        // screen-wide box.
	        fakeLayoutParams.width = imageWidth;
	        fakeLayoutParams.height = imageHeight;
	        fakeGateImage.setLayoutParams(fakeLayoutParams);
	        fakeGateImage.requestLayout();
	        
	        CloneableTouchImageView gateImage = (CloneableTouchImageView)rootView.findViewById(R.id.itinerary_main_picture);
	        ViewGroup.LayoutParams layoutParams = gateImage.getLayoutParams();
	        layoutParams.width = imageWidth;
	        layoutParams.height = imageHeight;
	        gateImage.setLayoutParams(layoutParams);
	        gateImage.requestLayout();
	        
			ImageView gateImageZoom = (ImageView)rootView.findViewById(R.id.itinerary_main_picture_zoom);
			gateImageZoom.setVisibility(View.INVISIBLE);

	        String gateImageLocationURIStr =  gatePicture.fileVisualizationURIStr(); 	        
	        Callback imageLoadedCallback = new Callback()
	        {
	        	@Override
				public void onSuccess() { }
	        	@Override
				public void onError() {
				}
	        };
	        // Picasso loads the picture asynchronously into the touch image view; the callback
	        // ignores both success and failure.
	        Picasso.with(getActivity()).load(gateImageLocationURIStr).into(gateImage, imageLoadedCallback);
        }
        
        Typeface typeFaceBig= Typeface.createFromAsset(getActivity().getAssets(), "fonts/MateSC-Regular.ttf");
        
        TextView gateNameTextView = (TextView)rootView.findViewById(R.id.gate_name);
        gateNameTextView.setTypeface(typeFaceBig);
        gateNameTextView.setText(gate.getToponym());
        
    	// Building gate's altitude fragment
        
        ParameterValueLeftFragment parameterValueLeftFragment = new ParameterValueLeftFragment();
        // The label is the quote string resource with a colon appended, and the value is the
        // gate's altitude text.
        parameterValueLeftFragment.setParameterDescription(getResources().getString(R.string.quote) + ":");
        parameterValueLeftFragment.setParameterValue(gate.getAltitudeStr());
        
        transaction.replace(R.id.altitude_strip, parameterValueLeftFragment);
        
    	// Building generic info text strip
        
        String genericInfoTextKey = gate.getGenericInfoTextKey();
        
        // The info strip is made visible and filled only when the gate has a text key, the catalog
        // holds that text and the text has an active translation; otherwise it keeps the
        // visibility from the layout.
        if(genericInfoTextKey != null)
        {
	        Texts text = AppController.getInstance().catalog.getTexts().get(genericInfoTextKey);
	        String activeTranslation = text != null ? text.getActiveTranslation() : null;
	        if(activeTranslation != null)
	        {
	            RelativeLayout relativeLayout = (RelativeLayout)rootView.findViewById(R.id.generic_info_strip); 
	        	relativeLayout.setVisibility(View.VISIBLE);
	        	
		        ArticleTextFragment articleTextFragment = new ArticleTextFragment();
		        articleTextFragment.setText(activeTranslation);
		        
		        transaction.replace(R.id.generic_info_strip, articleTextFragment);
	        }
        }
        
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Commit only schedules the child transaction, so the strip fragments are not yet attached
        // when rootView is returned.
        transaction.commit();
                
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
	
	/**
	 * Sets the action bar title to the gate's toponym once the activity exists; the cast requires
	 * the host to be a TopContentActivity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		FragmentManager fragmentManager = getFragmentManager();
    	int stackSize = fragmentManager.getBackStackEntryCount();
				
		((TopContentActivity)getActivity()).setActionBarTitle(gate.getToponym());
	}
	
	/**
	 * Re-applies the title on demand; unlike onActivityCreated, it does nothing while no gate is
	 * set.
	 */
	public void actualizeToolbarTitle()
	{
		if(gate != null)
		{
			((TopContentActivity)getActivity()).setActionBarTitle(gate.getToponym());
		}
	}
	
	/**
	 * Must be called before the fragment's view is created, since onCreateView and
	 * onActivityCreated read gate.
	 */
	public void setGate(Gates gate ) {
		this.gate = gate;
	}
	
	public Gates getGate() {
		return this.gate;
	}
}
