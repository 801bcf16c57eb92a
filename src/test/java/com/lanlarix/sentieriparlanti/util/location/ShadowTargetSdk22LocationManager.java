package com.lanlarix.sentieriparlanti.util.location;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The app targets SDK 22, for which Android still accepts GpsStatus listeners; Robolectric's LocationManager refuses
 * them on every SDK above 30 (only SDK 35 is available here), so LocationService.onStartCommand needs this shadow.
 */
@Implements(LocationManager.class)
public class ShadowTargetSdk22LocationManager extends ShadowLocationManager {

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }
}
