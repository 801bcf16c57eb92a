/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps, not served here): made by CameraUpdateFactory and
 * handed to GoogleMap, which renders nothing.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
