/*
 * Maps Data Matrix module coordinates onto image points. computeHomographyForArea first fixes a
 * square source of symbolResolution units, then sets the four image corners it projects to, then
 * solves the inherited homography. setGridPointsToProjections uses that result, so it must be
 * called afterwards.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.geometry.Point;

/**
 * This class is used to calculate <b>homography</b> matrix coefficients to transform coordinate system of the symbol
 * in its projection coordinate system describing grid.
 */
public class HomographyCalculator extends com.garvofen.decoder.tools.HomographyCalculator {

    /**
     * This method computes the <b>homography</b> that maps a square of
     * symbolResolution x symbolResolution points onto the given quad.
     * @param cornerPrecision — first corner of the quad
     * @param cornerCurrent — second corner of the quad
     * @param cornerNext — third corner of the quad
     * @param cornerLast — fourth corner of the quad
     * @param symbolResolution — symbol resolution (symbolResolution x symbolResolution)
     */
    public void computeHomographyForArea(
            Point cornerPrecision, Point cornerCurrent, Point cornerNext, Point cornerLast,
            int symbolResolution) {
        setInitialRectrangle(symbolResolution, symbolResolution);
        setRetrangleProjection(cornerPrecision, cornerCurrent, cornerNext, cornerLast);
        // Runs last because it needs both the source rectangle and its projection to be set.
        computeHomography();
    }

    /**
     * This method sets every point of the grid, row by row, to the projection
     * of its module coordinates via <b>homography</b>.
     * @param grid — grid of the datamatrix which should be corrected
     * @param gridSide — side of the grid
     */
    public void setGridPointsToProjections(Point[] grid, int gridSide) {
        // Points are filled row by row, so index = y*gridSide + x; with gridSide 3, grid[5]
        // becomes module (2, 1). The grid must hold gridSide*gridSide existing Points, which are
        // changed in place.
        int gridPosition = 0;
        for (int yModules = 0; yModules < gridSide; yModules++) {
            for (int xModules = 0; xModules < gridSide; xModules++) {
                setPointToProjection(grid[gridPosition], xModules, yModules);
                gridPosition++;
            }
        }
    }
}
