/*
 * Map marker that also carries the SensiblePoint it shows and the MapDetailFragment that placed
 * it, and builds its tooltip as a CustomInfoWindow.
 */
package com.lanlarix.sentieriparlanti.common.utils.maps;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.SensiblePoint;
import com.lanlarix.sentieriparlanti.navigationdrawer.MapDetailFragment;

public class CustomMarker extends Marker {

    /**
     * Null until setSensiblePoint is called, because the constructor never sets it.
     */
    private SensiblePoint sensiblePoint;
    /**
     * Null until setCaller is called; getCaller returns it as stored.
     */
    private MapDetailFragment caller;

    public SensiblePoint getSensiblePoint() {
        return sensiblePoint;
    }

    public CustomMarker(MapView mapView, String title, String description, LatLng point) {
        super(mapView, title, description, point);
    }

    /**
     * Builds a new CustomInfoWindow on the given map view at each call.
     */
    protected CustomInfoWindow createTooltip(MapView mapView) {
        return new CustomInfoWindow(mapView);
    }

    public void setCaller(MapDetailFragment caller) {
        this.caller = caller;
    }

    public MapDetailFragment getCaller() {
        return this.caller;
    }

    public void setSensiblePoint(SensiblePoint aSensiblePoint) {
        this.sensiblePoint = aSensiblePoint;
    }

}
