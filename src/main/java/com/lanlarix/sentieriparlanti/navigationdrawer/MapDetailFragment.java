/*
 * Shows a trail map for a selected catalog object: an itinerary, hut, observation point or gate.
 * The caller sets the selected object, coordinates, title and tracking mode before the view is
 * built. setSelectedObject resolves the related itinerary and its sensible points from the shared
 * AppController catalog. onCreateView then finds the itinerary's map record and shows a Mapbox
 * view. It uses a local MBTiles file when present and web tiles otherwise, adds one marker per
 * sensible point, and centres the map. A hut without a resolvable map falls back to a Google map,
 * whose MapView receives the fragment's lifecycle callbacks.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Icon;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.UserLocationOverlay;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.TileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.WebSourceTileLayer;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Destinations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Gates;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Huts;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Maps;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ObservationPoints;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.SensiblePoint;
import com.lanlarix.sentieriparlanti.common.utils.SortedArrayList;
import com.lanlarix.sentieriparlanti.common.utils.maps.CustomMarker;
import com.lanlarix.sentieriparlanti.util.location.CLLocationCoordinate2D;
import com.lanlarix.sentieriparlanti.util.location.LocationService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Shows map
 */
public class MapDetailFragment
        extends Fragment
            implements Animation.AnimationListener, AdapterView.OnItemClickListener
{
    /**
     * Google map view, assigned in onCreateView. onResume, onPause, onDestroy and onLowMemory
     * forward to it, so they rely on onCreateView having run first.
     */
    private MapView googleMapView;
    /**
     * Centre coordinates supplied by the caller. In the Mapbox branch, a value of 0 or NaN in
     * either one counts as unset, and the map then centres on the midpoint of the map's corners.
     */
    public double lat, lon;
    /**
     * Action bar title, applied by onActivityCreated and actualizeToolbarTitle through the host
     * TopContentActivity.
     */
    public String title;
    /**
     * Itinerary the selected object belongs to. The info button reads its article key, and the
     * assistance button compares its key with the itinerary the user is currently inside.
     */
    public Itineraries referringItinerary;
    /**
     * Points drawn as markers by loadAnnotationsForSensiblePointsInMapview. It is filled by
     * setSelectedObject, and null means no markers.
     */
    private SortedArrayList<SensiblePoint> sensiblePoints;
    /**
     * Toolbar state, flipped on every toggle click before the animation target is chosen. true
     * slides the toolbar to a right margin of 0, and false slides it to -pxDip122.
     */
    private boolean toolbarOpenStatus = false;
    /**
     * 122 dp converted to pixels in onCreateView. For example, at a display density of 2.0 it
     * holds 244, so the closed toolbar sits 244 px off the right edge.
     */
    private int pxDip122;
    /**
     * Map record for the resolved itinerary. Its zoom bounds and corner coordinates drive the tile
     * layer limits, the initial zoom and the fallback centre.
     */
    private Maps theSelectedMap;
    /**
     * Object whose map is shown; it must be set via setSelectedObject before onCreateView. If it
     * is still null when the view is built, both map containers stay invisible.
     */
    public Object selectedObject = null;
    /**
     * Mode first applied to the Mapbox view. The inside-itinerary check in onCreateView then sets
     * FOLLOW or NONE on its own.
     */
    private UserLocationOverlay.TrackingMode trackingMode = UserLocationOverlay.TrackingMode.NONE;


    /**
     * Type is matched by comparing canonical class names, so only the exact four classes take a
     * branch and subclasses match none. anObj must be non-null because getClass is called on it.
     * For an ObservationPoints or Gates with a null itinerary key, the earlier referringItinerary
     * and sensiblePoints are left as they were; only the Huts branch clears them.
     */
    public void setSelectedObject(Object anObj)
    {
        selectedObject = anObj;
        String className = anObj.getClass().getCanonicalName();
        if(className.equals(Itineraries.class.getCanonicalName()) ){
            referringItinerary = (Itineraries) anObj;

            // An itinerary supplies its own key directly. The other types go through their stored
            // itinerary key and look the itinerary up in the catalog.
            sensiblePoints = AppController.getInstance().catalog.getSensibleLocationsByItinerary(referringItinerary.getKey());
        }
        else if(className.equals(ObservationPoints.class.getCanonicalName())){
            String itineraryKey = ((ObservationPoints)anObj).getItineraryKey();
            if(itineraryKey != null){
                referringItinerary = AppController.getInstance().catalog.getItineraries().get(itineraryKey);

                sensiblePoints = AppController.getInstance().catalog.getSensibleLocationsByItinerary(itineraryKey);
            }
        }
        else if(className.equals(Gates.class.getCanonicalName())){
            String itineraryKey = ((Gates)anObj).getItineraryKey();
            if(itineraryKey != null){
                referringItinerary = AppController.getInstance().catalog.getItineraries().get(itineraryKey);

                sensiblePoints = AppController.getInstance().catalog.getSensibleLocationsByItinerary(itineraryKey);
            }
        }
        else if(className.equals(Huts.class.getCanonicalName())){
            String itineraryKey = ((Huts) anObj).getItineraryKey();
            if(itineraryKey != null){
                referringItinerary = AppController.getInstance().catalog.getItineraries().get(itineraryKey);

                sensiblePoints = AppController.getInstance().catalog.getSensibleLocationsByItinerary(itineraryKey);
            }
            else{
                // A hut that belongs to no itinerary has no points to draw, so
                // loadAnnotationsForSensiblePointsInMapview later adds nothing.
                referringItinerary = null;
                sensiblePoints = null;
            }
        }
    }

    public void setTrackingMode(UserLocationOverlay.TrackingMode trackingMode)
    {
        this.trackingMode = trackingMode;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setLon(double lon)
    {
        this.lon = lon;
    }

    public void setLat(double lat)
    {
        this.lat = lat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Both map containers start hidden. Only the branch that actually builds a map makes its
        // own container visible.
        View rootView = inflater.inflate(R.layout.map_detail_fragment, container, false);

        com.mapbox.mapboxsdk.views.MapView mapboxMapView
                = (com.mapbox.mapboxsdk.views.MapView) rootView.findViewById(R.id.mapbox_mapview);

        final RelativeLayout mapboxContainer = (RelativeLayout) rootView.findViewById(R.id.mapbox_container);
        mapboxContainer.setVisibility(View.INVISIBLE);

        googleMapView = (MapView) rootView.findViewById(R.id.google_mapview);
        googleMapView.setVisibility(View.INVISIBLE);
        // The Google MapView must receive onCreate with the saved state before any later lifecycle
        // forwarding or getMap call.
        googleMapView.onCreate(savedInstanceState);

        // Evaluate toolbar dimension
        pxDip122 = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 122,
                getActivity().getResources().getDisplayMetrics()
        );

        // With no selected object, the layout is returned with both maps invisible and no
        // listeners attached.
        if(selectedObject != null) {
            // Primo passo: verifichiamo che la mappa richiesta sia disponibile offline
            String mapKey = null;
            // Itinerary key is derived the same way as in setSelectedObject. It is reused below to
            // decide whether the user is inside this itinerary.
            String itineraryKey = null;
            String className = selectedObject.getClass().getCanonicalName();
            if (className.equals(Itineraries.class.getCanonicalName())) {
                itineraryKey = ((Itineraries) selectedObject).getKey();
            } else if (className.equals(Huts.class.getCanonicalName())) {
                itineraryKey = ((Huts) selectedObject).getItineraryKey();
            } else if (className.equals(ObservationPoints.class.getCanonicalName())) {
                itineraryKey = ((ObservationPoints) selectedObject).getItineraryKey();
            } else if (className.equals(Gates.class.getCanonicalName())) {
                itineraryKey = ((Gates) selectedObject).getItineraryKey();
            }

            // Chain from itinerary key to itinerary to mapKey. A null at any step leaves mapKey
            // null, which sends control to the Google fallback branch.
            if (itineraryKey != null) {
                Itineraries itinerary = AppController.getInstance().catalog.getItineraries().get(itineraryKey);
                if (itinerary != null) {
                    mapKey = itinerary.getMapKey();
                }
            }

            if (mapKey != null) {
                theSelectedMap = AppController.getInstance().catalog.getMaps().get(mapKey);
                // A mapKey that names no catalog map shows nothing, because no branch handles a
                // missing record here.
                if (theSelectedMap != null) {
                    ////
                    //// La mappa richiesta esiste nel sistema, pertanto si deve verificare
                    //// ora se essa sia o meno disponibile offline
                    ////

                    TileLayer aMapLayer = null;

                    // Offline maps are still checked on disk. A null path or a file that no longer
                    // exists falls through to the web tile source below.
                    if (theSelectedMap.isAvlOffline()) {
                        // La mappa è disponibile offline, ma può essere finita tra i file per errore o può essere stata
                        // cancellata dall'utente, per cui verifichiamo che il file sia presente
                        boolean unableToOpenMBTilesFile = true;
                        String mbtilesFilePath = theSelectedMap.fileVisualizationURIStr();
                        if (mbtilesFilePath != null) {
                            File mbTilesFile = new File(mbtilesFilePath);
                            if (mbTilesFile.exists()) {
                                unableToOpenMBTilesFile = false;

                                // Zoom bounds are truncated to int by the cast. For example, a
                                // minimum zoom of 12.7 becomes 12.
                                aMapLayer = new MBTilesLayer(mbTilesFile);
                                aMapLayer.setName("OpenStreetMap")
                                        .setAttribution("© OpenStreetMap Contributors")
                                        .setMinimumZoomLevel((int)theSelectedMap.getMinZoom())
                                        .setMaximumZoomLevel((int)theSelectedMap.getMaxZoom());
                            }
                        }

                        // Reached for an offline map whose file could not be found. It builds the
                        // same web layer that an online-only map uses.
                        if (unableToOpenMBTilesFile) {
                            {
                                // Il file MBTiles pare non essere utile, allora prendiamo le tiles online
                                String url = String.format("%s%s/{z}/{x}/{y}.png", "http://tiles.example/map/", mapKey);
                                // The tile address joins a base with mapKey as a path segment. The
                                // {z}/{x}/{y} placeholders are filled per tile by the layer.
                                aMapLayer =
                                        new WebSourceTileLayer("openstreetmap", url);
                                aMapLayer.setName("OpenStreetMap")
                                        .setAttribution("© OpenStreetMap Contributors")
                                        .setMinimumZoomLevel((int)theSelectedMap.getMinZoom())
                                        .setMaximumZoomLevel((int)theSelectedMap.getMaxZoom());
                            }
                        }
                    } else {
                        // La mappa non è disponibile offline, è solo online, per cui ne utilizziamo la versione online
                        String url = String.format("%s%s/{z}/{x}/{y}.png", "http://tiles.example/map/", mapKey);
                        aMapLayer =
                                new WebSourceTileLayer("openstreetmap", url);
                        aMapLayer.setName("OpenStreetMap")
                                .setAttribution("© OpenStreetMap Contributors")
                                .setMinimumZoomLevel((int)theSelectedMap.getMinZoom())
                                .setMaximumZoomLevel((int)theSelectedMap.getMaxZoom());
                    }

                    // When no layer was built, a non-cancelable dialog explains why. It reports
                    // missing network when isInternetAvailable is false and an unreachable server
                    // otherwise.
                    if(aMapLayer == null){
                        // Prepariamo un messaggio di errore
                        // Problema: mappa non disponibile offline o server non disponibile per mancanza di internet
                        // Possibilita': 1- Mancanza di internet
                        //               2- Server non raggiungibile
                        if(!AppController.getInstance().isInternetAvailable()){
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                            // set title
                            alertDialogBuilder.setTitle(R.string.network_missing);
                            alertDialogBuilder
                                    .setMessage(R.string.path_item_download_message)
                                    .setCancelable(false)
                                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            // Leaving the screen on OK pops this fragment off the
                                            // back stack, since there is no map to show.
                                            getActivity().onBackPressed(); // popping from the fragments stack
                                        }
                                    });

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.show();
                        }
                        else{
                            // set title
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle(R.string.server_unavailable_title);
                            alertDialogBuilder
                                    .setMessage(R.string.server_unavailable_msg)
                                    .setCancelable(false)
                                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            getActivity().onBackPressed(); // popping from the fragments stack
                                        }
                                    });

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.show();
                        }
                    }
                    else {

                        // Captured as final so that the click listeners below can read it.
                        final Catalog catalog = AppController.getInstance().catalog;

                        mapboxContainer.setVisibility(View.VISIBLE);

                        final ImageView mappaMirino = (ImageView) rootView.findViewById(R.id.mappa_mirino);
                        // The follow toggle stays hidden unless the user is inside this itinerary,
                        // which is decided further down.
                        mappaMirino.setVisibility(View.INVISIBLE);

                        final RelativeLayout toolbarContainer
                                = (RelativeLayout) rootView.findViewById(R.id.toolbar_container);

                        ImageView button = (ImageView) rootView.findViewById(R.id.button_open_close);
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The flag is flipped first, so toX is the target of the new
                                // state. For example, a closed toolbar at density 2.0 animates
                                // from -244 to 0.
                                toolbarOpenStatus = !toolbarOpenStatus;

                                final RelativeLayout.LayoutParams params =
                                        (RelativeLayout.LayoutParams) toolbarContainer.getLayoutParams();

                                int toX;
                                if (toolbarOpenStatus == true) {
                                    toX = 0;
                                } else {
                                    toX = -pxDip122;
                                }

                                // The animation starts from the current margin rather than a fixed
                                // end point, so a click during a slide starts from wherever the
                                // toolbar currently is.
                                ValueAnimator anim = ValueAnimator.ofInt(params.rightMargin, toX);
                                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        params.rightMargin = (Integer) valueAnimator.getAnimatedValue();
                                        // Changing the layout params alone does not move the view;
                                        // requestLayout makes each animated margin take effect.
                                        toolbarContainer.requestLayout();
                                    }
                                });
                                anim.setDuration(400);
                                anim.start();
                            }
                        });

                        ImageView buttonInfo = (ImageView) rootView.findViewById(R.id.button_info);
                        buttonInfo.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Opens the itinerary's general article over the map. Nothing
                                // happens when the article key is null or empty.
                                if (catalog != null) {
                                    String articleKey = referringItinerary.getGenericArticleKey();
                                    if (articleKey != null
                                            && !articleKey.equals("")) {
                                        FragmentTransaction ts =
                                                getActivity().getSupportFragmentManager().beginTransaction();
                                        ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
                                        articleDetailFragment.setArticleKey(articleKey);
                                        // add, not replace, keeps the map fragment underneath. The
                                        // back stack entry, named by the class, lets Back return
                                        // to the map.
                                        ts.add(R.id.detail_container, articleDetailFragment);
                                        ts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                        String backStateName =  articleDetailFragment.getClass().getCanonicalName();
                                        ts.addToBackStack(backStateName);
                                        ts.commit();
                                    }
                                }
                            }
                        });

                        ImageView buttonMaes = (ImageView) rootView.findViewById(R.id.button_maes);
                        buttonMaes.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                Fragment newFragment = new SettingsSafetyFragment();
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                // replace removes the fragments currently in detail_container.
                                // Because of the back stack entry, Back restores them.
                                transaction.replace(R.id.detail_container, newFragment);
                                transaction.addToBackStack(newFragment.getClass().getCanonicalName());
                                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                transaction.commit();

                            }
                        });

                        ImageView buttonAssist = (ImageView) rootView.findViewById(R.id.button_assist);
                        buttonAssist.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Itinerary the LocationService reports the user is inside during
                                // this app session; it is null when the user is outside every
                                // itinerary.
                                Itineraries insideAnItinerary = LocationService.getInsideAnItineraryInThisAppSession();
                                String insideAnItineraryKey = null;
                                if (insideAnItinerary != null) {
                                    insideAnItineraryKey = insideAnItinerary.getKey();
                                }

                                // Nearby points are listed only when the user is inside the same
                                // itinerary this map shows. Every other case shows the
                                // out-of-footpath alert.
                                if(insideAnItinerary != null
                                        && insideAnItineraryKey != null
                                        && !insideAnItineraryKey.equals("")
                                        && insideAnItineraryKey.equals(referringItinerary.getKey())){
                                    ArrayList<SensiblePoint> nearestSensiblePointsOrderedList = new ArrayList<SensiblePoint>();
                                    Map<String, SensiblePoint> sensibleLocationsForCurItinerary
                                            = LocationService.getSensibleLocationsForCurItinerary();

                                    // With no sensible locations for the current itinerary,
                                    // nothing is shown at all.
                                    if(sensibleLocationsForCurItinerary != null){
                                        Collection<SensiblePoint> allSensiblePointCollection
                                                = sensibleLocationsForCurItinerary.values();

                                        List<SensiblePoint> allSensiblePointList = new ArrayList<SensiblePoint>(allSensiblePointCollection);

                                        // Sorts ascending by haversine distance. The explicit
                                        // three-way compare avoids casting a double difference to
                                        // int.
                                        Collections.sort(allSensiblePointList, new Comparator<SensiblePoint>() {
                                            @Override
                                            public int compare(SensiblePoint lhs, SensiblePoint rhs) {
                                                return (lhs.getHaversineDst() < rhs.getHaversineDst() ? -1 : (lhs.getHaversineDst() == rhs.getHaversineDst() ? 0 : 1));
                                            }
                                        });

                                        // Because the list is sorted, the first point beyond
                                        // kClosedSensiblePointMeters ends the scan. For example,
                                        // with distances 40, 90 and 300 and a threshold of 100,
                                        // the list holds the first two.
                                        for(SensiblePoint aSensiblePoint : allSensiblePointList){
                                            if(aSensiblePoint.getHaversineDst() > Constants.kClosedSensiblePointMeters){
                                                // Avendo ordinato le distanze, possiamo bloccare l'iterazione da qui in poi
                                                break;
                                            }
                                            nearestSensiblePointsOrderedList.add(aSensiblePoint);
                                        }

                                        final NearbySensiblePointListFragment nearbySensiblePointListFragment
                                                = new NearbySensiblePointListFragment();
                                        // The list may be empty when no point is close enough; the
                                        // fragment is shown anyway.
                                        nearbySensiblePointListFragment.setNearbySensiblePointsReached(nearestSensiblePointsOrderedList);
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                final FragmentTransaction ft
                                                        = getActivity().getSupportFragmentManager().beginTransaction();
                                                ft.add(nearbySensiblePointListFragment, "dialog");
                                                // Added by tag with no container id.
                                                // commitAllowingStateLoss avoids an exception if the
                                                // activity has already saved its state, but the
                                                // transaction is then not kept across a restore.
                                                ft.commitAllowingStateLoss();
                                            }
                                        });
                                    }
                                }
                                else{
                                    // Prepare the alert box
                                    AlertDialog alertbox = new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.out_of_footpath)
                                            .setMessage(R.string.list_only_when_inside)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //User clicked OK button
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .create();
                                    // Tapping outside the alert dismisses it as well as the button
                                    // does.
                                    alertbox.setCanceledOnTouchOutside(true);
                                    alertbox.show();
                                }
                            }
                        });

                        // Toggles between FOLLOW and NONE and swaps the icon, so the locked icon
                        // appears exactly while following is on.
                        mappaMirino.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if(mapboxMapView != null){
                                    if(mapboxMapView.getUserLocationTrackingMode() == UserLocationOverlay.TrackingMode.FOLLOW) {
                                        mapboxMapView.setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.NONE);
                                        mappaMirino.setImageResource(R.drawable.mappa_mirino);
                                    }
                                    else{
                                        mapboxMapView.setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.FOLLOW);
                                        mappaMirino.setImageResource(R.drawable.mappa_mirino_agganciato);
                                    }
                                }
                            }
                        });

                        mapboxMapView.setTileSource(aMapLayer);
                        // Region fit is turned off on the tile source's bounds.
                        mapboxMapView.setConstraintRegionFit(false);

                        // If the zoom level is too low, we can't view the tiles
                        mapboxMapView.setZoom((int) (theSelectedMap.getMinZoom() + 1.0));

                        // The initial mode passes through here but is overwritten by the
                        // inside-itinerary check that follows.
                        mapboxMapView.setUserLocationTrackingMode(trackingMode);

                        // If the user is inside the itinerary, then open the map in following mode
                        Itineraries insideAnItinerary = LocationService.getInsideAnItineraryInThisAppSession();
                        // Tracking stays off unless the session itinerary key equals the key of
                        // the itinerary this map belongs to.
                        boolean disableLocationTracking = true;
                        if (insideAnItinerary != null) {
                            String insideAnItineraryKey = insideAnItinerary.getKey();
                            if (insideAnItineraryKey != null) {
                                if(insideAnItineraryKey.equals(itineraryKey)) {
                                    disableLocationTracking = false;

                                    mappaMirino.setVisibility(View.VISIBLE);

                                    // User location must be enabled before FOLLOW can centre on
                                    // it. The required zoom pulls a zoomed-out view in to the
                                    // map's minimum zoom.
                                    mapboxMapView.setUserLocationEnabled(true);
                                    // Zoom on user location
                                    mapboxMapView.setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.FOLLOW);
                                    // If you are zoomed out, then automatically zoom in to the minimum required
                                    mapboxMapView.setUserLocationRequiredZoom((int) theSelectedMap.getMinZoom());
                                }
                            }
                        }

                        // Hides the toggle and turns location off. The parent of the toggle then
                        // copies its visibility, so the whole control appears or disappears
                        // together.
                        if (disableLocationTracking) {
                            // Disable user location tracking
                            mappaMirino.setVisibility(View.INVISIBLE);
                            mapboxMapView.setUserLocationEnabled(false);
                            mapboxMapView.setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.NONE);
                        }
                        ((View) mappaMirino.getParent()).setVisibility(mappaMirino.getVisibility());

                        // Markers are added before centring, so that the callout lookup below can
                        // find a marker at the centre.
                        loadAnnotationsForSensiblePointsInMapview(mapboxMapView);

                        // Caller coordinates are used only when both are non-zero and not NaN. For
                        // example, lat 45.1 with lon 0 falls back to the map's midpoint.
                        if (!Double.isNaN(lat) && lat != 0 && !Double.isNaN(lon) && lon != 0) {
                            LatLng centerCoordinate
                                    = new LatLng(lat, lon);
                            mapboxMapView.setCenter(centerCoordinate);

                            // Opens the callout of a marker only when one sits exactly on the
                            // centre coordinate.
                            openCalloutForAnnotationAtCoordinate(centerCoordinate, mapboxMapView);
                        }
                        else {
                            // Centres on the midpoint of the upper-left and lower-right corners of
                            // the map record, computed by CLLocationCoordinate2D.midPoint.
                            LatLng centerCoordinate =
                                    CLLocationCoordinate2D.midPoint(
                                            new LatLng(theSelectedMap.getUpperleftLat(), theSelectedMap.getUpperleftLon()),
                                            new LatLng(theSelectedMap.getLowerrightLat(), theSelectedMap.getLowerrightLon()));
                            mapboxMapView.setCenter(centerCoordinate);
                        }
                    }
                }
            } else if (AppController.getInstance().mapsAvailable()) {
                // The Google fallback is used only for huts, and only when no catalog map was
                // resolved and mapsAvailable reports true.
                if (className.equals(Huts.class.getCanonicalName())) {

                    // Se la mappa richiesta è di Google... ed è anche disponibile...
                    googleMapView.setVisibility(View.VISIBLE);

                    // Gets to GoogleMap from the MapView and does initialization stuff
                    GoogleMap googleMap = googleMapView.getMap();
                    // The My Location layer is enabled, but its built-in button is hidden.
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                    googleMap.setMyLocationEnabled(true);

                    // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
                    MapsInitializer.initialize(this.getActivity());

                    // Updates the location and zoom of the MapView
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(lat, lon), 10);
                    // The camera jumps to the hut at zoom 10, then animates zoom 10 over 2000 ms.
                    googleMap.moveCamera(cameraUpdate);

                    // Zoom in the Google Map
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);

                    ///////////////////////
                    // Disegna il pallino, come quello di mapbox, ma Google ti dà anche la label
                    // con l'altitudine
                    ///////////////////////

                    Huts theHut = (Huts)selectedObject;

                    // The altitude string is prefixed with its label only when it is non-empty; an
                    // empty string gives an empty snippet.
                    String theSnippet = theHut.getAltitudeStr();
                    if(!theSnippet.equals("")){
                        theSnippet = getResources().getString(R.string.Altitude) + ": " + theSnippet;
                    }

                    // Google markers show the title and snippet in their own info window, so the
                    // hut name and altitude need no custom marker.
                    googleMap.addMarker(new MarkerOptions()
                            .position(new com.google.android.gms.maps.model.LatLng(lat, lon))
                            .title(theHut.getName())
                            .snippet(theSnippet));
                }
            }
        }

        return rootView;
    }

    /**
     * Builds one CustomMarker per sensible point. Title and icon come from the point's type, and
     * the point itself is attached to the marker. Nothing is added when sensiblePoints is null.
     * The Resources.getDrawable overload with a theme argument exists only from Lollipop, which is
     * why each icon has two branches.
     */
    private void loadAnnotationsForSensiblePointsInMapview(
            com.mapbox.mapboxsdk.views.MapView mapboxMapView
    ) {
        if(sensiblePoints != null) {
            for (SensiblePoint aSensiblePoint : sensiblePoints) {
                // Added to the map
                LatLng markerLocation = new LatLng(
                        aSensiblePoint.getLocation2d().latitude,
                        aSensiblePoint.getLocation2d().longitude
                );

                CustomMarker annotation = new CustomMarker(mapboxMapView, "", "", markerLocation);
                int typeIdentifier = aSensiblePoint.getTypeIdentifier();
                switch (typeIdentifier) {
                    // Each root type gets its own label and icon, and the point name goes in the
                    // description.
                    case Constants.kSensiblePointTypeRootGatElement:
                        annotation.setTitle(getString(R.string.gate));
                        annotation.setDescription(String.format("%s", aSensiblePoint.getName()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            annotation.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.gate, null)));
                        } else {
                            annotation.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.gate)));
                        }
                        break;
                    case Constants.kSensiblePointTypeRootDesElement:
                        annotation.setTitle(getString(R.string.destination));
                        annotation.setDescription(String.format("%s", aSensiblePoint.getName()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            annotation.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.destination, null)));
                        } else {
                            annotation.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.destination)));
                        }
                        break;
                    case Constants.kSensiblePointTypeRootHutElement:
                        annotation.setTitle(getString(R.string.hut));
                        annotation.setDescription(String.format("%s", aSensiblePoint.getName()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            annotation.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.hut, null)));
                        } else {
                            annotation.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.hut)));
                        }
                        break;
                    case Constants.kSensiblePointTypeRootObsElement:
                        annotation.setTitle(getString(R.string.stopover));
                        annotation.setDescription(String.format("%s", aSensiblePoint.getName()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            annotation.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.observation, null)));
                        } else {
                            annotation.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.observation)));
                        }
                        break;
                    case Constants.kSensiblePointTypeIntersection:
                        String towardsObjectType = null;
                        // The first three key characters name the target type. For example, key
                        // "hut12" gives the hut label followed by the name. Keys shorter than
                        // three characters show just the name.
                        if (aSensiblePoint.getKey().length() >= 3) {
                            String elementKeyType = aSensiblePoint.getKey().substring(0, 3);
                            if (elementKeyType.equals("obs")) {
                                towardsObjectType = getString(R.string.stopover);
                            } else if (elementKeyType.equals("hut")) {
                                towardsObjectType = getString(R.string.hut);
                            } else if (elementKeyType.equals("dst")) {
                                towardsObjectType = getString(R.string.destination);
                            } else if (elementKeyType.equals("gat")) {
                                towardsObjectType = getString(R.string.gate);
                            }

                            annotation.setTitle(getString(R.string.intersection_towards));
                            annotation.setDescription(String.format("%s %s", towardsObjectType, aSensiblePoint.getName()));
                        } else {
                            annotation.setTitle(getString(R.string.intersection_towards));
                            annotation.setDescription(String.format("%s", aSensiblePoint.getName()));
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            annotation.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.intersection, null)));
                        } else {
                            annotation.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.intersection)));
                        }
                        break;
                    // Unknown points get only a description, with no title and no icon set here.
                    case Constants.kSensiblePointTypeUnknown:
                        annotation.setDescription(aSensiblePoint.getName());
                        break;
                    // Any type not listed is drawn as a destination.
                    default:
                        annotation.setTitle(getString(R.string.destination));
                        annotation.setDescription(String.format("%s", aSensiblePoint.getName()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            annotation.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.destination, null)));
                        } else {
                            annotation.setIcon(new Icon(getActivity().getResources().getDrawable(R.drawable.destination)));
                        }
                }
                // This fragment is attached as caller, and the point as related object, so the
                // marker can be mapped back to the point and to this fragment.
                annotation.setSensiblePoint(aSensiblePoint);
                annotation.setCaller(this);
                annotation.setRelatedObject(aSensiblePoint);

                // An anchor of (0.5, 1.0) puts the bottom centre of the icon on the coordinate, so
                // pin tips point at the exact location.
                annotation.setAnchor(new PointF(0.5f, 1.0f));

                mapboxMapView.addMarker(annotation);
            }
        }
    }

    /**
     * Opens the detail page for a sensible point, chosen by its type. Each page is added over
     * detail_container with a back stack entry named by the fragment class. A catalog lookup that
     * returns null opens nothing. Destination and unknown points open no page.
     */
    public void openObjectDetailPage(SensiblePoint aSensiblePoint){
        int typeIdentifier = aSensiblePoint.getTypeIdentifier();
        String key = aSensiblePoint.getKey();
        switch (typeIdentifier) {
            case Constants.kSensiblePointTypeRootGatElement:
                {
                    Gates aGate = AppController.getInstance().catalog.getGates().get(key);
                    if (aGate != null) {
                        FragmentTransaction ft =
                                getActivity().getSupportFragmentManager().beginTransaction();
                        GateDetailFragment gateDetailFragment = new GateDetailFragment();
                        gateDetailFragment.setGate(aGate);
                        ft.add(R.id.detail_container, gateDetailFragment);
                        String backStateName =  gateDetailFragment.getClass().getCanonicalName();
                        ft.addToBackStack(backStateName);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                }
                break;
            case Constants.kSensiblePointTypeRootDesElement:
                break;
            case Constants.kSensiblePointTypeRootHutElement:
                {
                    Huts anHut = AppController.getInstance().catalog.getHuts().get(key);
                    if (anHut != null) {
                        FragmentTransaction ft =
                                getActivity().getSupportFragmentManager().beginTransaction();
                        HutDetailFragment hutDetailFragment = new HutDetailFragment();
                        // The map is switched off on the opened hut page through
                        // setMapVisible(false).
                        hutDetailFragment.setMapVisible(false);
                        hutDetailFragment.setHut(anHut);
                        ft.add(R.id.detail_container, hutDetailFragment);
                        String backStateName =  hutDetailFragment.getClass().getCanonicalName();
                        ft.addToBackStack(backStateName);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                }
                break;
            case Constants.kSensiblePointTypeRootObsElement:
                {
                    ObservationPoints anObservationPoint
                            = AppController.getInstance().catalog.getObservationPoints().get(key);
                    if (anObservationPoint != null) {
                        FragmentTransaction ft =
                                getActivity().getSupportFragmentManager().beginTransaction();
                        ObspointDetailFragment obspointDetailFragment = new ObspointDetailFragment();
                        obspointDetailFragment.setMapVisible(false);
                        obspointDetailFragment.setObservationPoint(anObservationPoint);
                        ft.add(R.id.detail_container, obspointDetailFragment);
                        String backStateName =  obspointDetailFragment.getClass().getCanonicalName();
                        ft.addToBackStack(backStateName);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                }
                break;
            case Constants.kSensiblePointTypeIntersection:
                // For intersections, the key prefix picks the catalog, and the full key is then
                // used for the lookup. Only the obs, hut and gat prefixes open a page.
                if (aSensiblePoint.getKey().length() >= 3) {
                    String elementKeyType = aSensiblePoint.getKey().substring(0, 3);
                    if (elementKeyType.equals("obs")) {
                        ObservationPoints anObservationPoint
                                = AppController.getInstance().catalog.getObservationPoints().get(key);
                        if (anObservationPoint != null) {
                            FragmentTransaction ft =
                                    getActivity().getSupportFragmentManager().beginTransaction();
                            ObspointDetailFragment obspointDetailFragment = new ObspointDetailFragment();
                            obspointDetailFragment.setMapVisible(false);
                            obspointDetailFragment.setObservationPoint(anObservationPoint);
                            ft.add(R.id.detail_container, obspointDetailFragment);
                            String backStateName =  obspointDetailFragment.getClass().getCanonicalName();
                            ft.addToBackStack(backStateName);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            ft.commit();
                        }
                    } else if (elementKeyType.equals("hut")) {
                        Huts anHut = AppController.getInstance().catalog.getHuts().get(key);
                        if (anHut != null) {
                            FragmentTransaction ft =
                                    getActivity().getSupportFragmentManager().beginTransaction();
                            HutDetailFragment hutDetailFragment = new HutDetailFragment();
                            hutDetailFragment.setMapVisible(false);
                            hutDetailFragment.setHut(anHut);
                            ft.add(R.id.detail_container, hutDetailFragment);
                            String backStateName =  hutDetailFragment.getClass().getCanonicalName();
                            ft.addToBackStack(backStateName);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            ft.commit();
                        }
                    } else if (elementKeyType.equals("gat")) {
                        Gates aGate = AppController.getInstance().catalog.getGates().get(key);
                        if (aGate != null) {
                            FragmentTransaction ft =
                                    getActivity().getSupportFragmentManager().beginTransaction();
                            GateDetailFragment gateDetailFragment = new GateDetailFragment();
                            gateDetailFragment.setGate(aGate);
                            ft.add(R.id.detail_container, gateDetailFragment);
                            String backStateName =  gateDetailFragment.getClass().getCanonicalName();
                            ft.addToBackStack(backStateName);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            ft.commit();
                        }
                    }
                }
                break;
            case Constants.kSensiblePointTypeUnknown:
                break;
            default:
                {
                    Destinations destination = AppController.getInstance().catalog.getDestinations().get(key);
                }
                break;
        }
    }

    /**
     * Scans every itemized overlay and selects the first marker whose point equals the coordinate,
     * then stops. Equality is exact, so for example a centre of 45.10001 does not match a marker
     * at 45.1.
     */
    private void openCalloutForAnnotationAtCoordinate(
            LatLng centerCoordinate,
            com.mapbox.mapboxsdk.views.MapView mapboxMapView
    ) {
        for (ItemizedIconOverlay overlay : mapboxMapView.getItemizedOverlays()) {
            for (int i = 0; i < overlay.size(); i++) {
                if (centerCoordinate.equals(overlay.getItem(i).getPoint())) {
                    mapboxMapView.selectMarker(overlay.getItem(i));
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The host activity must be a TopContentActivity; any other host fails on this cast.
        super.onActivityCreated(savedInstanceState);
        ((TopContentActivity) getActivity()).setActionBarTitle(title);

    }

    /**
     * The animation and item-click callbacks have empty bodies, so these events trigger nothing
     * here.
     */
    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {

    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
    }

    /**
     * Re-applies the stored title, with the same TopContentActivity requirement as
     * onActivityCreated.
     */
    public void actualizeToolbarTitle()
    {
        ((TopContentActivity) getActivity()).setActionBarTitle(title);
    }

    @Override
    public void onResume() {
        // The map view is resumed before the fragment itself, and paused before it in onPause.
        googleMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        googleMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is destroyed after the fragment's own onDestroy, and is told about low
        // memory after super.
        googleMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        googleMapView.onLowMemory();
    }
}
