/*
 * Runs an Android service that receives GPS fixes and, for each one, decides whether the user is
 * inside one of the catalog's itinerary regions. It then offers or runs an assisted mode that
 * alerts when the user reaches the itinerary's sensible points. onCreate resets the static state
 * and registers with the EventBus and preferences; onStartCommand builds the regions and requests
 * GPS updates. onLocationChanged drives a state machine on handsfreeState and hands proximity
 * checks to the background ProcessLocationUpdate task. Replies from the UI arrive through
 * onEvent(LocationRelatedReply). Most state is static, so it is shared with other classes and
 * outlives a destroyed service instance.
 */
package com.lanlarix.sentieriparlanti.util.location;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.HitBuilders;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Maps;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.SensiblePoint;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Texts;
import com.lanlarix.sentieriparlanti.messaging.LocationRelatedMessage;
import com.lanlarix.sentieriparlanti.messaging.LocationRelatedReply;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The one instance serves as the LocationManager fix listener, the GPS status listener and the
 * preference listener, so each registration passes this and each removal must too.
 */
public class LocationService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener,
        GpsStatus.Listener, LocationListener {
    /**
     * One region per itinerary key, rebuilt by loadItinerarySensibleRegions. It stays null until
     * the first onStartCommand, so insideAnItinerayBoundary and distanceFromNearestItinerary need
     * that call to have happened first.
     */
    private static Map<String, ItinerarySensibleRegion> itinerarySensibleRegions = null;
    /**
     * Assigned in onStartCommand and stopProcessingUserLocation and set to null in onDestroy; it
     * is public static, so other classes can reach the same manager.
     */
    public static LocationManager locationManager;

    /* Variables */
    public static Location         myLastLocation;
    /**
     * Gate for onLocationChanged: fixes are handled only while this is active. GPS status and
     * provider callbacks set it, as do stopProcessingUserLocation, onCreate, onDestroy and the
     * static setter.
     */
    public static int locationManagerState = Constants.kLocationManagerStateDisabled;
    /**
     * Assisted-mode state machine: Unknown means no decision yet, Choosing means a dialog is
     * pending, and Enabled means points are being checked. Disabled stops updates, and
     * DontDetect... suppresses further offers after the user declines.
     */
    private static int handsfreeState = Constants.kHandsfreeStateUnknown;

    /**
     * Sensible points of the current itinerary, filled by loadSensibleLocationsForCurItinerary;
     * that method also uses this map object as its lock.
     */
    private static Map<String, SensiblePoint> sensibleLocationsForCurItinerary = null;
    /**
     * Set and cleared only by insideAnItinerayBoundary, apart from the null-toponym case in
     * onLocationChanged.
     */
    private static Itineraries insideAnItineraryInThisAppSession = null; // Itinerary the user is currently inside.
    private GpsStatus mStatus;
    /**
     * Keys of alerted points, newest at index 0; each key appears at most once because
     * ProcessLocationUpdate removes a key before reinserting it at the front.
     */
    private List<String> sensiblePointsTouchedKeyHistory;
    private Map<String, Texts> texts;
    /**
     * Mirrors the "switch_assisted" preference: read in onCreate, updated by the preference
     * listener, and also set directly by onEvent.
     */
    boolean switchAssistedActive = false;
    /**
     * Returned by onBind so that in-process clients can reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();

    // Random number generator
    private final Random mGenerator = new Random();

    /**
     * Lets other classes open or close the onLocationChanged gate without going through the GPS
     * callbacks.
     */
    public static void setLocationManagerState(int state){ locationManagerState = state;}

    public int getHandsfreeState() {
        return handsfreeState;
    }

    public void setHandsfreeState(int state) {
        handsfreeState = state;
    }

    /**
     * Returns the static last fix; this is null before the first accepted fix and after onCreate
     * resets it.
     */
    public Location getLocation() {
        return myLastLocation;
    }


    /**
     * Builds one ItinerarySensibleRegion per catalog itinerary that has both an itinerary key and
     * a map key. Itineraries missing either key get no region, so they are never detected or used
     * for distances.
     */
    private void loadItinerarySensibleRegions() {

        // Reuses the existing map when there is one, so a repeated onStartCommand leaves exactly
        // the regions of the current catalog.
        if (itinerarySensibleRegions != null) itinerarySensibleRegions.clear();
        else itinerarySensibleRegions = new HashMap<String, ItinerarySensibleRegion>();
        Collection<Itineraries> allItineraires = AppController.getInstance().catalog.getItineraries().values();
        for (Itineraries anItinerary:allItineraires) {
            String itineraryKey = anItinerary.getKey();
            String mapKey = anItinerary.getMapKey();
            if ((itineraryKey != null) && (mapKey != null)) {
                Maps itineraryMap = AppController.getInstance().catalog.getMaps().get(mapKey);
                ItinerarySensibleRegion anItinerarySensibleRegion = new ItinerarySensibleRegion(itineraryKey, itineraryMap);
                itinerarySensibleRegions.put(itineraryKey,anItinerarySensibleRegion);
            }
        }
    }

    public static Itineraries getInsideAnItineraryInThisAppSession() {

        return insideAnItineraryInThisAppSession;

    }

    /**
     * Hands out the live map, which loadSensibleLocationsForCurItinerary clears and refills in
     * place.
     */
    public static Map<String, SensiblePoint> getSensibleLocationsForCurItinerary() {
        return sensibleLocationsForCurItinerary;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs,
                                          String key) {
        // Only the "switch_assisted" key is handled; changes to any other preference are ignored.
        if (key.equals("switch_assisted")) {
            switchAssistedActive = prefs.getBoolean(key,false);
             if (switchAssistedActive){
                 AppController.getInstance().tracker.send(new HitBuilders.EventBuilder()
                         .setCategory("Assisted Mode")
                         .setAction("Enabled")
                         .build());
                 // When GPS handling is not active, starting the service makes onStartCommand
                 // request updates again, which restarts processing after
                 // stopProcessingUserLocation.
                 if (locationManagerState != Constants.kLocationManagerStateActive){
                     Intent itnt = new Intent(AppController.getInstance(), LocationService.class);
                     AppController.getInstance().startService(itnt);
                 } else {
                     AppController.getInstance().tracker.send(new HitBuilders.EventBuilder()
                             .setCategory("Assisted Mode")
                             .setAction("Disabled")
                             .build());
                     if (myLastLocation != null) {
                         // Works on a copy, so the boundary test sees one fixed position even if
                         // onLocationChanged replaces myLastLocation meanwhile.
                         Location myLocation = new Location(myLastLocation);
                         boolean insideAnItinerayBoundary = insideAnItinerayBoundary(myLocation);
                         // Reset check.
                         if (insideAnItinerayBoundary) {
                             LocationRelatedMessage fromLocationServiceMessage = new LocationRelatedMessage();
                             fromLocationServiceMessage.setCommand(LocationRelatedMessage.CMD_SHOW_ASSISTED_MODE_IN_STATUS_BAR);
                             EventBus.getDefault().post(fromLocationServiceMessage);
                             // With the state back to Unknown and the switch on, the next fix
                             // inside the itinerary moves to Choosing and posts the assisted-mode
                             // dialog again.
                             setHandsfreeState(Constants.kHandsfreeStateUnknown);

                             // An empty history makes anotherDistantPointTouchedInBetween return
                             // true for every point, so points can alert again as soon as the
                             // re-alert delay allows.
                             sensiblePointsTouchedKeyHistory.clear();
                             locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.kMovementThresholdTimeFilter * 1000, Constants.kMovementThresholdDistanceFilter, this);
                         }
                     }
                 }
             } else {
                 // Turning the switch off only hides the status bar indicator; handsfreeState and
                 // location updates are left as they are.
                 LocationRelatedMessage fromLocationServiceMessage = new LocationRelatedMessage();
                 fromLocationServiceMessage.setCommand(LocationRelatedMessage.CMD_HIDE_ASSISTED_MODE_IN_STATUS_BAR);
                 EventBus.getDefault().post(fromLocationServiceMessage);

             }

        }
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Statics survive between service instances in the same process, so each creation resets them
     * before any callback runs.
     */
    @Override
    public void onCreate() {
        // Subscribe this service to events on the {@link de.greenrobot.event.EventBus}
        EventBus.getDefault().register(this);
        handsfreeState = Constants.kHandsfreeStateUnknown;
        locationManagerState = Constants.kLocationManagerStateDisabled;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppController
                .getInstance().getApplicationContext());
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        // Initial switch value; after this, changes arrive through onSharedPreferenceChanged.
        switchAssistedActive = sharedPrefs.getBoolean("switch_assisted",false);
        sensibleLocationsForCurItinerary = new HashMap<String, SensiblePoint>();
        myLastLocation = null;
        sensiblePointsTouchedKeyHistory = new ArrayList<String>();
    }

    /**
     * Each start re-fetches the manager, adds the GPS status listener, rebuilds the regions and
     * requests GPS-only updates. Fixes are still ignored until a GPS start or provider-enabled
     * callback sets the state to active. START_NOT_STICKY means the system does not recreate the
     * service after killing it unless new start intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Get the Location Manager
        locationManager = (LocationManager)
                getSystemService(LOCATION_SERVICE);
        locationManager.addGpsStatusListener(this);
        loadItinerarySensibleRegions();

        // Register the listener with the Location Manager to receive location updates ONLY from GPS
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,Constants.kMovementThresholdTimeFilter * 1000,Constants.kMovementThresholdDistanceFilter, this);
        return START_NOT_STICKY;
    }

    /**
     * Closes the gate and removes fix updates while leaving the GPS status listener in place. A
     * later GPS start can mark the state active again, but no fixes arrive until
     * requestLocationUpdates is called again.
     */
    public void stopProcessingUserLocation() {

        locationManagerState = Constants.kLocationManagerStateDisabled;
        locationManager = (LocationManager)
                getSystemService(LOCATION_SERVICE);
        // Stop receiving location updates
        locationManager.removeUpdates(this);

    }

    /**
     * Current itinerary first: if the fix is still in its region the result is true at once,
     * otherwise the itinerary is cleared and handsfreeState reset to Unknown. All regions are then
     * scanned, and the first region containing the fix becomes the session itinerary. With
     * overlapping regions, that choice follows HashMap iteration order.
     */
    boolean insideAnItinerayBoundary(Location myLocation){

        boolean amInsideItineraryBoundary = false;
        synchronized (this) {

            if (insideAnItineraryInThisAppSession != null) {
                // Requires a region for the session itinerary, which holds when it was itself
                // chosen from itinerarySensibleRegions.
                ItinerarySensibleRegion itinerarySensibleRegion = itinerarySensibleRegions.get(insideAnItineraryInThisAppSession
                        .getKey());
                if(    itinerarySensibleRegion.includesLocation(myLocation)) return  true;
               else {
                    insideAnItineraryInThisAppSession = null;
                    handsfreeState = Constants.kHandsfreeStateUnknown;
                }
            }

            Collection<ItinerarySensibleRegion> itineraryRegions = itinerarySensibleRegions.values();
            for (ItinerarySensibleRegion anItinerarySensibleRegion : itineraryRegions) {
                amInsideItineraryBoundary = anItinerarySensibleRegion.includesLocation(myLocation);
                if (amInsideItineraryBoundary) {
                    insideAnItineraryInThisAppSession = AppController
                            .getInstance().catalog.getItineraries().get(anItinerarySensibleRegion.getItineraryKey());
                    break;
                }
            }

            return amInsideItineraryBoundary;

        }
    }

    /**
     * Returns true when the point has never been alerted, or when a point alerted more recently
     * lies farther from it than the minimum in-between distance. For example, with history [B, A]
     * and A checked, only B (index 0) is examined; if B is farther than that distance from A, the
     * user left and came back, so A may alert again.
     */
    private boolean anotherDistantPointTouchedInBetween(SensiblePoint aSensiblePoint) {

        synchronized (this) {
            // Brute force scan of the touch history, most recent first.
            boolean anotherDistantPointTouchedInBetween = false;
            // The history is searched for the point's key and type joined with an underscore, e.g.
            // key "p1" and type 2 give "p1_2".
            int alreadyTouchedIndex = sensiblePointsTouchedKeyHistory.indexOf(String.format("%s_%d", aSensiblePoint.getKey(), aSensiblePoint.getType()));
            if (alreadyTouchedIndex == -1) anotherDistantPointTouchedInBetween = true;
            else {
                // Indices below alreadyTouchedIndex hold points alerted after this one, since new
                // keys are inserted at the front.
                for (int i = 0; i < alreadyTouchedIndex; i++) {

                    String inBetweenSensiblePointKey = sensiblePointsTouchedKeyHistory.get(i);

                    if (inBetweenSensiblePointKey != null) {

                        // Local cache.
                        SensiblePoint inBetweenSensiblePoint = sensibleLocationsForCurItinerary.get
                                (inBetweenSensiblePointKey);
                        if (inBetweenSensiblePoint != null) {
                            double distance = aSensiblePoint.getLocation2d()
                                    .distanceFromCoordinates(inBetweenSensiblePoint.getLocation2d());
                            if (distance > Constants.kSensiblePointMinimumDistanceInBetweenMeters) {
                                return true;
                            }
                        }
                    }

                }
            }
            // Reached only when every newer entry is near the point or unknown to
            // sensibleLocationsForCurItinerary, giving false.
            return anotherDistantPointTouchedInBetween;
        }
    }

    /**
     * Minimum of each region's minDistanceFrom. With no regions it returns Double.MAX_VALUE, which
     * exceeds any finite keep-active threshold, so callers then stop processing.
     */
    public static double distanceFromNearestItinerary(Location myLocation) {

        double minDistance = Double.MAX_VALUE;

        Collection<ItinerarySensibleRegion> itineraryRegions = itinerarySensibleRegions.values();
        for (ItinerarySensibleRegion anItinerarySensibleRegion : itineraryRegions) {

            double distanceFromItinerary = anItinerarySensibleRegion.minDistanceFrom(myLocation);
            minDistance = Math.min(minDistance,distanceFromItinerary);

        }

        return minDistance;
    }

    public void onLocationChanged(Location location) {

        if (locationManagerState == Constants.kLocationManagerStateActive) {

            // Stored before the accuracy filter, so getLocation may return a fix that was later
            // rejected here.
            myLastLocation = location;
            long eventDate = myLastLocation.getTime();
            long now = System.currentTimeMillis();
            // Fixed age value: the location age check always passes.
            long howRecent = 3;
            if (Math.abs(howRecent) < 15.0) {
                // Fixes without an accuracy value are accepted; only those reporting accuracy
                // worse than kMinHorizAcc are dropped.
                if (myLastLocation.hasAccuracy() && (myLastLocation.getAccuracy() > Constants.kMinHorizAcc)) {
                    // Do not process locations with bad accuracy.

                }
                // We use this data:
                else {

                    // In Enabled state, each fix inside the itinerary triggers a background
                    // proximity check. Leaving it drops the state to Unknown, and the dialog is
                    // offered again on re-entry.
                    if(handsfreeState == Constants.kHandsfreeStateEnabled) {
                        boolean amInsideAnItineraryBoundary = insideAnItinerayBoundary(myLastLocation);
                        if(amInsideAnItineraryBoundary) {

                            // in handsfree : Method that checks when user reaches a sensible point
                            new ProcessLocationUpdate().execute(location);

                        } else{
                            handsfreeState = Constants.kHandsfreeStateUnknown;
                        }
                    } else {

                        if (switchAssistedActive) {

                            // The first fix inside an itinerary in Unknown state moves to Choosing
                            // and posts the dialog; Choosing blocks further dialogs until onEvent
                            // receives the reply.
                            if (handsfreeState == Constants.kHandsfreeStateUnknown && insideAnItinerayBoundary(myLastLocation)) {
                                handsfreeState = Constants.kHandsfreeStateChoosing;
                                String itineraryName = insideAnItineraryInThisAppSession.getToponym();
                                if (itineraryName != null) {

                                    LocationRelatedMessage fromLocationServiceMessage = new LocationRelatedMessage();
                                    fromLocationServiceMessage.setItineraryKey(insideAnItineraryInThisAppSession.getKey());
                                    fromLocationServiceMessage.setCommand(LocationRelatedMessage.CMD_OPEN_DIALOG_INSIDE_ITINERARY_ASSISTED_MODE);
                                    fromLocationServiceMessage.setItineraryName(itineraryName);
                                    EventBus.getDefault().post(fromLocationServiceMessage);
                                } else insideAnItineraryInThisAppSession = null;
                            } else if (handsfreeState != Constants.kHandsfreeStateChoosing) {
                                if (handsfreeState == Constants.kHandsfreeStateDisabled) {

                                    stopProcessingUserLocation();

                                } else {

                                    // Compute distance from nearest itinerary
                                    double distanceFromNearest = distanceFromNearestItinerary(myLastLocation);
                                    // For example, if the nearest region is closer than
                                    // kMaxDistanceToKeepLocationActive, updates continue; at or
                                    // beyond it, they are removed.
                                    if (distanceFromNearest < Constants.kMaxDistanceToKeepLocationActive) {
                                        handsfreeState = Constants.kHandsfreeStateUnknown;
                                    } else {

                                        int secondsTillUserIsAtItinerary = (int) (distanceFromNearest /
                                                Constants.kPossibleMaxUserVelocity);

                                        stopProcessingUserLocation();
                                    }

                                }
                            }

                        } else {
                            // Not in assisted mode: stop location updates when far from every itinerary.

                            if (!(insideAnItinerayBoundary(myLastLocation))) {
                                // Compute distance from nearest itinerary
                                double distanceFromNearest = distanceFromNearestItinerary(myLastLocation);
                                // Close to an itinerary but outside it: nothing changes, and the
                                // next fix is checked again.
                                if (distanceFromNearest < Constants.kMaxDistanceToKeepLocationActive) {
                                    // Close enough: keep location updates active.
                                } else {

                                    int secondsTillUserIsAtItinerary = (int) (distanceFromNearest /
                                            Constants.kPossibleMaxUserVelocity);

                                    // Far from every itinerary, GPS updates are removed until the
                                    // service is started again.
                                    stopProcessingUserLocation();

                                }

                            } else {
                                // Offer assisted mode for the itinerary the user is in
                                if ((handsfreeState != Constants.kHandsfreeStateChoosing) && (handsfreeState != Constants.kHandsfreeStateDontDetectIamInItineraryInThisSessionAnymore)) {
                                    // Offers assisted mode unless a dialog is already pending or
                                    // the user declined during this session.
                                    handsfreeState = Constants.kHandsfreeStateChoosing;
                                    String itineraryName = insideAnItineraryInThisAppSession.getToponym();
                                    if (itineraryName != null) {

                                        LocationRelatedMessage fromLocationServiceMessage = new LocationRelatedMessage();
                                        fromLocationServiceMessage.setItineraryKey(insideAnItineraryInThisAppSession.getKey());
                                        fromLocationServiceMessage.setCommand(LocationRelatedMessage.CMD_OPEN_DIALOG_INSIDE_ITINERARY_ASSISTED_MODE);
                                        fromLocationServiceMessage.setItineraryName(itineraryName);
                                        EventBus.getDefault().post(fromLocationServiceMessage);
                                    }
                                }
                            }
                        }


                        }

                    }

                }
        }
        }

    /**
     * Copies into the shared map the catalog points whose itinerary key matches the session
     * itinerary. With no session itinerary it does nothing and keeps the previous contents.
     */
    void loadSensibleLocationsForCurItinerary(){
        if (insideAnItineraryInThisAppSession!= null) {
            synchronized(sensibleLocationsForCurItinerary){
                String itineraryKey = insideAnItineraryInThisAppSession.getKey();
                // The map is cleared in place rather than replaced, because it is also the lock
                // object and is handed out by getSensibleLocationsForCurItinerary.
                sensibleLocationsForCurItinerary.clear();
                Set<String> allSensiblePointKeys = AppController.getInstance().catalog.getSensibleLocations().keySet();
                for (String aKey: allSensiblePointKeys) {
                    SensiblePoint aPoint = AppController.getInstance().catalog.getSensibleLocations().get(aKey);
                    if (aPoint != null) {
                        String aPointItineraryKey = aPoint.getItineraryKey();
                        if (aPointItineraryKey != null && aPointItineraryKey.equals(itineraryKey)) {
                            sensibleLocationsForCurItinerary.put(aKey, aPoint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs off the main thread. For each popup-active point within kSensiblePointRadiusMeters, it
     * alerts if anotherDistantPointTouchedInBetween is true or the re-alert delay has passed.
     * Reached points are collected into one popover message.
     */
    class ProcessLocationUpdate extends AsyncTask<Location, Integer, Void> {

        @Override
        protected Void doInBackground(Location... currentLocations ){

            Location currentLocation = currentLocations[0];
            ArrayList<SensiblePoint> sensiblePointsReached = null;
            java.util.Set<String> allSensiblePointKeys = sensibleLocationsForCurItinerary.keySet();
            boolean youveReachedSensiblePoints = false;
            for (String aKey: allSensiblePointKeys) {
                SensiblePoint aSensiblePoint = sensibleLocationsForCurItinerary.get(aKey);
                if (aSensiblePoint.isPopupActive())    {
                    // A copy of the fix with only latitude and longitude replaced, so that
                    // Location.distanceTo can give the distance in meters.
                    Location aSensiblePointLocation = new Location(currentLocation);
                    aSensiblePointLocation.setLatitude(aSensiblePoint.getLocation2d().latitude);
                    aSensiblePointLocation.setLongitude(aSensiblePoint.getLocation2d().longitude);
                    double haversineDistance = currentLocation.distanceTo(aSensiblePointLocation);
                    aSensiblePoint.setHaversineDst(haversineDistance);
                    if (haversineDistance < Constants.kSensiblePointRadiusMeters ) {
                        long lastTouchTime = aSensiblePoint.getLastTouchTime();
                        long now = System.currentTimeMillis();
                        // Time path example: with a delay of D seconds, the point re-alerts only
                        // when more than D*1000 ms separate two fixes inside its radius. The line
                        // below refreshes lastTouchTime on every in-radius fix, so standing near a
                        // point keeps it silent.
                        if (( anotherDistantPointTouchedInBetween(aSensiblePoint)) || (now - lastTouchTime) > (Constants.kSensiblePointMinimumDelayBeforeRealertSecs*1000L)    )     {

                            aSensiblePoint.setLastTouchTime(now);
                            youveReachedSensiblePoints = true;
                            // Remove then insert at 0 moves the key to the front, keeping one
                            // entry per key ordered newest first.
                            sensiblePointsTouchedKeyHistory.remove(aKey);
                            sensiblePointsTouchedKeyHistory.add(0,aKey);
                            if (sensiblePointsReached == null) sensiblePointsReached = new ArrayList<SensiblePoint>();
                            sensiblePointsReached.add(aSensiblePoint);

                        }
                        aSensiblePoint.setLastTouchTime(System.currentTimeMillis());
                    }
                }
            }

            // Points are still marked as touched when the switch is off, but the popover is posted
            // only while assisted mode is on.
            if (youveReachedSensiblePoints && switchAssistedActive)             {

                LocationRelatedMessage fromLocationServiceMessage = new LocationRelatedMessage();
                fromLocationServiceMessage.setCommand(LocationRelatedMessage.CMD_SHOW_POPOVER_SENSIBLE_POINTS_REACHED);
                fromLocationServiceMessage.setSensiblePointsReached(sensiblePointsReached);
                EventBus.getDefault().post(fromLocationServiceMessage);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }


    /**
     * Response code 1 accepts assisted mode: it shows the indicator, loads the itinerary's points
     * and runs an immediate check if the last fix is inside. Any other code writes false to
     * "switch_assisted" and sets DontDetect..., so no more dialogs are offered until the state is
     * reset. If the stored value was true, the registered preference listener is notified and
     * posts the hide command.
     */
    public void onEvent(LocationRelatedReply event) {

        int responseCode = event.getResponseCode();
        if (responseCode == 1) {
            LocationRelatedMessage fromLocationServiceMessage = new LocationRelatedMessage();
            fromLocationServiceMessage.setCommand(LocationRelatedMessage.CMD_SHOW_ASSISTED_MODE_IN_STATUS_BAR);
            EventBus.getDefault().post(fromLocationServiceMessage);
            // The state is set before the points are loaded, so the next fix in onLocationChanged
            // takes the Enabled branch.
            handsfreeState = Constants.kHandsfreeStateEnabled;
            loadSensibleLocationsForCurItinerary();
            switchAssistedActive = true;
            // Fire update if we are inside the itinerary
            if (insideAnItinerayBoundary(myLastLocation)) new ProcessLocationUpdate().execute(myLastLocation);
        } else {
            // Disable assisted mode


            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(AppController.getInstance().getApplicationContext());
            Boolean prev = prefs.getBoolean("switch_assisted", true);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("switch_assisted", false);
            editor.commit();
            prev = prefs.getBoolean("switch_assisted", true);
            switchAssistedActive = false;
            handsfreeState = Constants.kHandsfreeStateDontDetectIamInItineraryInThisSessionAnymore;
        }
    }

    @Override
    public void onGpsStatusChanged(int event)    {

        // Passing the previous GpsStatus lets the manager refill that object instead of allocating
        // a new one.
        mStatus = locationManager.getGpsStatus(mStatus);
        switch (event) {
            // GPS start and stop open and close the onLocationChanged gate; other status events
            // leave it unchanged.
            case GpsStatus.GPS_EVENT_STARTED:
                locationManagerState = Constants.kLocationManagerStateActive;
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                locationManagerState = Constants.kLocationManagerStateDisabled;
                break;
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

        // Opens the gate when a provider is enabled; updates are requested only for GPS, so fixes
        // still come only from that provider.
        locationManagerState = Constants.kLocationManagerStateActive;
    }

    @Override
    public void onProviderDisabled(String provider) {
        locationManagerState = Constants.kLocationManagerStateDisabled;

    }

    /**
     * Undoes every registration made in onCreate and onStartCommand and closes the gate, so no
     * callback reaches a destroyed instance.
     */
    @Override
    public void onDestroy() {
        // Stop listening for events, location updates, GPS status and preferences.
        EventBus.getDefault().unregister(this);
        locationManagerState = Constants.kLocationManagerStateDisabled;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);
            locationManager = null;
        }
        PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);
        stopSelf();
        super.onDestroy();
    }

    /**
     * Binder handed to clients bound to this service.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the outer service instance, giving bound clients in the same process direct
         * access to its methods.
         */
        LocationService getService() {
            return LocationService.this;
        }
    }
}
