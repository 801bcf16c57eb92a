/*
 * A serializable latitude/longitude pair in degrees with a few helpers. Distance comes from
 * Android's Location.distanceBetween. Display strings follow the "coordinateSystem" preference.
 * The midpoint between two Mapbox LatLng points lies on the great circle through them.
 */
package com.lanlarix.sentieriparlanti.util.location;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.Serializable;

/*
 * A geographical coordinate: latitude and longitude in decimal degrees.
 */

public class CLLocationCoordinate2D implements Serializable
{
    /**
     * A fixed id keeps serialized instances readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;

    public CLLocationCoordinate2D()
    {
    }

    public CLLocationCoordinate2D(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // distance in meters
    public double distanceFromCoordinates(CLLocationCoordinate2D another)
    {
        // distanceBetween writes the distance in meters to results[0]; a one-element array
        // requests nothing else.
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, another.latitude, another.longitude, results);
        return results[0];
    }

    public String getLatitudeStr()
    {
        return coordinateStr(latitude);
    }

    public String getLongitudeStr()
    {
        return coordinateStr(longitude);
    }

    private String coordinateStr(double degrees)
    {
        String res;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext());
        // Anything other than exactly "decimal", including the default "dms" used when the
        // preference is unset, gives the degrees-minutes-seconds form.
        String coordSystem = prefs.getString("coordinateSystem", "dms");

        if (coordSystem.equals("decimal")) {
            // %f gives six decimals in the default locale: 45.5 becomes "45.500000", or
            // "45,500000" where the decimal sign is a comma.
            res = String.format("%f", degrees);
        } else {
            res = AppController.getInstance().degMinSec(degrees);
        }

        return res;
    }

    // the point halfway between two points along the great circle through them
    public static LatLng midPoint(LatLng first, LatLng second)
    {
        double lat1 = Math.toRadians(first.getLatitude());
        double lon1 = Math.toRadians(first.getLongitude());
        double lat2 = Math.toRadians(second.getLatitude());
        double dLon = Math.toRadians(second.getLongitude() - first.getLongitude());

        // bx and by place the second point in a frame turned to the first point's meridian. For
        // two points on the equator at longitudes 0 and 90, bx = 0 and by = 1, so lat3 = atan2(0,
        // √2) = 0 and lon3 = 0 + atan2(1, 1) = 45°.
        double bx = Math.cos(lat2) * Math.cos(dLon);
        double by = Math.cos(lat2) * Math.sin(dLon);
        double lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2),
                Math.sqrt((Math.cos(lat1) + bx) * (Math.cos(lat1) + bx) + by * by));
        double lon3 = lon1 + Math.atan2(by, Math.cos(lat1) + bx);

        return new LatLng(Math.toDegrees(lat3), Math.toDegrees(lon3));
    }
}
