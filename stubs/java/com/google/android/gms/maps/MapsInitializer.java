/*
 * Stand-in for Google Maps' MapsInitializer (play-services-maps, not served here): there is nothing to initialize.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
