/*
 * Stand-in for Google Maps' Marker (play-services-maps, not served here): what GoogleMap.addMarker returns.
 */
package com.google.android.gms.maps.model;

public final class Marker {
}
