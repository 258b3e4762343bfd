/*
 * Holds a mutable integer 2D point whose public coordinates other geometry classes read and write
 * directly, and measures the straight-line distance between two points.
 */
package com.garvofen.decoder.common.geometry;

public class Point{
    public int Coordinate_X;
    public int Coordinate_Y;
    
    public int getCoordX()
    {
        return Coordinate_X;
    }
    
    public int getCoordY()
    {
        return Coordinate_Y;
    }
    
    public void setTo(Point point)
    {
        Coordinate_X=point.Coordinate_X;
        Coordinate_Y=point.Coordinate_Y;
    }
    
    public void set(int x, int y)
    {
        Coordinate_X=x;
        Coordinate_Y=y;
    }
    
    /**
     * Returns the Euclidean distance computed from the coordinate differences. For example, (0,0)
     * to (3,4) gives sqrt(9+16) = 5.0. The squares are summed in int before the square root is
     * taken.
     */
    public float getDistatanceTo(Point destination)
    {
        int Katet1 = Coordinate_X-destination.Coordinate_X;
        int Katet2 = Coordinate_Y-destination.Coordinate_Y;
         
        float ResultSize = (float)Math.sqrt(Katet1*Katet1 + Katet2*Katet2);
        return ResultSize;
    }
    
    
}
