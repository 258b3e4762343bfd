/*
 * Stores the four corners of a quadrangle as eight separate integer fields and moves them in and
 * out of Point objects or raw coordinates. Corner order is exactly what the caller passes, since
 * nothing here sorts or checks it. The getters return one coordinate at a time.
 */
package com.garvofen.decoder.common.geometry;

public class Quadrangle{
    
    protected int p1x;
    protected int p1y;
    protected int p2x;
    protected int p2y;
    protected int p3x;
    protected int p3y;
    protected int p4x;
    protected int p4y;

    
    public Quadrangle(){}
    
    /**
     * Copies all eight coordinates, so later changes to source do not affect the new quadrangle.
     */
    public Quadrangle( Quadrangle source )
    {
        this.p1x = source.p1x;
        this.p1y = source.p1y;
        this.p2x = source.p2x;
        this.p2y = source.p2y;
        this.p3x = source.p3x;
        this.p3y = source.p3y;
        this.p4x = source.p4x;
        this.p4y = source.p4y;
    }

    public void setCorners(int p1x, int p1y,int p2x, int p2y,int p3x, int p3y,int p4x, int p4y)
    {
        this.p1x = p1x;
        this.p1y = p1y;
        this.p2x = p2x;
        this.p2y = p2y;
        this.p3x = p3x;
        this.p3y = p3y;
        this.p4x = p4x;
        this.p4y = p4y;
    }
    
    /**
     * Reads each Point's coordinates at call time; later changes to those points are not reflected
     * here.
     */
    public void setCorners(Point p1,Point p2,Point p3,Point p4)
    {
        this.p1x = p1.Coordinate_X;
        this.p1y = p1.Coordinate_Y;
        this.p2x = p2.Coordinate_X;
        this.p2y = p2.Coordinate_Y;
        this.p3x = p3.Coordinate_X;
        this.p3y = p3.Coordinate_Y;
        this.p4x = p4.Coordinate_X;
        this.p4y = p4.Coordinate_Y;
    }
    
    /**
     * The inverse of setCorners(Point...): it writes the stored corners into caller-supplied Point
     * objects instead of allocating new ones, so all four must be non-null.
     */
    public void setPointsToCorners(Point point1,Point point2,Point point3,Point point4)
    {
        point1.Coordinate_X = this.p1x;
        point1.Coordinate_Y = this.p1y;
        point2.Coordinate_X = this.p2x;
        point2.Coordinate_Y = this.p2y;
        point3.Coordinate_X = this.p3x;
        point3.Coordinate_Y = this.p3y;
        point4.Coordinate_X = this.p4x;
        point4.Coordinate_Y = this.p4y;
    }
    
    /**
     * Corners are numbered 1 to 4 in the order they were passed to setCorners or copied from
     * another quadrangle.
     */
    public int getPoint1X()
    {
        return p1x;
    }
    
    public int getPoint1Y()
    {
        return p1y;
    }
    
    public int getPoint2X()
    {
        return p2x;
    }
    
    public int getPoint2Y()
    {
        return p2y;
    }
    
    public int getPoint3X()
    {
        return p3x;
    }
    
    public int getPoint3Y()
    {
        return p3y;
    }
    
    public int getPoint4X()
    {
        return p4x;
    }
    
    public int getPoint4Y()
    {
        return p4y;
    }    
}
