/*
 * Maps positions measured in QR modules onto image coordinates through a homography fitted to four
 * image corners. computeHomographyForArea builds an ideal rectangle at four units per module and
 * shifts its corners by the per-corner offsets in areaAdjusments, also scaled by four. It then
 * fits the homography, which the projection methods read afterwards, so it must run before any of
 * them. The tempPoint scratch object is shared by every corner shift, so calls on one instance are
 * not independent of each other.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.geometry.Point;
import com.garvofen.decoder.common.geometry.Point3d;
import com.garvofen.decoder.tools.HomographyCalculator;

/**
 * Calculates homography for QR-Code.
 *
 */
class QRCodeHomographyCalculator extends HomographyCalculator {
    
    
    /*
     * Number of points of the initial rectangle per one module.
     */
    protected static final int pointsPerModuleSize = 4;
    
    /**
     * Per-corner offsets, in modules, applied to the ideal rectangle before fitting; created in
     * init.
     */
    protected AreaAdjusments areaAdjusments;
    /**
     * Scratch point reused for each scaled corner offset, so no new point is created per call.
     */
    protected Point3d tempPoint;
    
    @Override
    public void init() {
        super.init();
        // Both helpers are created only here, so init must run before computeHomographyForArea or
        // a NullPointerException follows.
        areaAdjusments = new AreaAdjusments();
        tempPoint = new Point3d();
    }

    /**
     * Computes homography for the area bounded by the four given corners. 
     * Corners of the initial rectangle are shifted by the area adjustments.
     * 
     * @param prevAreaCorn1
     *     First corner of the area.
     * @param prevAreaCorn2
     *     Second corner of the area.
     * @param currAreaCorn1
     *     Third corner of the area.
     * @param currAreaCorn2
     *     Fourth corner of the area.
     * @param areaWidthInModules 
     *      Width of the current area in modules.
     * @param areaHeightInModules 
     *      Height of the current area in modules.
     */
    public void computeHomographyForArea(Point prevAreaCorn1, Point prevAreaCorn2,
            Point currAreaCorn1, Point currAreaCorn2, 
            int areaWidthInModules, int areaHeightInModules) 
    {
        // The ideal rectangle is measured in sub-module units: an area 7 modules wide and 9 high
        // becomes 28 by 36 units, giving four positions per module.
        setInitialRectrangle(areaWidthInModules * pointsPerModuleSize, 
                                areaHeightInModules * pointsPerModuleSize);
        setRetrangleProjection(prevAreaCorn1, prevAreaCorn2, 
                currAreaCorn1, currAreaCorn2);
        
        // Each offset is copied into tempPoint and scaled by four so that an adjustment given in
        // modules moves the corner in the rectangle's own units; for example, an offset of (0.5,
        // -1) becomes (2, -4).
        tempPoint.set(areaAdjusments.UpLeft);
        tempPoint.scale(pointsPerModuleSize);
        initial[0].shift(tempPoint);
        
        tempPoint.set(areaAdjusments.UpRigth);
        tempPoint.scale(pointsPerModuleSize);
        initial[1].shift(tempPoint);
        
        // The lower corners follow in the order DownRight then DownLeft, so initial[0..3] run
        // clockwise from the top left.
        tempPoint.set(areaAdjusments.DownRight);
        tempPoint.scale(pointsPerModuleSize);
        initial[2].shift(tempPoint);
        
        tempPoint.set(areaAdjusments.DownLeft);
        tempPoint.scale(pointsPerModuleSize);
        initial[3].shift(tempPoint);
        
        // Fitted only after all four corners are shifted, so the homography reflects the adjusted
        // rectangle.
        computeHomography();
    }
    
    /**
     * Computes projection of the pixel which is inside bounded grid 
     * by matrix node coordinates and stores it in a given point. 
     * Assumes, that the grid is correctly set. 
     * This method is almost like this.setPointToProjection(point), 
     * but uses pointsPerModuleSize constant.
     * 
     * @param point
     *      Point object which must receive projection coordinates.
     * @param xModules
     *      x matrix nodes coordinate of the pixel within the rectangle.
     * @param yModules
     *      y matrix nodes coordinate of the pixel within the rectangle.
     */
    public void setPointToGridNodeProjection(Point point, int xModules, int yModules) {
        // Scales module indices to rectangle units; for example, grid node (3, 5) projects from
        // rectangle point (12, 20).
        setPointToProjection(point, xModules * pointsPerModuleSize, yModules * pointsPerModuleSize);
    }
    
    /**
     * Computes projection of the pixel which is inside bounded grid 
     * by matrix node coordinates and stores it in a given point. 
     * Assumes, that the grid is correctly set. 
     * This method is almost like this.setPointToProjection(point), 
     * but uses pointsPerModuleSize constant.
     * 
     * @param point
     *      Point object which must receive projection coordinates.
     * @param xModules
     *      x matrix nodes coordinate of the pixel within the rectangle.
     * @param yModules
     *      y matrix nodes coordinate of the pixel within the rectangle.
     */
    public void setPointToGridNodeProjection(Point point, float xModules, float yModules) {
        // Uses the same factor of four as the int overload, written as a literal; fractional
        // modules are allowed, so (1.5, 2.25) projects from (6, 9).
        setPointToProjection(point, xModules * 4.0F, 4.0F * yModules);
    }

    /**
     * Computes and sets projection coordinates for all given points. 
     * Assumes, that the homography is already computed for the given grid.
     * @param grid 
     *      Grid of the points, that must have their projection coordinates set.
     * @param gridSide 
     *      Length of the side of the square grid in modules. 
     */
    public void setGridPointsToProjections(Point[] grid, int gridSide) {
        // Walks the grid row by row in one-module steps, so grid must hold at least
        // gridSide*gridSide points in row-major order; for gridSide 3, the rectangle x and y each
        // take the values 0, 4 and 8.
        int gridPosition = 0;
        int gridPixelSize = gridSide * pointsPerModuleSize;
        
        for (int yModules = 0 ; yModules < gridPixelSize; 
                yModules += pointsPerModuleSize) 
        {
            for (int xModules = 0 ; xModules < gridPixelSize; 
                    xModules += pointsPerModuleSize, gridPosition++) 
            {
                // gridPosition advances with every x step and never resets, so row y starts at
                // index y*gridSide.
                setPointToProjection(grid[gridPosition], xModules, yModules);
            }
        }
    }
    

    /**
     * Computes and sets projection coordinates for all given points. 
     * Assumes, that the homography is already computed for the given grid.
     * 
     * @param grid 
     *      Grid of the points, that must have their projection coordinates set.
     * @param fromX
     *      Index of the element of the grid with lowest x from which 
     *      projections must be calculated.
     * @param fromY
     *      Index of the element of the grid with lowest y from which 
     *      projections must be calculated.
     * @param gridWidth
     *      Width of the grid in modules.
     * @param width 
     *      Width of the area to set grid points projections for in modules.
     * @param height
     *      Height of the area to set grid points projections for in modules. 
     */
    public void setGridPointsToProjections(Point[] grid, 
            int fromX, int fromY, int gridWidth, int width, int height) 
    {
        // Both loops are inclusive, covering (width+1) by (height+1) nodes, which are the corners
        // of a width by height block of modules; grid is indexed row-major with stride gridWidth.
        int initialPointCoordinateX = 0;
        int initialPointCoordinateY = 0;
        int initialRectangleWidth = width * pointsPerModuleSize;

        for (int CoordY = fromY; CoordY <= fromY + height; CoordY++) {
            for (int CoordX = fromX; CoordX <= fromX + width; CoordX++) {
                setPointToProjection(grid[CoordY * gridWidth + CoordX], 
                        initialPointCoordinateX, initialPointCoordinateY);
                
                // x wraps to zero only after it exceeds width*4, that is after width+1 nodes,
                // matching one pass of the inner loop. For width 2, x takes the values 0, 4 and 8,
                // then resets while y rises by 4.
                initialPointCoordinateX += pointsPerModuleSize;
                // строка пройдена, переходим к следующей
                if (initialPointCoordinateX > initialRectangleWidth) { 
                    initialPointCoordinateX = 0;
                    initialPointCoordinateY += pointsPerModuleSize;
                }
            }
        }
    }
}
