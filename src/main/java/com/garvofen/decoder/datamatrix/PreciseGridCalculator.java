/*
 * Turns a candidate quadrangle into image positions for every corner of the module grid. init
 * allocates the homography calculator and a reusable point array sized for the largest matrix.
 * setUp takes the corners and module count from a MatrixSearchResult, and calsPreciseGrid computes
 * the homography and fills the points. getPreciseGrid returns those points, and
 * gridPointsBelongsToArea checks them against the image bounds. The calls must follow that order,
 * and every calculation overwrites the same array.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.geometry.FlexiblePoint;
import com.garvofen.decoder.common.geometry.Point;

/**
 * This class combines reference area, entered in its setUp method
 * and number of data cells to build and return grid of data cells centers.
 */
public class PreciseGridCalculator implements VersionLimitations
{
	protected Point p1;
	protected Point p2;
	protected Point p3;
	protected Point p4;	
	
	protected HomographyCalculator homographyCalculator;
	
	protected Point[] pFinalGrid;
	
	protected int DataMatrixSize;
	
    /***************************************************************************
	 * Initialize working objects and arrays of homography calculator and results of homography calculations.
	 */
	public void init()
	{
		p1 = new Point();
		p2 = new Point();
		p3 = new Point();
		p4 = new Point();
		
		homographyCalculator = new HomographyCalculator();
		homographyCalculator.init();
		
		// prepare the array for grid points projected by the homography
		pFinalGrid = new Point[(MAX_MATRIX_SIZE+1) * (MAX_MATRIX_SIZE+1)]; 
		
		// Points are created once here and later overwritten in place, so a caller holding the
		// array sees new values after each calculation.
		for (int i = 0; i < pFinalGrid.length; i++)
		{
			pFinalGrid[i] = new Point();
		}	
	}

	
	/***************************************************************************
	 * Sets reference area (matrix borders/search result)
	 * @param referenceArea search result providing corners and modules count
	 */
	protected void setUp(MatrixSearchResult referenceArea)
	{
		referenceArea.setPointsToCorners(p1, p2, p3, p4);
		// DataMatrixSize counts modules per side; the grid has one more point per side.
		DataMatrixSize = referenceArea.getModulesCount();
	}
	
	/**
	 * Calculate grid of data cells coordinates.
	 * In the case of squared datamatrix recalcutates quadrangle into proper square.
	 */
	protected void calsPreciseGrid()
	{
		// The corners are passed to the homography in the order p1, p4, p3, p2.
		homographyCalculator.computeHomographyForArea(p1, p4, p3, p2, DataMatrixSize);		
		
		homographyCalculator.setGridPointsToProjections(
				pFinalGrid, DataMatrixSize + 1);
	}

	/**
	 * Get result of processing squared area to the square corrected grid. 
	 * @return array with coordinates of points (it's a constantly allocated array, 
	 * reused by every call of calsPreciseGrid)
	 */
	protected Point[] getPreciseGrid()
	{
		return pFinalGrid;
	}
	
	/**
	 * Performs test if all grid points belong between specified borders. 
	 * @return true if area belongs between specified borders.
	 * @param width width of box to test (pixels)
	 * @param height height of box to test (pixels)
	 */
	protected boolean gridPointsBelongsToArea(int width, int height)
	{	
		// An n-module side has n + 1 grid lines, so for 12 modules 13 * 13 = 169 points are
		// checked, and the rest of the array is ignored.
		int gridPointsCount = DataMatrixSize + 1;
		gridPointsCount *= gridPointsCount;		
		
		return FlexiblePoint.areInside(
				pFinalGrid, gridPointsCount, 
				width, height);
	}
}
