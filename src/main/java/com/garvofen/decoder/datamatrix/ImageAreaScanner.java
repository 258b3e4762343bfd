/*
 * Adds a rectangular search window to the inherited image scanner. prepare resets the window to
 * the whole snapshot, so setSearchArea only takes effect when it is called after prepare for the
 * current image. Both insideSearchArea overloads then test points against that window.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ImageScanner;
import com.garvofen.decoder.common.geometry.Point;

/**
 * This is a class used for scanning images. You can specify a area
 * where you want to search.
 */
public class ImageAreaScanner extends ImageScanner {

    /**
     * The window bounds, which both insideSearchArea tests treat as exclusive.
     */
    private int leftUpX;
    private int leftUpY;
    private int rightBottomX;
    private int rightBottomY;

    @Override
    protected void prepare(CodeSnapshot pic) {
        super.prepare(pic);
        leftUpX = 0;
        leftUpY = 0;
        // With this full-image window, only x from 1 to width-1 and y from 1 to height-1 count as
        // inside.
        rightBottomX = width;
        rightBottomY = height;
    }

    /**
     * This method is used to set up the area for searching
     * @param Xl — Left X coordinate
     * @param Yu —Up Y coordinate
     * @param Xr — Right X coordinate
     * @param Yd — Down Y coordinate
     */
    protected void setSearchArea(int Xl, int Yu, int Xr, int Yd) {
        // No ordering check is made, so if Xl is not below Xr, or Yu not below Yd, no point is
        // inside.
        leftUpX = Xl;
        leftUpY = Yu;
        rightBottomX = Xr;
        rightBottomY = Yd;
    }

    /**
     * This method is used to specify if the inserted coordinates are inside the pre-defined area
     * @param Coordinate_X x Coordinate_X
     * @param Coordinate_Y y Coordinate_Y
     * @return true - if the point is inside the area.
     * false in other cases
     */
    protected boolean insideSearchArea(int Coordinate_X, int Coordinate_Y) {
        // The strict comparisons exclude the border: for the window 0,0,100,100 the point (0,50)
        // is outside and (1,50) is inside.
        return (Coordinate_X > leftUpX)
                && (Coordinate_X < rightBottomX)
                && (Coordinate_Y > leftUpY) && (Coordinate_Y < rightBottomY);
    }

    /**
     * This method is used to specify if the inserted coordinates are inside the pre-defined area
     * @param point a point with its coordinates
     * @return true - if the point is inside the area.
     * false in other cases
     */
    protected boolean insideSearchArea(Point point) {
        final int Coordinate_X = point.Coordinate_X;
        final int Coordinate_Y = point.Coordinate_Y;
        return (Coordinate_X > leftUpX)
                && (Coordinate_X < rightBottomX)
                && (Coordinate_Y > leftUpY) && (Coordinate_Y < rightBottomY);
    }
}
