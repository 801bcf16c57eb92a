/*
 * Turns an itinerary's map corners into a rectangle in Mercator space, whose whole world is
 * kWorldSize (2^28) points wide and high. It then answers whether a location lies inside that
 * rectangle and how far away it is. Containment compares projected points. For the distance, the
 * projected location is clamped onto the rectangle, that point is projected back to latitude and
 * longitude, and the two are measured with Location.distanceBetween. Without a map the region is
 * empty: includesLocation returns false and minDistanceFrom returns Double.MAX_VALUE.
 */
package com.lanlarix.sentieriparlanti.util.location;

import android.location.Location;

import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Maps;

/*
 * The area of an itinerary: the bounding box of its map, as a rectangle in projected (Mercator) map space.
 */

public class ItinerarySensibleRegion
{
    // width and height of the whole projected world in map points
    private static final double kWorldSize = 268435456.0;

    private String itineraryKey;
    private MKMapRect regionRect = null; // null when the itinerary has no map

    public ItinerarySensibleRegion(String itineraryKey, Maps itineraryMap)
    {
        this.itineraryKey = itineraryKey;
        if (itineraryMap != null) {
            MKMapPoint upperLeft = mapPointForCoordinate(itineraryMap.getUpperleftLat(), itineraryMap.getUpperleftLon());
            MKMapPoint lowerRight = mapPointForCoordinate(itineraryMap.getLowerrightLat(), itineraryMap.getLowerrightLon());
            // min and abs give a rectangle with a positive size whichever way the corners lie. In
            // this projection y grows southward, so the upper-left corner normally has the smaller
            // y.
            regionRect = new MKMapRect(Math.min(upperLeft.x, lowerRight.x), Math.min(upperLeft.y, lowerRight.y),
                    Math.abs(lowerRight.x - upperLeft.x), Math.abs(lowerRight.y - upperLeft.y));
        }
    }

    public String getItineraryKey()
    {
        return itineraryKey;
    }

    public boolean includesLocation(Location location)
    {
        if (regionRect == null || location == null) return false;

        MKMapPoint point = mapPointForCoordinate(location.getLatitude(), location.getLongitude());
        // The edges are inclusive, so a point on the border counts as inside.
        return point.x >= regionRect.origin.x && point.x <= regionRect.origin.x + regionRect.size.width
                && point.y >= regionRect.origin.y && point.y <= regionRect.origin.y + regionRect.size.height;
    }

    // distance in meters from the location to the nearest point of the region (0 inside it)
    public double minDistanceFrom(Location location)
    {
        if (regionRect == null || location == null) return Double.MAX_VALUE;

        MKMapPoint point = mapPointForCoordinate(location.getLatitude(), location.getLongitude());
        // Clamping each axis to the rectangle gives the rectangle's nearest point in map space.
        // For example, x = 100 against a rectangle spanning 200..300 becomes 200. A point already
        // inside stays where it is, so its distance comes out 0.
        MKMapPoint nearest = new MKMapPoint(
                Math.max(regionRect.origin.x, Math.min(point.x, regionRect.origin.x + regionRect.size.width)),
                Math.max(regionRect.origin.y, Math.min(point.y, regionRect.origin.y + regionRect.size.height)));

        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                latitudeForMapPoint(nearest), longitudeForMapPoint(nearest), results);
        return results[0];
    }

    private static MKMapPoint mapPointForCoordinate(double latitude, double longitude)
    {
        double sinLatitude = Math.sin(Math.toRadians(latitude));
        // Longitudes from -180 to 180 map linearly onto 0..kWorldSize; longitude 0 gives
        // kWorldSize / 2.
        double x = (longitude + 180.0) / 360.0 * kWorldSize;
        // y is 0 at the north edge and kWorldSize at the south edge. The equator gives sin = 0 and
        // log 1 = 0, so y = kWorldSize / 2. At ±90° the log is infinite.
        double y = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * kWorldSize;
        return new MKMapPoint(x, y);
    }

    private static double latitudeForMapPoint(MKMapPoint point)
    {
        // Reverses the y formula: y = kWorldSize / 2 gives atan(sinh 0) = 0°.
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * point.y / kWorldSize))));
    }

    private static double longitudeForMapPoint(MKMapPoint point)
    {
        // Reverses the x formula: x = 0 gives -180° and x = kWorldSize gives 180°.
        return point.x / kWorldSize * 360.0 - 180.0;
    }
}
