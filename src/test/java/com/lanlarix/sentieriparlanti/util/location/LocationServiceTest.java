/*
 * Drives LocationService under Robolectric with GPS fixes fed through the shadow LocationManager,
 * and checks the LocationRelatedMessages it posts on the default EventBus. The first test loads
 * the sample catalog and turns on the assisted preference. It then registers itself so that
 * onEvent collects every message, starts the service, and walks through several positions. walkTo
 * moves the main-looper clock forward before each fix and runs the looper after it. reachedKeys
 * polls for the replies that are produced in the background. The second test reads
 * ShadowTargetSdk22LocationManager's listener set to check that destroying the service removes the
 * GpsStatus listener that starting it added.
 */
package com.lanlarix.sentieriparlanti.util.location;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.lanlarix.sentieriparlanti.TestCatalog;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.SensiblePoint;
import com.lanlarix.sentieriparlanti.messaging.LocationRelatedMessage;
import com.lanlarix.sentieriparlanti.messaging.LocationRelatedReply;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetSdk22LocationManager.class)
public class LocationServiceTest {

    /**
     * A copy-on-write list, because messages can be added from the posting thread while
     * reachedMessages iterates on the test thread; its iteration never throws
     * ConcurrentModificationException.
     */
    private final List<LocationRelatedMessage> messages = new CopyOnWriteArrayList<LocationRelatedMessage>();
    private LocationManager locationManager;

    /**
     * Found by EventBus through its onEvent name once register(this) has run; it is called on the
     * thread that posts the message.
     */
    public void onEvent(LocationRelatedMessage message) {
        messages.add(message);
    }

    @Test
    public void entersTheItineraryRegionAndReachesItsSensiblePoints() throws Exception {
        AppController app = AppController.getInstance();
        TestCatalog.load(TestCatalog.SAMPLE);
        // commit() writes synchronously, so the preference is stored before the service is created
        // below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("switch_assisted", true).commit();
        // Registered before the service starts, so no message it posts is missed.
        EventBus.getDefault().register(this);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Disabling first makes the next call a real change of state.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false); // the user turns the GPS on
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        try {
            walkTo(45.99, 12.05); // 1 km south of the itinerary's map: nothing to say
            assertEquals(0, messages.size());

            walkTo(46.05, 12.05); // inside: assisted mode is offered for the itinerary
            assertEquals(1, messages.size());
            assertEquals(LocationRelatedMessage.CMD_OPEN_DIALOG_INSIDE_ITINERARY_ASSISTED_MODE, messages.get(0).getCommand());
            assertEquals("Anello del Pelmo", messages.get(0).getItineraryName());

            LocationRelatedReply reply = new LocationRelatedReply(); // the user accepts
            reply.setResponseCode(1);
            EventBus.getDefault().post(reply);
            assertEquals("[obs_1]", reachedKeys(1));

            walkTo(46.02, 12.02); // the gate, 4 km away
            assertEquals("[gat_1]", reachedKeys(2));
            // Point-to-point walks are roughly 4 km each way.
            walkTo(46.05, 12.05); // back to the point: told again, another distant point was touched in between
            assertEquals("[obs_1]", reachedKeys(3));
            // 0.0001 degrees of latitude is about 11 m. The count is already 3, so reachedKeys
            // returns at once, and only its 300 ms sleep can catch a wrongly sent fourth message.
            walkTo(46.0501, 12.05); // still there: not told again
            assertEquals("[obs_1]", reachedKeys(3));
        } finally {
            // Runs even when an assertion fails, so the service stops and the test leaves the
            // shared default EventBus.
            service.destroy();
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void destroyedServiceNoLongerListensToTheGpsStatus() throws Exception {
        TestCatalog.load(TestCatalog.SAMPLE);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // Shadow.extract returns the custom shadow installed by @Config.
        ShadowTargetSdk22LocationManager gps = Shadow.extract(AppController.getInstance().getSystemService(Context.LOCATION_SERVICE));
        // Starting the service added exactly one GpsStatus listener.
        assertEquals(1, gps.gpsStatusListeners.size());
        service.destroy();
        assertTrue(gps.gpsStatusListeners.isEmpty());
    }

    private void walkTo(double latitude, double longitude) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // longer than the update interval
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        // Both clocks come from the time that idleFor has just advanced, so each fix is newer than
        // the one before it.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(getMainLooper()).idle(); // the listener is called on the main looper
    }

    // waits for the count-th "sensible points reached" message (the points are looked for in the background)
    private String reachedKeys(int count) throws InterruptedException {
        // After 5 s without enough messages, the loop gives up and the assertEquals below reports
        // the count that was found.
        long deadline = System.currentTimeMillis() + 5000;
        while (reachedMessages().size() < count && System.currentTimeMillis() < deadline) {
            // Runs any work that has been posted to the main looper while the test thread waits.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(300); // time for an unexpected further message
        List<LocationRelatedMessage> reached = reachedMessages();
        assertEquals(count, reached.size());
        List<String> keys = new ArrayList<String>();
        // Only the count-th message is read, and its keys are joined by List.toString, for example
        // "[obs_1]".
        for (SensiblePoint aPoint : reached.get(count - 1).getSensiblePointsReached()) {
            keys.add(aPoint.getKey());
        }
        return keys.toString();
    }

    private List<LocationRelatedMessage> reachedMessages() {
        List<LocationRelatedMessage> reached = new ArrayList<LocationRelatedMessage>();
        for (LocationRelatedMessage message : messages) {
            if (message.getCommand() == LocationRelatedMessage.CMD_SHOW_POPOVER_SENSIBLE_POINTS_REACHED) {
                reached.add(message);
            }
        }
        return reached;
    }
}
