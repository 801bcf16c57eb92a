/*
 * Shows one article link button, with a title in a light font loaded from the assets and an icon,
 * and reports taps to the parent fragment along with the article key. The setters must be called
 * before onCreateView, because the title, icon and key are read only there. The parent fragment
 * acts as the listener and is looked up again each time the view is created. With a null or empty
 * key, the button is dimmed and ignores taps.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;

/**
 * 
 * Link to desired views from inside article 
 *
 */
public class ArticleButtonFragment extends BaseMarginFragment implements Animation.AnimationListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Null or "" turns the button off: the view is drawn at 0.4 alpha and no click listener is
	 * set.
	 */
	private String articleKey;
	private String buttonTitle;
	private int iconRes;
	
	

	public void setArticleKey(String articleKey) {
		this.articleKey = articleKey;
	}

	public void setButtonTitle(String buttonTitle) {
		this.buttonTitle = buttonTitle;
	}



	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}



	public ArticleButtonFragment () {

	}

    public interface OnArticleButtonClickedListener {
	        public void onArticleButtonClicked(String articleKey);
	}
    

    private OnArticleButtonClickedListener mOnArticleButtonClickedListener;
    
    /**
     * Called by hand from onCreateView with the parent fragment. A parent that doesn't implement
     * the interface causes a ClassCastException with a message. A null parent casts to null
     * without an error, which leaves the listener null, so taps do nothing.
     */
    public void onAttachFragment (Fragment fragment){
    	try {
    		mOnArticleButtonClickedListener = (OnArticleButtonClickedListener) fragment; 
    	} catch (ClassCastException e) {
			  throw new ClassCastException(fragment.toString() + " must implement OnArticleButtonClickedListener");
    	}

    }	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {

		onAttachFragment(this.getParentFragment());
		final View rootView = inflater.inflate(R.layout.article_button, container, false);
		
		// The margins come from BaseMarginFragment. The cast is made only when a margin is
		// non-zero, so it needs the container to be a LinearLayout then; with both margins at 0
		// the layout params are never touched.
		if (marginTop!=0 || marginBottom!=0){
			LinearLayout.LayoutParams lpl = (LinearLayout.LayoutParams) rootView.getLayoutParams();
			lpl.setMargins(0, marginTop, 0, marginBottom);
			rootView.setLayoutParams(lpl);
		}
		
		final TextView titleText = (TextView) rootView.findViewById(R.id.button_title);
		// The typeface is built from the asset file again each time a view is created.
		final Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf");
        titleText.setTypeface(typeFace);
        titleText.setText(buttonTitle);

        final RelativeLayout buttonBox = (RelativeLayout) rootView.findViewById(R.id.article_button_box);
        final ImageView parameterIco = (ImageView) rootView.findViewById(R.id.button_icon);
        parameterIco.setImageResource (iconRes);

        // For example, articleKey "" goes to the else branch: alpha 0.4 and no listener, so taps
        // on the view do nothing.
        if (articleKey!=null && !articleKey.equals("")) {
        	buttonBox.setAlpha(1.0f);
        	// The listener goes on the whole root view, not on buttonBox. The null check covers a
        	// parent that was null when the view was created.
        	rootView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if (mOnArticleButtonClickedListener!=null) {
	            		mOnArticleButtonClickedListener.onArticleButtonClicked(articleKey);
	            	}
	            }
	        });
        }
        else {
        	buttonBox.setAlpha(0.4f);
        }
			

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	

	/**
	 * The three animation callbacks do nothing.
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

	/**
	 * Left empty; taps go to the anonymous listener set in onCreateView, not to this method, and
	 * onItemClick below is empty too.
	 */
	@Override
	public void onClick(View v) {
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}	

}
