/*
 * Builds a bottom action bar for a detail screen showing one itinerary, observation point or hut.
 * The host passes the subject, coordinates and an image view through the setters before the view
 * is created, because onCreateView reads them once to choose which buttons show. Map, www and
 * download taps are forwarded to the parent fragment, which must implement the nested listener
 * interface. Share and mail are handled here: each captures the embedded image view's drawing
 * cache, and mail also writes that bitmap to a PNG in external storage and attaches it.
 * refreshDownloadButton reads the shared download-status map from AppController to pick the
 * download icon.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Huts;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ObservationPoints;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * When more than one subject is set, every branch below checks the itinerary first, then the
 * observation point, then the hut.
 */
public class SocialBarFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener {

	/**
	 * Filled from the parent fragment in onCreateView; every click handler checks it for null, so
	 * taps are ignored when no listener is present.
	 */
	private OnSocialBarButtonClickedListener mOnSocialBarButtonClickedListener;
	public Itineraries mItinerary = null;
	public Huts mHut = null;
	/**
	 * A value of 0.0 (the default) or NaN counts as no location for observation points and huts,
	 * and hides the map button.
	 */
	private double lon =0.0d,lat =0.0d;	

	/**
	 * Kept as a field so refreshDownloadButton can change its icon after creation; it is null
	 * before onCreateView, and refreshing then does nothing.
	 */
	ImageView download = null;
	private boolean wwwButtonVisible = true;
	public ObservationPoints mObservationPoint = null;
	/**
	 * Source of the bitmap for both the share and the mail buttons; the share handler reads it
	 * without a null check.
	 */
	public ImageView mEmbedImageView = null;
	/**
	 * Master switch for the map button: valid coordinates can hide the button but cannot show it
	 * when this is false.
	 */
	public boolean mapButtonVisible = true;
	
	public void setWwwButtonVisible(boolean wwwButtonVisible) {
		this.wwwButtonVisible = wwwButtonVisible;
	}
	
	/**
	 * Coordinates must be set before the view is built, since visibility is decided once in
	 * onCreateView; they are passed unchanged to mapClicked.
	 */
	public void setLon(double lon) {
		this.lon = lon;
	}
	
	public void setLat(double lat) {
		this.lat = lat;
	}

	
	public void setMapButtonVisible(boolean mapButtonVisible) {
		this.mapButtonVisible = mapButtonVisible;
	}
	
	public void setItinerary(Itineraries mItinerary) {
		this.mItinerary = mItinerary;
	}
	
	public void setHut(Huts mHut) {
		this.mHut = mHut;
	}

	public void setImageView(ImageView anImageView) {
		mEmbedImageView = anImageView;
	}
	
	public void setObservationPoint(ObservationPoints mObservationPoint) {
		this.mObservationPoint = mObservationPoint;
	}

	/**
	 * Writes the bitmap as name plus ".png" in the root of external storage, so a toponym "Monte"
	 * gives "Monte.png" and replaces any earlier file. Returns null on any exception, and callers
	 * then skip the attachment. PNG is lossless, so the quality value has no effect.
	 */
	private File savebitmap(Bitmap bmp, String filename) {
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

		File file = new File(extStorageDirectory,filename+".png");
		if (file.exists ()) {
			file.delete (); 
			file = new File(extStorageDirectory,filename+".png");
		}
		OutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 30, outStream);
			outStream.flush();
			outStream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			// A null result tells callers that nothing usable was written.
			file = null;
			try {
				if (outStream != null)
					outStream.close();
			} catch (Exception closeException) {
				closeException.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * Called by hand from onCreateView with the parent fragment. A parent that does not implement
	 * the listener raises a ClassCastException naming it. A null parent casts without error and
	 * leaves the listener null.
	 */
	public void onAttachFragment (Fragment fragment) {
		try {
			mOnSocialBarButtonClickedListener = (OnSocialBarButtonClickedListener) fragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(fragment.toString()+ " must implement OnSocialBarButtonClickedListener");
		} 

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Must run before any button can be tapped, so the forwarding handlers have their target.
		onAttachFragment(getParentFragment());
		
		View rootView = inflater.inflate(R.layout.social_bar, container, false);

		// Returning true consumes every touch on the bar, so it never reaches views lying
		// underneath.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consume any event for this veil!
				return true;
			}
		});
	
		ImageView www = (ImageView) rootView.findViewById(R.id.www_button);
		
		ImageView map = (ImageView) rootView.findViewById(R.id.map_button);
		
		download = (ImageView) rootView.findViewById(R.id.download_button);
		
		ImageView mail = (ImageView) rootView.findViewById(R.id.mail_button);
		
		ImageView fb = (ImageView) rootView.findViewById(R.id.fb_button);
		ImageView skype = (ImageView) rootView.findViewById(R.id.skype_button);
		
		// This sets the baseline; the observation point and hut branches below may override it.
		if( !mapButtonVisible )
			map.setVisibility(View.GONE);	
		else
			map.setVisibility(View.VISIBLE);
		
		// For an itinerary, map and download keep their baseline and layout visibility; only www
		// and skype are hidden.
		if( mItinerary != null ) {
			www.setVisibility(View.GONE);
			skype.setVisibility(View.GONE);

		}
		else if (mObservationPoint != null){
			www.setVisibility(View.GONE);
			skype.setVisibility(View.GONE);
			// For example, lat 45.1 with lon 0.0 hides the map, because either coordinate being
			// zero means no location.
			if( mapButtonVisible && !Double.isNaN(lat) && lat != 0.0 && !Double.isNaN(lon) && lon != 0.0 )
				map.setVisibility(View.VISIBLE);
			else
				map.setVisibility(View.GONE);

		}
		else if (mHut != null) {
			// The website button appears only for a hut with a non-null, non-empty URL.
			if (mHut.getWebsiteUrl() != null && !mHut.getWebsiteUrl().equals(""))
				www.setVisibility(View.VISIBLE);
			else
				www.setVisibility(View.GONE);
			
			skype.setVisibility(View.GONE);
			if( mapButtonVisible && !Double.isNaN(lat) && lat != 0.0 && !Double.isNaN(lon) && lon != 0.0 )
				map.setVisibility(View.VISIBLE);
			else 
				map.setVisibility(View.GONE);
			
			// Huts have no download; the line after this hides the parent container to match.
			download.setVisibility(View.GONE);
		}
		((View) download.getParent()).setVisibility(download.getVisibility());
		
		map.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				
				// The stored coordinates are forwarded even for an itinerary, where they were not
				// checked and may still be 0.0.
				if( (mObservationPoint != null || mItinerary != null || mHut != null) && mOnSocialBarButtonClickedListener != null) {
					mOnSocialBarButtonClickedListener.mapClicked(lat,lon);
				}
			}
		});
		
		www.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				
				if( mHut != null && mOnSocialBarButtonClickedListener != null) {
					mOnSocialBarButtonClickedListener.wwwClicked();
				}
			}
		});
		
		download.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				
				// Only observation points and itineraries have downloadable content; hut taps are
				// ignored.
				if( (mObservationPoint != null || mItinerary != null) && mOnSocialBarButtonClickedListener != null) {
					mOnSocialBarButtonClickedListener.dwlClicked();
				}
			}
		});
		
		
		// The button is hidden when the share library cannot show a photo-sharing dialog on this
		// device.
		if (!ShareDialog.canShow(SharePhotoContent.class)) {
			fb.setVisibility(View.GONE);
		}
		else
			fb.setVisibility(View.VISIBLE);
		
		
		
		fb.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				
				// default title
				String fb_title = "";
				// The caption stays empty when no subject is set.
				if (mItinerary != null) {
					fb_title = String.format(getString(R.string.FacebookItineraryTitle), mItinerary.getToponym());
				}
				else if (mObservationPoint != null){
					fb_title = String.format(getString(R.string.obspoint_mail_subject), mObservationPoint.getName());
				}
				else if (mHut != null){
					fb_title = String.format(getString(R.string.MailHutToFriendSubject), mHut.getName());
				}
				// The bitmap is the view as currently drawn, taken from its drawing cache.
				mEmbedImageView.buildDrawingCache();
				Bitmap image = mEmbedImageView.getDrawingCache();

				SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(image)
				.setCaption(fb_title)
				.build();
				
				SharePhotoContent theContent = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.build();
				ShareDialog shareDialog = new ShareDialog(getActivity());
				shareDialog.show(theContent);
				
			}

		});
		
		mail.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {

				if (mItinerary != null) {

					Intent intent = new Intent(Intent.ACTION_SEND);
					
					if (mEmbedImageView != null) {
						mEmbedImageView.buildDrawingCache();
						Bitmap bitmap = mEmbedImageView.getDrawingCache();

						// The attachment is named after the itinerary's toponym; if saving fails,
						// the mail is sent without it.
						File screenshotFile = savebitmap(bitmap, mItinerary.getToponym());
						if (screenshotFile != null) {
							Uri screenshot = Uri.fromFile(screenshotFile);
							intent.putExtra(Intent.EXTRA_STREAM, screenshot);
						}
					}

					// required to force mail clients to start
					intent.setType("*/*");

					// add subject and content
					String itineraryName = mItinerary.getToponym();
					// The itinerary name is formatted into both the subject and body resources.
					String mailSubject = getString(R.string.itinerary_mail_subject, itineraryName);
					String mailText = getString(R.string.itinerary_mail_content, itineraryName);

					intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
					intent.putExtra(Intent.EXTRA_TEXT, mailText);

					Intent mailer = Intent.createChooser(intent, null);

					intent.setType("message/rfc822"); 

					startActivity(mailer);
				}
				else if (mObservationPoint != null){


					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

					if (mEmbedImageView != null) {
						mEmbedImageView.buildDrawingCache();
						Bitmap bitmap = mEmbedImageView.getDrawingCache();

						File screenshotFile = savebitmap(bitmap, mObservationPoint.getName());
						if (screenshotFile != null) {
							Uri screenshot = Uri.fromFile(screenshotFile);
							emailIntent.putExtra(Intent.EXTRA_STREAM, screenshot);
						}
					}
					
					// required to force mail clients to start
					emailIntent.setType("*/*");

					// add subject and content
					String obspointName = mObservationPoint.getName();
					// Looks up the observation point's parent itinerary in the shared catalog by
					// key; "..." stands in when that itinerary has no toponym.
					Itineraries itinerary = AppController.getInstance().catalog.getItineraries().get(mObservationPoint.getItineraryKey());
					String itineraryName = "...";
					if (itinerary.getToponym() != null)
						itineraryName = itinerary.getToponym();
					String mailSubject = getString(R.string.obspoint_mail_subject, obspointName, itineraryName);
					String mailText = getString(R.string.obspoint_mail_content, obspointName, itineraryName);

					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailSubject);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailText);

					// A device with no app able to handle the send intent gets a short toast
					// instead of a crash.
					try {
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getActivity(), 
								"There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}

				}
				else if (mHut != null){


					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					if (mEmbedImageView != null) {
						mEmbedImageView.buildDrawingCache();
						Bitmap bitmap = mEmbedImageView.getDrawingCache();

						File screenshotFile = savebitmap(bitmap, mHut.getName());
						if (screenshotFile != null) {
							Uri screenshot = Uri.fromFile(screenshotFile);
							emailIntent.putExtra(Intent.EXTRA_STREAM, screenshot);
						}
					}
					
					// required to force mail clients to start
					emailIntent.setType("*/*");

					// add subject and content
					String hutName = "...";
					// "..." replaces a missing hut name so the subject format always gets a value.
					if (mHut.getName() != null)
						hutName = mHut.getName();

					// Hut mails carry only a subject and the optional image, with no body text.
					String mailSubject = getString(R.string.MailHutToFriendSubject, hutName);

					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailSubject);

					try {
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getActivity(), 
								"There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}

				}



			}


		});

		// Sets the download icon from the current status once the button exists.
		refreshDownloadButton();

		return rootView;
	}
	
	/**
	 * Public so the host can call it again after the download status changes. The status key comes
	 * from the observation point's itinerary or from the itinerary itself. A hut, or no subject,
	 * leaves the status null and shows the not-downloaded icon.
	 */
	public void refreshDownloadButton() {

		if (download != null) {

			Integer itineraryDwlRequestedStatus = null;
			
			if (mObservationPoint != null) {
				itineraryDwlRequestedStatus = AppController.getInstance().getItineraryDwlRequestedStatus().get(mObservationPoint.getItineraryKey());
			} else if (mItinerary != null) {
				itineraryDwlRequestedStatus = AppController.getInstance().getItineraryDwlRequestedStatus().get(mItinerary.getKey());
			}

			// itinerary from an obspoint or an itinerary itself; status 2 means downloaded
			if (itineraryDwlRequestedStatus != null && itineraryDwlRequestedStatus.intValue() == Constants.kItineraryDownloadRequestedIsCompleted) {
				// Any status other than completed, including a missing entry, falls through to the
				// plain download icon.
				download.setImageResource(R.drawable.detail_bottombar_downloaded);
			} else {
				download.setImageResource(R.drawable.detail_bottombar_download);
			}
			
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * The animation, item-click and click callbacks are empty; each button uses its own anonymous
	 * listener instead.
	 */
	public void onAnimationEnd(Animation arg0) {}

	public void onAnimationRepeat(Animation arg0) {}

	public void onAnimationStart(Animation arg0) {}
	
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {}

    public void onClick(View v) {}


    /**
     * Implemented by the parent fragment; mapClicked receives the coordinates stored through
     * setLat and setLon.
     */
    public interface OnSocialBarButtonClickedListener {
        void facebookClicked();
        void wwwClicked();
        void dwlClicked();
        void mapClicked(double lat, double lon);
    }

}
