/*
 * Stand-in for Google Maps' MarkerOptions (play-services-maps, not served here), with the chained setters
 * MapDetailFragment calls. The stand-in GoogleMap draws no marker, so the options are not kept.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }
}
