/*
 * Builds the useful-numbers screen: two section titles drawn in a display font, and below them six
 * child strip fragments (email, web and telephone for each section) added to content_1 and
 * content_2. The strips are created only when there is no saved state; after re-creation the child
 * fragment manager restores them. Each strip gets its label and value through setters before it is
 * added. Each strip is committed in its own transaction, so within a container the strips appear
 * in commit order: email, web, phone.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;

/**
 * Holds no fields, so all content comes from the layout and string resources.
 */
public class SettingsUsefulNumbersFragment  extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings_useful_numbers, container, false);
		
		Typeface typeFaceBig = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MateSC-Regular.ttf");
    	@SuppressWarnings("unused")
		Typeface typeFaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Bold.ttf");
    	@SuppressWarnings("unused")
		Typeface typeFaceLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf");

    	// Soccorso alpino title
		TextView soccorsoAlpinoTitle = (TextView) rootView.findViewById(R.id.soccorso_alpino_title);
		soccorsoAlpinoTitle.setTypeface(typeFaceBig);

		// Protezione Civile title
		TextView protezioneCivileTitle = (TextView) rootView.findViewById(R.id.protezione_civile_title);
		protezioneCivileTitle.setTypeface(typeFaceBig);

		if (savedInstanceState == null) {   // re-created: the child fragment manager restores the strips
			/* CNSAS */
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// The description is the visible label and the value is the address, URL or number
			// that the strip acts on; both have to be set before the commit.
			EmailStripFragment cnsasEmailStripFragment = new EmailStripFragment();
			cnsasEmailStripFragment.setParameterDescription(getResources().getString(R.string.email));
			cnsasEmailStripFragment.setParameterValue(getResources().getString(R.string.email_cnsas_veneto));
			transaction.add(R.id.content_1, cnsasEmailStripFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();

			// web
			transaction = getChildFragmentManager().beginTransaction();
			WebStripFragment cnsasWebStripFragment = new WebStripFragment();
			cnsasWebStripFragment.setParameterDescription(getResources().getString(R.string.web));
			cnsasWebStripFragment.setParameterValue(getResources().getString(R.string.web_cnsas_veneto));
			transaction.add(R.id.content_1, cnsasWebStripFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();

			// tel
			transaction = getChildFragmentManager().beginTransaction();
			TelephoneStripFragment cnsasTelephoneStripFragment = new TelephoneStripFragment();
			cnsasTelephoneStripFragment.setParameterDescription(getResources().getString(R.string.tel));
			cnsasTelephoneStripFragment.setParameterValue(getResources().getString(R.string.phone_cnsas_veneto));
			transaction.add(R.id.content_1, cnsasTelephoneStripFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();

			/* PROTEZIONE CIVILE */
			transaction = getChildFragmentManager().beginTransaction();
			EmailStripFragment protezioneEmailStripFragment = new EmailStripFragment();
			protezioneEmailStripFragment.setParameterDescription(getResources().getString(R.string.email));
			protezioneEmailStripFragment.setParameterValue(getResources().getString(R.string.email_protezione_veneto));
			// The second section's strips go into content_2, so they appear under the second title
			// and not after the first section's strips.
			transaction.add(R.id.content_2, protezioneEmailStripFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();

			// web
			transaction = getChildFragmentManager().beginTransaction();
			WebStripFragment protezioneWebStripFragment = new WebStripFragment();
			protezioneWebStripFragment.setParameterDescription(getResources().getString(R.string.web));
			protezioneWebStripFragment.setParameterValue(getResources().getString(R.string.web_protezione_veneto));
			transaction.add(R.id.content_2, protezioneWebStripFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();

			// emergency number
			transaction = getChildFragmentManager().beginTransaction();
			TelephoneStripFragment protezioneTelephoneStripFragment = new TelephoneStripFragment();
			// This telephone strip is labelled with the emergency-number string instead of the
			// plain telephone label used in the first section.
			protezioneTelephoneStripFragment.setParameterDescription(getResources().getString(R.string.emergency_number));
			protezioneTelephoneStripFragment.setParameterValue(getResources().getString(R.string.phone_protezione_veneto));
			transaction.add(R.id.content_2, protezioneTelephoneStripFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		}
		
		actualizeToolbarTitle();
		
		return rootView;
	}
	
	/**
	 * Like the settings screen, this assumes the host is a TopContentActivity and sets this
	 * screen's own title on each view creation.
	 */
	public void actualizeToolbarTitle() {
		((TopContentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.settings_useful_numbers_title));
	}		
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);				
	}

}
