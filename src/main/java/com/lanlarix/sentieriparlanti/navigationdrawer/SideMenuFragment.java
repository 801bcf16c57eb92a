/*
 * A navigation drawer menu with four rows: footpaths, talking trails, huts and settings. The
 * current row gets a gradient background and a semibold font. A tap's view tag picks the row, and
 * updateSelectedRow redraws the highlight. For rows 0 to 2 a new list fragment is handed to the
 * hosting TopContentActivity. onCreateView also nests a SideCheckListFragment through the child
 * fragment manager. It looks up an assisted-mode bar only before Lollipop, and the show and hide
 * methods resize that bar.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;

public class SideMenuFragment extends Fragment implements ArticleButtonFragment.OnArticleButtonClickedListener {

	public static final String TAG = AppController.class.getSimpleName();
	/**
	 * Index of the highlighted row, where 0 is footpaths, 1 talking trails, 2 huts and 3 settings.
	 * It starts at 0, so footpaths is highlighted on first resume.
	 */
	private int selectedScreenId = 0;
	private TextView footpathsSelectionName;
	private TextView talkingtrailsSelectionName;
	private TextView hutsSelectionName;
	private TextView settingsSelectionName;
	private Typeface typeScreenUnselectedTytle; 
	private Typeface typeScreenSelectedTytle; 
	private LinearLayout sidebarFootpathsContainer;
	private LinearLayout sidebarTalkingtrailsContainer;
	private LinearLayout sidebarHutsContainer;
	private LinearLayout sidebarSettingsContainer;
    /**
     * Stays null on Lollipop and later, because it is only looked up below that level; the show
     * and hide methods check for this.
     */
    private LinearLayout assistedModeBarPreLollipop;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sidemenu_frame, container, false);
		
		TextView titleView = (TextView) rootView.findViewById(R.id.sidemenu_title);

		// set style
		Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MateSC-Regular.ttf");
		titleView.setTypeface(typeFace);

		titleView.setText(R.string.app_name);

		// images background 
		sidebarFootpathsContainer = (LinearLayout)rootView.findViewById(R.id.sidebar_footpaths_container);
		sidebarFootpathsContainer.setBackgroundResource(0);
		sidebarTalkingtrailsContainer = (LinearLayout)rootView.findViewById(R.id.sidebar_talkingtrails_container);
		sidebarTalkingtrailsContainer.setBackgroundResource(0);
		sidebarHutsContainer = (LinearLayout)rootView.findViewById(R.id.sidebar_huts_container);
		sidebarHutsContainer.setBackgroundResource(0);
		sidebarSettingsContainer = (LinearLayout)rootView.findViewById(R.id.sidebar_settings_container);
		sidebarSettingsContainer.setBackgroundResource(0);
		
		// set style for screen titles
		typeScreenSelectedTytle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Semibold.ttf");
		typeScreenUnselectedTytle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf");

		footpathsSelectionName = (TextView) rootView.findViewById(R.id.footpaths_selection_name);
		footpathsSelectionName.setTypeface(typeScreenUnselectedTytle);
		talkingtrailsSelectionName = (TextView) rootView.findViewById(R.id.talkingtrails_selection_name);
		talkingtrailsSelectionName.setTypeface(typeScreenUnselectedTytle);
		hutsSelectionName = (TextView) rootView.findViewById(R.id.huts_selection_name);
		hutsSelectionName.setTypeface(typeScreenUnselectedTytle);
		settingsSelectionName = (TextView) rootView.findViewById(R.id.settings_selection_name);
		settingsSelectionName.setTypeface(typeScreenUnselectedTytle);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            assistedModeBarPreLollipop = (LinearLayout)rootView.findViewById(R.id.assisted_mode_pre_lollipop);
        }

		// The child manager scopes the checklist fragment to this fragment's lifecycle, and
		// replace drops any fragment already in the container.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		SideCheckListFragment newFragment = new SideCheckListFragment();
		ft.replace(R.id.checklist_sticky_list_container, newFragment);            
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();

		return rootView;

	}     

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the highlight each time the menu comes back, because onCreateView leaves every
		// row unselected.
		updateSelectedRow();

	}

	/**
	 * Clears all four rows first, then highlights the one matching selectedScreenId. A value
	 * outside 0 to 3 leaves every row unselected.
	 */
	private void updateSelectedRow() {
		
		sidebarFootpathsContainer.setBackgroundResource(0);
		footpathsSelectionName.setTypeface(typeScreenUnselectedTytle);
		sidebarTalkingtrailsContainer.setBackgroundResource(0);
		talkingtrailsSelectionName.setTypeface(typeScreenUnselectedTytle);
		sidebarHutsContainer.setBackgroundResource(0);
		hutsSelectionName.setTypeface(typeScreenUnselectedTytle);
		sidebarSettingsContainer.setBackgroundResource(0);
		settingsSelectionName.setTypeface(typeScreenUnselectedTytle);

		switch(selectedScreenId) {
			case 0:
				sidebarFootpathsContainer.setBackgroundResource(R.drawable.sidebar_selection_gradient);
				footpathsSelectionName.setTypeface(typeScreenSelectedTytle);
				break;
			case 1:
				sidebarTalkingtrailsContainer.setBackgroundResource(R.drawable.sidebar_selection_gradient);
				talkingtrailsSelectionName.setTypeface(typeScreenSelectedTytle);
				break;
			case 2:
				sidebarHutsContainer.setBackgroundResource(R.drawable.sidebar_selection_gradient);
				hutsSelectionName.setTypeface(typeScreenSelectedTytle);
				break;
			case 3:	
				sidebarSettingsContainer.setBackgroundResource(R.drawable.sidebar_selection_gradient);
				settingsSelectionName.setTypeface(typeScreenSelectedTytle);
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * The tapped view's tag must be a numeric string; a null or non-numeric tag makes
	 * Integer.valueOf throw NumberFormatException. For example, tag "2" highlights huts and
	 * switches to a HutListFragment tagged "HutListFragment". Tag "3" highlights settings but
	 * creates no fragment, so the content does not change.
	 */
	public void sidebarScreenSelected(View view) {
		
		int tag = Integer.valueOf( (String) view.getTag());
		Fragment newContent = null;
		// Only the huts fragment gets a tag; the others are passed with an empty string.
		String fragmentTag = "";
		selectedScreenId = tag;
		updateSelectedRow();
		
		switch(selectedScreenId) {
			case 0:
				newContent = new ItineraryListFragment();
				break;
			case 1:
				newContent = new ObspointListFragment();
				break;
			case 2:
				newContent = new HutListFragment();
				fragmentTag = "HutListFragment";
				break;
			default:
				break;
		}

		updateSelectedRow();
		
		if (newContent != null)
			switchToFragment(newContent, fragmentTag);
	}

	public void onArticleButtonClicked(String articleKey) {
	}
	
	/**
	 * Delegates only when attached to a TopContentActivity; under any other activity, or when
	 * detached, the call does nothing.
	 */
	public void switchToFragment(Fragment fragment, String tag) {

		if( getActivity() != null && getActivity() instanceof TopContentActivity ) {
			TopContentActivity fca = (TopContentActivity) getActivity();
			fca.switchToListContent(fragment,tag);
		} 

	}

    /**
     * Converts 10 dp to whole pixels for the current density; at density 2.0 that gives 20 px. The
     * RelativeLayout params assume the bar sits in a RelativeLayout.
     */
    public void showAssistedModeBarPreLollipop() {
        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                .getDisplayMetrics());
        if (assistedModeBarPreLollipop != null) {
            assistedModeBarPreLollipop.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height));
            assistedModeBarPreLollipop.requestLayout();
        }
    }

    /**
     * A height of 0 dp gives 0 px at any density, so the bar collapses but stays in the layout.
     */
    public void hideAssistedModeBarPreLollipop() {
        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, getResources()
                .getDisplayMetrics());
        if (assistedModeBarPreLollipop != null) {
            assistedModeBarPreLollipop.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height));
            assistedModeBarPreLollipop.requestLayout();
        }
    }

}
