package com.lanlarix.sentieriparlanti.util.location;

/*
 * A point in projected map space.
 */

public class MKMapPoint
{
    public double x;
    public double y;

    public MKMapPoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }
}
