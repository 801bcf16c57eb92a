package com.lanlarix.sentieriparlanti.util.location;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app targets SDK 22, for which Android still accepts GpsStatus listeners; Robolectric's LocationManager refuses
 * them on every SDK above 30 (only SDK 35 is available here), so LocationService.onStartCommand and onDestroy need
 * this shadow.
 */
@Implements(LocationManager.class)
public class ShadowTargetSdk22LocationManager extends ShadowLocationManager {

    /** The GpsStatus listeners added and not removed. */
    final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<GpsStatus.Listener>();

    /**
     * A Set keeps one entry per listener, so adding the same listener twice still leaves one
     * entry, and one remove drops it. This accepts every listener, so registration never fails
     * here.
     */
    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        // Removing a listener that was never added changes nothing.
        gpsStatusListeners.remove(listener);
    }
}
