package com.lanlarix.sentieriparlanti.util.location;

/*
 * A rectangle in projected map space, given by its origin and size.
 */

public class MKMapRect
{
    public MKMapPoint origin;
    public MKMapSize size;

    public MKMapRect(double x, double y, double width, double height)
    {
        origin = new MKMapPoint(x,y);
        size = new MKMapSize(width,height);
    }

}
