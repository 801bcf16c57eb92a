/*
 * Shows one observation point: a header picture sized to the screen width, the name of its
 * itinerary, altitude and coordinate strips, three article buttons and a social bar, each strip a
 * child fragment in its own container. The point must be set through setObservationPoint before
 * the view is built. After recreation it is looked up again in the catalog by the key saved in
 * onSaveInstanceState. Article and map clicks add detail fragments on the activity's back stack
 * over this one. The download button asks whether to download or remove the itinerary's media and
 * runs a task that is given this fragment.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.mapbox.mapboxsdk.overlay.UserLocationOverlay;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ObservationPoints;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;
import com.lanlarix.sentieriparlanti.common.utils.download.DownloadItineraryMultimediaTask;
import com.lanlarix.sentieriparlanti.common.utils.download.RemoveItineraryMultimediaTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

/**
 * Implements the callback interfaces of its article buttons and social bar; the animation and
 * item-click callbacks are empty.
 */
public class ObspointDetailFragment extends Fragment  implements
        Animation.AnimationListener,
        AdapterView.OnItemClickListener,ArticleButtonFragment.OnArticleButtonClickedListener, SocialBarFragment.OnSocialBarButtonClickedListener
        , UpdateAfterDownloadItineraryDelegate{


    /**
     * The point shown; onCreateView, onResume and onSaveInstanceState all dereference it, so it
     * must be set before the fragment is shown.
     */
    public ObservationPoints mObservationPoint;
    /**
     * Whether the social bar shows its map button; handed to the bar in onCreateView and kept
     * across recreation in the saved state.
     */
    private boolean mapVisible = true;
    public boolean fromMapDetail=false;
    /**
     * A new social bar is created in each onCreateView; the field keeps it so the image-load
     * callback and updateScreenAfterDownload can reach it.
     */
    SocialBarFragment socialFragment =null;

    public ObspointDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on recreation: the point is fetched from the catalog's observation-point map by its
        // saved key, so a key missing from the catalog leaves it null.
        if (savedInstanceState != null) {
            mObservationPoint = AppController.getInstance().catalog.getObservationPoints().get(savedInstanceState.getString("mObservationPoint"));
            mapVisible = savedInstanceState.getBoolean("mapVisible");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the key rather than the object, and throws if no point was ever set.
        outState.putString("mObservationPoint", mObservationPoint.getKey());
        outState.putBoolean("mapVisible", mapVisible);
    }

    public void setFromMapDetail(boolean val){
        this.fromMapDetail=val;
    }

    public void setObservationPoint(ObservationPoints val){
        this.mObservationPoint=val;

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        socialFragment=new SocialBarFragment();

        View rootView = inflater.inflate(R.layout.obspoint_detail, container, false);
        // Gives the social bar this point's coordinates, the point itself and the map-button flag
        // before it is attached further down.
        socialFragment.setLat(mObservationPoint.getLat()); // override the social fragment's original pos...
        socialFragment.setLon(mObservationPoint.getLon());
        socialFragment.setObservationPoint(mObservationPoint);
        socialFragment.setMapButtonVisible(mapVisible);

        ScrollView view=(ScrollView) rootView.findViewById(R.id.obspoint_detail_container);

        Map<String,Pictures> pictures=AppController.getInstance().catalog.getPictures();
        // The header block is sized and loaded only if the point's main picture key resolves in
        // the catalog; otherwise the layout's own sizes stay.
        Pictures obspointPicture=pictures.get(mObservationPoint.getMainPictureKey());

        if (obspointPicture!=null){
            // Width is the full display width; the placeholder is a square a third of it, e.g. a
            // 1080 px display gives a 360 by 360 placeholder.
            int imageWidth=AppController.getInstance().displaySize.x;
            int imageHeight=(int) ( (obspointPicture.getHeight()/obspointPicture.getWidth()) * AppController.getInstance().displaySize.x);
            ImageView obspointImagePlaceholder=(ImageView)rootView.findViewById(R.id.itinerary_main_picture_placeholder);
            obspointImagePlaceholder.getLayoutParams().width=(imageWidth/3);
            obspointImagePlaceholder.getLayoutParams().height=(imageWidth/3);
            obspointImagePlaceholder.requestLayout();
            // The fake picture and the zoomable picture take the same computed width and height,
            // and the zoom icon starts hidden.
            ImageView fakeObservationPointImage=(ImageView)rootView.findViewById(R.id.fake_itinerary_main_picture);
            ViewGroup.LayoutParams fakelp = fakeObservationPointImage.getLayoutParams();
            fakelp.width=imageWidth;
            fakelp.height=imageHeight;
            fakeObservationPointImage.setLayoutParams(fakelp);
            fakeObservationPointImage.requestLayout();
            CloneableTouchImageView obspointImage=(CloneableTouchImageView)rootView.findViewById(R.id.itinerary_main_picture);
            ViewGroup.LayoutParams lp = obspointImage.getLayoutParams();
            lp.width=imageWidth;
            lp.height=imageHeight;
            obspointImage.setLayoutParams(lp);
            obspointImage.requestLayout();
            ImageView obspointImageZoom=(ImageView)rootView.findViewById(R.id.itinerary_main_picture_zoom);
            obspointImageZoom.setVisibility(View.INVISIBLE);

            String obspointImageLocationURIStr=obspointPicture.fileVisualizationURIStr();
            // The social bar receives the image view only after Picasso loads the picture
            // successfully; on error nothing is passed, so the bar never gets it.
            Callback imageLoadedCallback=new Callback() {
                @Override
                public void onSuccess() {
                    socialFragment.setImageView(obspointImage);
                }
                @Override
                public void onError() {

                }
            };
            // Picasso loads the picture asynchronously from its visualization URI string into the
            // zoomable view.
            Picasso.with(getActivity())
                    .load(obspointImageLocationURIStr)
                    .into(obspointImage, imageLoadedCallback);
        }
        Typeface typeFace=Typeface.createFromAsset(getActivity().getAssets(),"fonts/OpenSans-Semibold.ttf");
        TextView itineraryNameText=(TextView)rootView.findViewById(R.id.itinerary_name_text);
        // Shown as-is when the point has no itinerary key.
        String itineraryName="...";
        itineraryNameText.setTextColor(getResources().getColor(R.color.gray_dark_text_obspoint));
        itineraryNameText.setTypeface(typeFace);
        if (mObservationPoint.getItineraryKey()!=null){
            Itineraries itinerary=AppController.getInstance().catalog.getItineraries().get(mObservationPoint.getItineraryKey());
            itineraryName=itinerary.getToponym();
        }
        itineraryNameText.setText(itineraryName);
        // Each child strip is committed in its own transaction on the child fragment manager, so
        // the children are tied to this fragment; replace means a rebuilt view swaps out the old
        // child in each container instead of stacking a second one.
        FragmentTransaction transaction =this.getChildFragmentManager().beginTransaction();
        AttributeValueCentered attributeValueCentered=new AttributeValueCentered();
        // The altitude, latitude and longitude strips each show a string-resource label with ": "
        // appended and the point's preformatted value, in the dark obspoint text colour.
        attributeValueCentered.setrColor(getResources().getColor(R.color.gray_dark_text_obspoint));
        attributeValueCentered.setDesctiption(getResources().getString(R.string.Altitude)+": ");
        attributeValueCentered.setValue(mObservationPoint.getAltitudeStr());
        transaction.replace(R.id.altitude_strip, attributeValueCentered);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

        transaction =this.getChildFragmentManager().beginTransaction();
        AttributeValueCentered latitudeStrip=new AttributeValueCentered();
        latitudeStrip.setrColor(getResources().getColor(R.color.gray_dark_text_obspoint));
        latitudeStrip.setDesctiption(getResources().getString(R.string.Latitude)+": ");
        latitudeStrip.setValue(mObservationPoint.getLatitudeStr());
        transaction.replace(R.id.latitude_strip, latitudeStrip);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

        transaction =this.getChildFragmentManager().beginTransaction();
        AttributeValueCentered longitudeStrip=new AttributeValueCentered();
        longitudeStrip.setrColor(getResources().getColor(R.color.gray_dark_text_obspoint));
        longitudeStrip.setDesctiption(getResources().getString(R.string.Longitude)+": ");
        longitudeStrip.setValue(mObservationPoint.getLongitudeStr());
        transaction.replace(R.id.longitude_strip, longitudeStrip);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

        transaction =this.getChildFragmentManager().beginTransaction();

        // Each of the three article buttons gets an icon, a title string and one of the point's
        // article keys: logistics, history or geology.
        ArticleButtonFragment newFragmentArticle=new ArticleButtonFragment();
        newFragmentArticle.setIconRes(R.drawable.audioguide_side_btn_compass);
        newFragmentArticle.setArticleKey(mObservationPoint.getLogisticsArticleKey());
        String buttonTitle=(getResources().getString(R.string.where_you_are));
        newFragmentArticle.setButtonTitle(buttonTitle);
        transaction.replace(R.id.logistic_strip, newFragmentArticle);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

        transaction =this.getChildFragmentManager().beginTransaction();
        ArticleButtonFragment newFragmentArticle2=new ArticleButtonFragment();
        newFragmentArticle2.setIconRes(R.drawable.audioguide_side_btn_monuments);
        newFragmentArticle2.setArticleKey(mObservationPoint.getHistoryArticleKey());
        buttonTitle=(getResources().getString(R.string.history_and_sign));
        newFragmentArticle2.setButtonTitle(buttonTitle);
        transaction.replace(R.id.history_strip, newFragmentArticle2);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();


        transaction =this.getChildFragmentManager().beginTransaction();
        ArticleButtonFragment newFragmentArticle3=new ArticleButtonFragment();
        newFragmentArticle3.setIconRes(R.drawable.audioguide_side_btn_landscape);
        newFragmentArticle3.setArticleKey(mObservationPoint.getGeologyArticleKey());
        buttonTitle=(getResources().getString(R.string.geology_and_landscape));
        newFragmentArticle3.setButtonTitle(buttonTitle);
        transaction.replace(R.id.geology_strip, newFragmentArticle3);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

        transaction =this.getChildFragmentManager().beginTransaction();
        socialFragment.setObservationPoint(mObservationPoint);//this will override any previous content
        transaction.replace(R.id.social_bar, socialFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

        return rootView;
    }



    /**
     * Sets the action bar title to the point's name; the host must be a TopContentActivity or the
     * cast throws.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int countEntries=getFragmentManager().getBackStackEntryCount();

        ((TopContentActivity) getActivity()).setActionBarTitle(mObservationPoint.getName());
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
    public void onArticleButtonClicked(String articleKey) {
        // Adds, rather than replaces, an article detail fragment in the activity's detail
        // container so this fragment stays beneath it; the back-stack entry, named after the
        // class, lets Back pop it off.
        FragmentTransaction transaction= getActivity().getSupportFragmentManager().beginTransaction();
        ArticleDetailFragment newFragmentArticle=new ArticleDetailFragment();
        newFragmentArticle.setArticleKey(articleKey);
        transaction.add(R.id.detail_container, newFragmentArticle);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        String tag=newFragmentArticle.getClass().getCanonicalName();
        transaction.addToBackStack(tag);

        transaction.commit();

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void mapClicked(double Lat,double Lon) {

        String obspointName=mObservationPoint.getName();

        // Opens a map detail for this point centred on the given coordinates with user tracking
        // off, added over this fragment and put on the back stack like the article detail.
        FragmentTransaction transaction= getActivity().getSupportFragmentManager().beginTransaction();
        MapDetailFragment mapDetailFragment=new MapDetailFragment();
        mapDetailFragment.setSelectedObject(mObservationPoint);
        mapDetailFragment.setTitle(mObservationPoint.getName());
        mapDetailFragment.setLat(Lat);
        mapDetailFragment.setLon(Lon);
        mapDetailFragment.setTrackingMode(UserLocationOverlay.TrackingMode.NONE);
        transaction.add(R.id.detail_container, mapDetailFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(mapDetailFragment.getClass().getCanonicalName());
        transaction.commit();
    }

    @Override
    public void dwlClicked() {
        // The itinerary's entry in the controller's download-status map picks the dialog: no entry
        // means a download was never requested, so one is offered; the completed constant offers
        // removal; any other value shows nothing.
        String itineraryKey=mObservationPoint.getItineraryKey();
        final Itineraries theItinerary= AppController.getInstance().catalog.getItineraries().
                get(itineraryKey);

        Map<String,Integer> dwlMap=AppController.getInstance().
                getItineraryDwlRequestedStatus();

        Integer itineraryDwlRequestedStatus=dwlMap.get(itineraryKey);
        if(itineraryDwlRequestedStatus==null) {
            //the itinerary has never been downloaded before
            if (getActivity()!=null){
                if (getActivity()!=null){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(R.string.path_data_download);
                    // Not cancelable, so only Yes or No closes it; Yes dismisses it before the
                    // download dialog opens, No simply closes.
                    alertDialogBuilder
                            .setMessage(R.string.download_path_digital_content)
                            .setCancelable(false)
                            .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    showPathDownloadDialog(theItinerary);
                                }
                            })
                            .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            }
        }else
        if (itineraryDwlRequestedStatus==Constants.kItineraryDownloadRequestedIsCompleted){
            //itinerary already downloaded, offer to delete?
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.path_data_removal);
            // The removal question fills the itinerary's toponym into a format string from
            // resources.
            alertDialogBuilder
                    .setMessage(String.format(getActivity().
                            getString(R.string.remove_digital_content_text),theItinerary.getToponym()))
                    .setCancelable(false)
                    .setPositiveButton(R.string.YES,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.dismiss();
                            showPathRemoveDialog(theItinerary);
                        }
                    })
                    .setNegativeButton(R.string.NO,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    @Override
    public void wwwClicked() {

    }

    @Override
    public void facebookClicked() {
    }

    /**
     * Null-checked, unlike onResume, so it may be called before a point is set.
     */
    public void actualizeToolbarTitle(){
        if (mObservationPoint!=null)
            ((TopContentActivity) getActivity()).setActionBarTitle(mObservationPoint.getName());
    }

    /**
     * Shows a non-cancelable bar that counts media items and starts the removal task with it; e.g.
     * an itinerary with 12 bound media items gives a maximum of 12, and the "%1d/%2d" format reads
     * 0/12 at the start.
     */
    private void showPathRemoveDialog(Itineraries selectedItinerary) {
        final ProgressDialog barProgressDialog = new ProgressDialog(getActivity());


        int numMultimediaBoundToItinerary=selectedItinerary.getMultimediaBoundToItinerary().size();

        barProgressDialog.setTitle(R.string.path_data_removal);
        barProgressDialog.setMessage(String.format(getActivity().getResources().getString(R.string.we_are_removing)));
        barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        barProgressDialog.setProgress(0);
        barProgressDialog.setProgressNumberFormat("%1d/%2d");
        barProgressDialog.setIndeterminate(false);
        barProgressDialog.setMax(numMultimediaBoundToItinerary);
        barProgressDialog.show();
        barProgressDialog.setCancelable(false);

        //take care of dismiss/cancellation events
        barProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                //cancellation management
                DownloadItineraryMultimediaTask.cancelRunningDownloads();
            }
        });
        barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                //cancellation management
                DownloadItineraryMultimediaTask.cancelRunningDownloads();
            }
        });

        // The task receives the activity, this fragment, the item count, the bar and the
        // itinerary, then runs with execute.
        RemoveItineraryMultimediaTask removeTask= new RemoveItineraryMultimediaTask(getActivity(),this,numMultimediaBoundToItinerary,barProgressDialog,selectedItinerary);
        removeTask.execute();
    }

    /**
     * Checks connectivity, then either reports the missing network or shows a download bar and
     * starts the download task.
     */
    private void showPathDownloadDialog(Itineraries selectedItinerary) {
        //allowing Strict mode from next command.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        boolean isConnectedToInternet=AppController.getInstance().isInternetAvailable();

        //restart Strict Mode
        policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);
        if (!isConnectedToInternet){
            // Offline: an alert whose OK button does nothing beyond closing it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.network_missing);
            alertDialogBuilder
                    .setMessage(R.string.internet_connection_needed)
                    .setCancelable(false)
                    .setPositiveButton("OK", new  DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        else{
            final ProgressDialog barProgressDialog = new ProgressDialog(getActivity());
            // The task receives the size still to download, while the message starts at 0 MB of
            // the itinerary's total media size.
            double totalDownloadLengthOfFilesMB=selectedItinerary.getTotalSizeOfMultimediaToDownloadMB();

            barProgressDialog.setTitle(R.string.path_data_download);
            barProgressDialog.setMessage(String.format(getActivity().getResources().getString(R.string.we_are_downloading), 0., selectedItinerary.getTotalSizeOfMultimediaMB()));
            barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            barProgressDialog.setProgress(0);
            barProgressDialog.setProgressNumberFormat("%1d/%2d MB");
            barProgressDialog.setIndeterminate(false);
            // The bar's scale is 0 to 100 whatever the MB total.
            barProgressDialog.setMax(100);
            barProgressDialog.show();
            barProgressDialog.setCancelable(false);

            //take care of dismiss/cancellation events
            barProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                   dialog.dismiss();
                    //cancellation management
                    DownloadItineraryMultimediaTask.cancelRunningDownloads();
                }
            });
            barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    //cancellation management
                    DownloadItineraryMultimediaTask.cancelRunningDownloads();
                }
            });

            DownloadItineraryMultimediaTask downloadTask= new DownloadItineraryMultimediaTask(getActivity(),this,totalDownloadLengthOfFilesMB,barProgressDialog,selectedItinerary);
            downloadTask.execute();
        }
    }

    /**
     * Resets the title on each resume, then sends a screen view and an event labelled with the
     * point's name to the analytics tracker.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TopContentActivity)getActivity()).setActionBarTitle(mObservationPoint.getName());

        AppController.tracker.setScreenName("ObsPointDetail");
        AppController.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        AppController.tracker.send(new HitBuilders.EventBuilder().setCategory("ObsPointDetail").setAction("Viewed ObsPoint").setLabel(mObservationPoint.getName()).build());
    }

    @Override
    public void updateScreenAfterDownload(Itineraries theItineraryBeenDownloaded) {
        socialFragment.refreshDownloadButton();
    }

    /**
     * Must be set before onCreateView to affect the social bar's map button.
     */
    public void setMapVisible(boolean isVisible){
        this.mapVisible=isVisible;
    }

    public boolean isMapVisible(){
        return this.mapVisible;
    }

}
