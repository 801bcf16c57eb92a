/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps, not served here), with the members MapDetailFragment
 * calls. Nothing is rendered: the calls are accepted and have no effect.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    /** Told when a camera animation ends (MapDetailFragment passes none). */
    public interface CancelableCallback {
    }

    private final UiSettings mUiSettings = new UiSettings();

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Unlike the library, this never throws SecurityException when location permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }
}
