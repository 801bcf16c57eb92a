/*
 * Stand-in for Google Maps' UiSettings (play-services-maps, not served here), with the member MapDetailFragment calls.
 */
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
