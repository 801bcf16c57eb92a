package com.lanlarix.sentieriparlanti.util.location;

/*
 * A width and height in projected map space.
 */

public class MKMapSize
{
    public double width;
    public double height;

    public MKMapSize(double width, double height)
    {
        this.width = width;
        this.height = height;
    }

}
