/*
 * Stand-in for Google Maps' MapView (play-services-maps, not served here). Google Maps is a renderer this project
 * does not rebuild: this view draws nothing. Written from MapDetailFragment's calls: inflation from a layout, the
 * lifecycle forwards (no-ops) and getMap(). AppController.mapsAvailable() tells whether a map can be shown.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /**
     * Never null here; the library's can be null.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
