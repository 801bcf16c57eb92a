/*
 * Builds the settings menu screen and a live-coordinates panel with a call button. In onCreateView
 * each menu row is registered with this fragment, and onClick picks an action from the row's
 * numeric tag: open a sub-screen in detail_container, send an invite, or open the store page. GPS
 * updates from the shared LocationService manager are requested only when its state is active, and
 * they are removed again in onDestroyView. The location and provider callbacks show or hide the
 * panel and write the formatted latitude and longitude into it. Google Analytics gets a screen
 * view on each resume and an event for each action.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.util.location.CLLocationCoordinate2D;
import com.lanlarix.sentieriparlanti.util.location.LocationService;

/**
 * Implements several listener interfaces at once, but only the click, location and GPS-status
 * callbacks have bodies; the animation and item-click callbacks are empty.
 */
public class SettingsFragment  extends Fragment implements GpsStatus.Listener, 
														 LocationListener,
                                                         View.OnClickListener,
														 Animation.AnimationListener, 
														 AdapterView.OnItemClickListener {
	
	/**
	 * Panel that holds the call button and the coordinates; it is shown only while a location
	 * source is active.
	 */
	private LinearLayout call118LinearDetailContainer;
	
	TextView latitudeTV = null;
	TextView longitudeTV = null;
	LocationManager locationManager = null;
	private TextView mTextViewLatitude;
    private TextView mTextViewLongitude;
	/**
	 * Passed back into getGpsStatus so the platform fills the existing object instead of
	 * allocating a new one on each event.
	 */
	private GpsStatus mStatus;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Hide the toolbar filter button
		((TopContentActivity) getActivity()).showFilterButton(false);

		View rootView = inflater.inflate(
				R.layout.settings_fragment, container, false);

		// Both fonts are read from the app assets every time the view is created; bold is for the
		// call and coordinate headings, light for the row labels.
		Typeface typeFaceBold = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/OpenSans-Bold.ttf");

		Typeface typeFaceLight = Typeface
				.createFromAsset(getActivity().getAssets(),
						"fonts/OpenSans-Light.ttf");

		// Every row uses this fragment as its click listener, so each row in the layout needs a
		// tag string that parses to an integer from 1 to 7 for onClick to dispatch on.
		TableRow safetyInformationRow = (TableRow) rootView.findViewById(R.id.safety_information);
		safetyInformationRow.setOnClickListener(this);
		
		TableRow inviteFriendsFacebookRow = (TableRow) rootView.findViewById(R.id.invite_friends_facebook);
		inviteFriendsFacebookRow.setOnClickListener(this);
		
		TableRow inviteFriendsRow = (TableRow) rootView.findViewById(R.id.invite_friends);
		inviteFriendsRow.setOnClickListener(this);
		
		TableRow creditsRow = (TableRow) rootView.findViewById(R.id.credits);
		creditsRow.setOnClickListener(this);
		
		TableRow rateInPlayStoreRow = (TableRow) rootView.findViewById(R.id.rate_in_play_store);
		rateInPlayStoreRow.setOnClickListener(this);
		
		TableRow usefulInformationRow = (TableRow) rootView.findViewById(R.id.useful_information);
		usefulInformationRow.setOnClickListener(this);
		
		TableRow settingsRow = (TableRow) rootView.findViewById(R.id.settings);
		settingsRow.setOnClickListener(this);
		
		// safety
		TextView safetyInfoText = (TextView) rootView.findViewById(R.id.safety_info_text);
		safetyInfoText.setTypeface(typeFaceLight);

        // invite friend facebook
        TextView inviteFriendsFacebookText = (TextView) rootView.findViewById(R.id.invite_friends_facebook_text);
		inviteFriendsFacebookText.setTypeface(typeFaceLight);

        // invite friend
        TextView inviteFriendsText = (TextView) rootView.findViewById(R.id.invite_friends_text);
		inviteFriendsText.setTypeface(typeFaceLight);
		
		// credits
		TextView creditsText = (TextView) rootView.findViewById(R.id.credits_text);
		creditsText.setTypeface(typeFaceLight);
		
		// rate in Google Play store
		TextView rateInPlayStoreText = (TextView) rootView.findViewById(R.id.rate_in_play_store_text);
		rateInPlayStoreText.setTypeface(typeFaceLight);
		
		// Useful information text
		TextView usefulInformationText = (TextView) rootView.findViewById(R.id.useful_information_text);
		usefulInformationText.setTypeface(typeFaceLight);
		
		// Settings text
		TextView settingsText = (TextView) rootView.findViewById(R.id.settings_text);
		settingsText.setTypeface(typeFaceLight);
		
		// Call 118 text
		TextView call118Text = (TextView) rootView.findViewById(R.id.call_118_text);
		call118Text.setTypeface(typeFaceBold);

		// GPS Info
		TextView gpsPositionLatText = (TextView) rootView.findViewById(R.id.gps_position_lat);
		gpsPositionLatText.setTypeface(typeFaceBold);

        // GPS Lat
		TextView gpsLatText = (TextView) rootView.findViewById(R.id.gps_lat);
		gpsLatText.setTypeface(typeFaceLight);

        mTextViewLatitude = (TextView) rootView.findViewById(R.id.gps_latitude);
        mTextViewLatitude.setTypeface(typeFaceBold);

        // GPS Lon
		TextView gpsLonText = (TextView) rootView.findViewById(R.id.gps_lon);
		gpsLonText.setTypeface(typeFaceLight);

        mTextViewLongitude = (TextView) rootView.findViewById(R.id.gps_longitude);
        mTextViewLongitude.setTypeface(typeFaceBold);

        // 118
		call118LinearDetailContainer = (LinearLayout) rootView.findViewById(R.id.call_118_linear_detail_container);
		
		// Updates are requested only when LocationService reports the active state and already
		// holds a manager; in every other case the panel stays hidden. The time filter is
		// multiplied by 1000 because requestLocationUpdates takes milliseconds, so a filter of 5
		// becomes 5000 ms.
		if (LocationService.locationManagerState != Constants.kLocationManagerStateActive) {
			call118LinearDetailContainer.setVisibility(View.GONE);
		} else {
			if (LocationService.locationManager != null) {
				// Registers this fragment as the listener, which starts the onLocationChanged and
				// provider callbacks; onDestroyView must remove it again with the same null check.
				LocationService.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.kMovementThresholdTimeFilter * 1000, Constants.kMovementThresholdDistanceFilter, this);
				call118LinearDetailContainer.setVisibility(View.VISIBLE);
			} else {
				call118LinearDetailContainer.setVisibility(View.GONE);
			}
		}
				
		LinearLayout call118 = (LinearLayout) rootView.findViewById(R.id.call_118);
		// Tapping the call area first asks for confirmation and dials only when the user answers
		// yes.
		call118.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View arg0) {				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        getActivity());
 
 				alertDialogBuilder.setTitle(R.string.call_118_alert_title);
				
                // Because the dialog is not cancelable, back and outside touches do not close it,
                // so the user has to pick yes or no.
                alertDialogBuilder
                    .setMessage(R.string.call_118_alert_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.YES,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            	// ACTION_CALL places the call directly instead of opening the
                            	// dialer, which requires the call-phone permission at run time.
                            	Intent intent = new Intent(Intent.ACTION_CALL);
            			    	intent.setData(Uri.parse("tel:118"));
            			    	startActivity(intent);            				    	
                                dialog.dismiss();
                            }
                          })
                        .setNegativeButton(R.string.NO,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                            }
                        });
			 
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show(); 								
			}
		});
		
		// The title is set each time the view is built, so it is restored when the user returns
		// here from a sub-screen through the back stack.
		actualizeToolbarTitle();
		
		return rootView;
	}

	/**
	 * Casts the host to TopContentActivity, so this fragment only works inside that activity.
	 */
	public void actualizeToolbarTitle() {
		((TopContentActivity) getActivity()).setActionBarTitle(getResources()
				.getString(R.string.settings_title));		
	}	
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);				
	}
	
	// Listener methods
	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}	

	public void itinerarySelected(View view) {}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {}

    @Override
    public void onClick(View view) {

        // A row with a missing or non-numeric tag throws here; a tag outside 1 to 7 matches no
        // case and does nothing.
        switch (Integer.parseInt((String) view.getTag())) {
            // Opens the safety sub-screen; replacing the container destroys this view, so
            // onDestroyView also stops the location updates. The back-stack entry named after the
            // class lets back return here.
            case 1: {

                Fragment newFragment;

                // Create new fragment and transaction
                newFragment = new SettingsSafetyFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Replace whatever is in the detail_container view with this fragment,
                // and add the transaction to the back stack
                transaction.replace(R.id.detail_container, newFragment);
                transaction.addToBackStack(newFragment.getClass().getCanonicalName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // Commit the transaction
                transaction.commit();

                // Track events
                AppController.tracker.send(new HitBuilders.EventBuilder().setCategory("SettingsFragment").setAction("Viewed SettingsSafetyFragment").build());

                break;

            }
            case 2: {

                String appLinkUrl = "http://as2.trailapp.example/fb1.html";
                String previewImageUrl = "http://as2.trailapp.example/img/facebook/talkingTrailsFB.jpg";
                // When the invite dialog cannot be shown nothing appears, but the tracking event
                // below is still sent.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    AppInviteDialog.show(this, content);
                }
		
		/* Track event */
                // AppInviteContent send invite via Facebook
                AppController.tracker.send(new HitBuilders.EventBuilder().setCategory("SettingsFragment").setAction("AppInviteContent send invite via Facebook called").build());


                break;
            }
            case 3: {

                // The wildcard type lets the chooser list any app that can send text with a
                // subject.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                String subject = getString(R.string.a_firend_invited_you);
                String content = getString(R.string.im_using_talking_trails);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, content);
                Intent mailer = Intent.createChooser(intent, null);
                intent.setType("message/rfc822");
                startActivity(mailer);

		    	/* Track event */
                // Send invite via email called
                AppController.tracker.send(new HitBuilders.EventBuilder().setCategory("SettingsFragment").setAction("Send invite via email called").build());

                break;

            }
            case 4: {

                Fragment newFragment;

                // Create new fragment and transaction
                newFragment = new SettingsCreditsFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Replace whatever is in the detail_container view with this fragment,
                // and add the transaction to the back stack
                transaction.replace(R.id.detail_container, newFragment);
                transaction.addToBackStack(newFragment.getClass().getCanonicalName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // Commit the transaction
                transaction.commit();

		    	/* Track event */
                // SettingsCreditsFragment opened
                AppController.tracker.send(new HitBuilders.EventBuilder().setCategory("SettingsFragment").setAction("SettingsCreditsFragment opened").build());

                break;
            }
            case 5: {

                // Tries the store app's market URI first; if no app handles it,
                // ActivityNotFoundException triggers the fallback to the web page for the same
                // package name.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No market app installed, open the store web page instead
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }

		    	/* Track event */
                // Vote on goole pla store called
                AppController.tracker.send(new HitBuilders.EventBuilder().setCategory("SettingsFragment").setAction("Vote on goole pla store called").build());

                break;
            }
            case 6: {

                Fragment newFragment;

                // Create new fragment and transaction
                newFragment = new SettingsUsefulNumbersFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Replace whatever is in the detail_container view with this fragment,
                // and add the transaction to the back stack
                transaction.replace(R.id.detail_container, newFragment);
                transaction.addToBackStack(newFragment.getClass().getCanonicalName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // Commit the transaction
                transaction.commit();

		    	/* Track event */
                // SettingsUsefulNumbersFragment opened
                AppController.tracker.send(new HitBuilders.EventBuilder().setCategory("SettingsFragment").setAction("SettingsUsefulNumbersFragment opened").build());

                break;

            }
            // Opens the preference screen, which receives the preferences XML resource id in its
            // arguments under the key "xml".
            case 7: {

                // Create new fragment and transaction
                Fragment newFragment = new TalkingTrailsPreferenceFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("xml", R.xml.preferences);
                newFragment.setArguments(bundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Replace whatever is in the detail_container view with this fragment,
                // and add the transaction to the back stack so the user can navigate back
                transaction.addToBackStack(newFragment.getClass().getCanonicalName());
                transaction.replace(R.id.detail_container, newFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();

		    	/* Track event */
                AppController.tracker.send(new HitBuilders.EventBuilder().setCategory("SettingsFragment").setAction("TalkingTrailsPreferenceFragment opened").build());

                break;

            }
        }
    }
	
    /**
     * A fix also brings back a panel that an earlier provider-disabled callback hid. Coordinates
     * are formatted by the CLLocationCoordinate2D string getters, not by the TextViews.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (call118LinearDetailContainer.getVisibility() == View.GONE) {
        	call118LinearDetailContainer.setVisibility(View.VISIBLE);
        }
        
        CLLocationCoordinate2D location2D = new CLLocationCoordinate2D(location.getLatitude(), location.getLongitude());

        String latString = location2D.getLatitudeStr();
        String lngString = location2D.getLongitudeStr();

        mTextViewLatitude.setText(latString);
        mTextViewLongitude.setText(lngString);
    }

    @Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {
		// Shows the panel again when the GPS provider is switched on.
		call118LinearDetailContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Hides the panel when the GPS provider is switched off, so stale coordinates are not
		// shown.
		call118LinearDetailContainer.setVisibility(View.GONE);
	}

    /**
     * Refreshes mStatus on each event; only the started and stopped events change the panel's
     * visibility.
     */
    @Override
    public void onGpsStatusChanged(int event) {
        if (locationManager != null) {
            mStatus = locationManager.getGpsStatus(mStatus);
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    call118LinearDetailContainer.setVisibility(View.VISIBLE);
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    call118LinearDetailContainer.setVisibility(View.GONE);
                    break;
            }
        }       
    }
    
	@Override
    public void onDestroyView() {

		// Unregisters the listener added in onCreateView. Otherwise the manager would keep calling
		// this fragment after its views are gone.
		if (LocationService.locationManager!=null) {
			LocationService.locationManager.removeUpdates(this);
		}	
		
		super.onDestroyView();
	}

    /**
     * Runs on every resume, including a return from a sub-screen, so the screen view and the
     * "Viewed Settings" event are counted each time.
     */
    @Override
    public void onResume(){
        super.onResume();

        // Google Analytics tracker
        AppController.tracker.setScreenName("Settings");
        AppController.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		/* Track event */
        // Viewed Settings
        AppController.tracker.send(new HitBuilders.EventBuilder().setCategory("SettingsFragment").setAction("Viewed Settings").build());

    }

}
