/*
 * Computes the image position of every module corner of the symbol into pFinalGrid, DataMatrixSize
 * + 1 points per side. It splits the symbol into quadrilaterals whose corners are known image
 * points and projects each area's grid through a homography. init must run first, since it
 * allocates the buffers every later call reuses. calcFirstVersionPreciseGrid covers the symbol
 * with three areas built only from the finder corners and RightDownPoint_CornerP4. calcPreciseGrid
 * fills AlignmentPointsGrid with finder corners and found alignment patterns, may move the
 * bottom-right corner, adds edge crossings, then walks the anchors area by area;
 * preciseGridPointsValid checks the result against the image bounds.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.geometry.FlexiblePoint;
import com.garvofen.decoder.tools.TPoint;

abstract class PreciseGridCalculator extends AligmentPatternsSearcher
{
	/**
	 * Shared by every step: each computeHomographyForArea call replaces the mapping used by the
	 * next setGridPointsToProjections or setPointToGridNodeProjection call, and its areaAdjusments
	 * are set per corner before each area.
	 */
	protected QRCodeHomographyCalculator homography;
	/**
	 * Anchor points in a flattened ArraySize by ArraySize grid, indexed row * ArraySize + column,
	 * where ArraySize is APSize + 2. PointType is 0 empty, 1 finder, 2 alignment pattern, 3 edge
	 * crossing, 4 substituted point in column 1. DistanceWidth and DistanceHeight hold the module
	 * gaps to the previous anchor on the left and above.
	 */
	protected AligmentGridPoint[] AlignmentPointsGrid;
	/**
	 * Output points with a row stride of DataMatrixSize + 1; only the first (DataMatrixSize + 1)
	 * squared entries belong to the current symbol.
	 */
	protected TPoint[] pFinalGrid;
	/**
	 * Scratch point reused by adjustFourthPoint for the extrapolated corner.
	 */
	protected TPoint ForthPointCaluculationVariable;
	
	@Override
	public void init()
	{
		super.init();
		// One more grid line than modules per side, squared, so the largest symbol fits and no
		// later call has to allocate.
		int max = VersionLimitations.MAX_MODULES_PER_SIDE + 1;
		max *= max;
		pFinalGrid = new TPoint[max];
		for(int i=0; i<pFinalGrid.length; i++) pFinalGrid[i] = new TPoint();
		AlignmentPointsGrid = new AligmentGridPoint[VersionLimitations.MAX_ALIGMENT_GRID_POINTS];
		for(int i=0; i<AlignmentPointsGrid.length; i++) AlignmentPointsGrid[i] = new AligmentGridPoint();
		ForthPointCaluculationVariable = new TPoint();
		homography = new QRCodeHomographyCalculator();
		homography.init();
	}
	
	public void calcFirstVersionPreciseGrid()
	{
		// N modules per side have N + 1 corner lines, so 21 modules give a stride of 22.
		int gridSide = DataMatrixSize + 1;

		TPoint pPointLU = main.corners[1][2], pPointRU = main.corners[2][2], pPointRD = main.corners[3][2], pPointLD = main.corners[0][2];
		TPoint pPointRU_2 = right.corners[2][2], pPointRD_2 = right.corners[3][2];
		TPoint pPointRD_3 = down.corners[3][2], pPointLD_3 = down.corners[0][2];

		// Clears per-corner adjustments left over from earlier areas, so all three areas use plain
		// corners.
		homography.areaAdjusments.reset();
		// Left strip, 7 modules wide and full height, from the top edge of the main finder to the
		// bottom edge of the lower finder.
		homography.computeHomographyForArea(pPointLU, pPointRU, pPointRD_3, pPointLD_3, 7, DataMatrixSize);
		homography.setGridPointsToProjections(pFinalGrid, 0, 0, gridSide, 7, DataMatrixSize);
		// Top strip, full width and 7 modules high, across the main and right finders; in the
		// top-left 7 by 7 block these projections overwrite those of the left strip.
		homography.computeHomographyForArea(pPointLU, pPointRU_2, pPointRD_2, pPointLD, DataMatrixSize, 7);
		homography.setGridPointsToProjections(pFinalGrid, 0, 0, gridSide, DataMatrixSize, 7);
		int gridSizeWithoutPatterns = DataMatrixSize - 7;
		// Remaining square from the main finder's inner corner at module (7, 7) to
		// RightDownPoint_CornerP4; for 21 modules it spans 14 by 14 and writes rows and columns 7
		// to 21.
		homography.computeHomographyForArea(pPointRD, pPointRD_2, RightDownPoint_CornerP4, pPointRD_3, gridSizeWithoutPatterns, gridSizeWithoutPatterns);
		homography.setGridPointsToProjections(pFinalGrid, 7, 7, gridSide, gridSizeWithoutPatterns, gridSizeWithoutPatterns);
	}
	
	protected void fillAlignmentGrid()
	{
		TAlignmentPattern pAPCurrent;
		// Borrowed from the pool and returned at the end; it holds the virtual coordinates of the
		// previous pattern in the row and of the previous row.
		TPoint PreviousPoint = pointsFactory.getPoint();
		int ArraySize, NumberOfRow, NumberOfColumn, LengthX, LengthY = 6, TempI = 0;

		byte FinderPatternMarker = 1;
		byte AlignmentPatternMarker = 2;
		byte EmptyPointMarker = 0;
		// Alignment patterns occupy rows and columns 1 to APSize; the extra outer row and column
		// hold the outer finder edges.
		ArraySize = APSize + 2;

		/*=== Set finder point on the margins ===*/
		TPoint pPointLU = main.corners[1][2];
		// Main finder corners go to cells (0,0), (0,1), (1,1) and (1,0). The right finder uses the
		// last two columns of rows 0 and 1, and the lower finder the first two columns of the last
		// two rows. The inner corners (1,1), (1, ArraySize-2) and (ArraySize-2, 1) sit exactly on
		// the three pattern cells the loop below skips.
		AlignmentPointsGrid[0].setTo(pPointLU);
		AlignmentPointsGrid[0].PointType = FinderPatternMarker;
		TPoint pPointRU = main.corners[2][2];
		AlignmentPointsGrid[1].setTo(pPointRU);
		AlignmentPointsGrid[1].PointType = FinderPatternMarker;
		TPoint pPointRD = main.corners[3][2];
		AlignmentPointsGrid[ArraySize + 1].setTo(pPointRD);
		AlignmentPointsGrid[ArraySize + 1].PointType = FinderPatternMarker;
		TPoint pPointLD = main.corners[0][2];
		AlignmentPointsGrid[ArraySize].setTo(pPointLD);
		AlignmentPointsGrid[ArraySize].PointType = FinderPatternMarker;
		TPoint pPointLU_2 = right.corners[1][2];
		AlignmentPointsGrid[ArraySize - 2].setTo(pPointLU_2);
		AlignmentPointsGrid[ArraySize - 2].PointType = FinderPatternMarker;
		TPoint pPointRU_2 = right.corners[2][2];
		AlignmentPointsGrid[ArraySize - 1].setTo(pPointRU_2);
		AlignmentPointsGrid[ArraySize - 1].PointType = FinderPatternMarker;
		TPoint pPointRD_2 = right.corners[3][2];
		AlignmentPointsGrid[ArraySize * 2 - 1].setTo(pPointRD_2);
		AlignmentPointsGrid[ArraySize * 2 - 1].PointType = FinderPatternMarker;
		// The right finder's outer corner lies 7 modules from its neighbours on the left and
		// above.
		AlignmentPointsGrid[ArraySize * 2 - 1].DistanceHeight = 7;
		AlignmentPointsGrid[ArraySize * 2 - 1].DistanceWidth = 7;
		TPoint pPointLD_2 = right.corners[0][2];
		AlignmentPointsGrid[ArraySize * 2 - 2].setTo(pPointLD_2);
		AlignmentPointsGrid[ArraySize * 2 - 2].PointType = FinderPatternMarker;
		TPoint pPointLU_3 = down.corners[1][2];
		AlignmentPointsGrid[(ArraySize - 2) * ArraySize].setTo(pPointLU_3);
		AlignmentPointsGrid[(ArraySize - 2) * ArraySize].PointType = FinderPatternMarker;
		TPoint pPointRU_3 = down.corners[2][2];
		AlignmentPointsGrid[(ArraySize - 2) * ArraySize + 1].setTo(pPointRU_3);
		AlignmentPointsGrid[(ArraySize - 2) * ArraySize + 1].PointType = FinderPatternMarker;
		TPoint pPointRD_3 = down.corners[3][2];
		AlignmentPointsGrid[(ArraySize - 1) * ArraySize + 1].setTo(pPointRD_3);
		AlignmentPointsGrid[(ArraySize - 1) * ArraySize + 1].PointType = FinderPatternMarker;
		AlignmentPointsGrid[(ArraySize - 1) * ArraySize + 1].DistanceHeight = 7;
		AlignmentPointsGrid[(ArraySize - 1) * ArraySize + 1].DistanceWidth = 7;
		TPoint pPointLD_3 = down.corners[0][2];
		AlignmentPointsGrid[(ArraySize - 1) * ArraySize].setTo(pPointLD_3);
		AlignmentPointsGrid[(ArraySize - 1) * ArraySize].PointType = FinderPatternMarker;

		/*=== Set alignment points & Fill grid ===*/
		PreviousPoint.Coordinate_Y = -1;

		// Both previous coordinates start at -1, so the first gap equals the coordinate itself: a
		// first coordinate of 6 gives 6 - (-1) - 1 = 6.
		for (NumberOfRow = 0; NumberOfRow < APSize; NumberOfRow++)
		for (NumberOfColumn = 0; NumberOfColumn < APSize; NumberOfColumn++, TempI++)
		{
			if (NumberOfColumn == 0)
				PreviousPoint.Coordinate_X = -1;
			pAPCurrent = APList[TempI];
			// Gap in modules between this pattern and the previous one in the row, counting
			// neither of them: coordinates 6 and 22 give 22 - 6 - 1 = 15. LengthY is measured only
			// at column 0 and reused for the whole row.
			LengthX = pAPCurrent.APCoordVirtual.Coordinate_X - PreviousPoint.Coordinate_X - 1;
			PreviousPoint.Coordinate_X = pAPCurrent.APCoordVirtual.Coordinate_X;
			if (NumberOfColumn == 0)
			{
				LengthY = pAPCurrent.APCoordVirtual.Coordinate_Y - PreviousPoint.Coordinate_Y - 1;
				PreviousPoint.Coordinate_Y = pAPCurrent.APCoordVirtual.Coordinate_Y;
			}

			AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize + NumberOfColumn + 1].DistanceHeight = LengthY;
			AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize + NumberOfColumn + 1].DistanceWidth = LengthX;

			// At the last pattern of a row this also sets the gaps of the right edge cell. In the
			// first row that cell is the right finder's outer corner, so it gets 7 by 7; other
			// rows get the row's height and a width of 6.
			if (NumberOfColumn == APSize - 1)
			{
				if (NumberOfRow == 0)
				{
					AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize + NumberOfColumn + 2].DistanceHeight = 7;
					AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize + NumberOfColumn + 2].DistanceWidth = 7;
				}
				else
				{
					AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize + NumberOfColumn + 2].DistanceHeight = LengthY;
					AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize + NumberOfColumn + 2].DistanceWidth = 6;
				}
			}

			// The last pattern row likewise sets the bottom edge cells. The cell under column 0 is
			// the lower finder's outer corner and gets 7 by 7; the others get height 6 and the
			// column's width.
			if (NumberOfRow == APSize - 1)
			{
				if (NumberOfColumn == 0)
				{
					AlignmentPointsGrid[(NumberOfRow + 2) * ArraySize + NumberOfColumn + 1].DistanceHeight = 7;
					AlignmentPointsGrid[(NumberOfRow + 2) * ArraySize + NumberOfColumn + 1].DistanceWidth = 7;
				}
				else
				{
					AlignmentPointsGrid[(NumberOfRow + 2) * ArraySize + NumberOfColumn + 1].DistanceHeight = 6;
					AlignmentPointsGrid[(NumberOfRow + 2) * ArraySize + NumberOfColumn + 1].DistanceWidth = LengthX;
				}
			}

			// The main finder's inner corner is 7 modules from the symbol's top-left corner in
			// both directions.
			if (NumberOfRow == 0 && NumberOfColumn == 0)
			{
				AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize + NumberOfColumn + 1].DistanceHeight = 7;
				AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize + NumberOfColumn + 1].DistanceWidth = 7;
			}
			else
				if (!(NumberOfRow == 0 && NumberOfColumn == APSize - 1) && !(NumberOfRow == APSize - 1 && NumberOfColumn == 0))
				{
					if (pAPCurrent.found)
					{
						AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize + NumberOfColumn + 1].setTo(pAPCurrent.APCoord);
						AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize + NumberOfColumn + 1].PointType = AlignmentPatternMarker;
					}
					else
					{
						AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize + NumberOfColumn + 1].PointType = EmptyPointMarker;
					}
					// Clears the mark that adjustGridAreas sets on covered empty cells, so marks
					// from an earlier call cannot block its search.
					AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize + NumberOfColumn + 1].LookedRight = false;
				}
		}

		/*=== Set fourth finder pattern point ===*/
		AlignmentPointsGrid[ArraySize * ArraySize - 1].DistanceHeight = 6;
		// The bottom-right cell holds RightDownPoint_CornerP4, treated as a finder point, 6
		// modules past the last pattern row and column.
		AlignmentPointsGrid[ArraySize * ArraySize - 1].DistanceWidth = 6;
		AlignmentPointsGrid[ArraySize * ArraySize - 1].setTo(RightDownPoint_CornerP4);
		AlignmentPointsGrid[ArraySize * ArraySize - 1].PointType = FinderPatternMarker;

		// PreviousPoint must go back to the pool on every call.
		pointsFactory.freePoint(PreviousPoint);
	}
	
	protected void calcPreciseGrid()
	{
		// The anchors must be filled first, because the corner check and both later steps read
		// them.
		fillAlignmentGrid();
		int ArraySize = APSize + 2;
		// Cell (ArraySize-2, ArraySize-2) is the last alignment pattern, and the bottom-right
		// corner is re-estimated only when that pattern was found. This runs before
		// FindIntersectionPoints because the right and bottom edge lines end at that corner.
		if (AlignmentPointsGrid[(ArraySize - 1) * ArraySize - 2].PointType != 0)
			adjustFourthPoint();
		FindIntersectionPoints();
		adjustGridAreas();
	}
	
	/**
	 * Builds areas row by row. From the current bottom-left anchor it walks right to the next
	 * non-empty cell (bottom-right), then up that column to a non-empty cell (top-right), then
	 * checks the cell CountX columns to the left in that upper row (top-left). m and n add up the
	 * module widths and heights spanned. Each area's right edge becomes the next area's left edge,
	 * and its m by n grid is projected into pFinalGrid at offset (TempCoordX, TempCoordY - n).
	 */
	protected void adjustGridAreas()
	{
		int m, n, NumberOfRow, NumberOfColumn;
		int TempCoordX = 0, CoordY, TempCoordY, CountX;
		int TempNumberRow = 0;
		TPoint cornprec = null, corncur = null, cornnext = null, cornlast;
		byte PointType;
		boolean ForthPointFound, ThirdPointFound, SecondPointFound, GoOut;
		int ArraySize = APSize + 2;

		NumberOfRow = 1;
		NumberOfColumn = 0;

		AreaAdjusments areaAdjusments = homography.areaAdjusments;

		while (NumberOfRow < ArraySize)
		{
			m = 0;
			n = 0;

			if (NumberOfColumn == 0)
			{
				// At the start of a row, skips empty cells to reach the first bottom-left anchor.
				while ((AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn].PointType == 0) && (NumberOfColumn < ArraySize))
				{
					NumberOfColumn++;
				}
			}

			// A row with no usable anchor produces no area.
			if (NumberOfColumn >= ArraySize)
			{
				NumberOfRow++;
				NumberOfColumn = 0;
				TempCoordX = 0;
				continue;
			}

			cornlast = AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn];
			PointType = AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn].PointType;
			// Corner slot 0 is the bottom-left corner; slots 3, 2 and 1 below are bottom-right,
			// top-right and top-left, matching the argument order of computeHomographyForArea.
			areaAdjusments.setAdjusmentFor(PointType, 0, NumberOfRow, NumberOfColumn, ArraySize);

			ForthPointFound = false;
			ThirdPointFound = false;
			SecondPointFound = false;
			GoOut = false;
			CountX = 0;

			while (!ForthPointFound)
			{
				while (!ThirdPointFound)
				{
					if (!SecondPointFound)
					{
						CountX++;
						NumberOfColumn++;
						// Each skipped empty cell adds its width plus one for its own column:
						// passing one cell of width 15 before an anchor of width 15 gives m = 15 +
						// 1 + 15 = 31.
						while (NumberOfColumn < ArraySize && (AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn].PointType == 0))
						{
							m += AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn].DistanceWidth + 1;
							NumberOfColumn++;
							CountX++;
						}
						// Reaching the end of the row without a second anchor ends the row.
						if (NumberOfColumn >= ArraySize)
							break;
						m += AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn].DistanceWidth;
						n = AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn].DistanceHeight;
						cornnext = AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn];
						areaAdjusments.setAdjusmentFor(AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn].PointType, 3, NumberOfRow, NumberOfColumn, ArraySize);

						// The upward search starts in the row above.
						TempNumberRow = NumberOfRow - 1;
					}
					else
					{
						// Climbs past a top-right candidate whose top-left partner was empty,
						// adding that candidate's height plus one.
						n += AlignmentPointsGrid[TempNumberRow * ArraySize + NumberOfColumn].DistanceHeight + 1;
						TempNumberRow--;
					}
					while (TempNumberRow >= 0 && (AlignmentPointsGrid[TempNumberRow * ArraySize + NumberOfColumn].PointType == 0))
					{
						// An empty cell already marked LookedRight lies on the bottom edge of an
						// earlier area. Stopping here keeps the areas from overlapping: the search
						// instead shifts one column right, and m gains one for the column being
						// passed.
						if (AlignmentPointsGrid[TempNumberRow * ArraySize + NumberOfColumn].LookedRight)
						{
							GoOut = true;
							break;
						}
						n += AlignmentPointsGrid[TempNumberRow * ArraySize + NumberOfColumn].DistanceHeight + 1;
						TempNumberRow--;
					}
					if (TempNumberRow >= 0 && !GoOut)
					{
						SecondPointFound = true;
						ThirdPointFound = true;
					}
					else
					{
						GoOut = false;
						SecondPointFound = false;
						m += 1;
					}
				}
				if (NumberOfColumn >= ArraySize)
					break;

				corncur = AlignmentPointsGrid[TempNumberRow * ArraySize + NumberOfColumn];
				areaAdjusments.setAdjusmentFor(AlignmentPointsGrid[TempNumberRow * ArraySize + NumberOfColumn].PointType, 2, TempNumberRow, NumberOfColumn, ArraySize);
				int TempNumberColumn = NumberOfColumn;
				// The top-left candidate sits in the bottom-left anchor's column, CountX columns
				// back.
				TempNumberColumn -= CountX;
				if (TempNumberColumn >= 0 && (AlignmentPointsGrid[TempNumberRow * ArraySize + TempNumberColumn].PointType != 0))
				{
					ForthPointFound = true;
					cornprec = AlignmentPointsGrid[TempNumberRow * ArraySize + TempNumberColumn];
					areaAdjusments.setAdjusmentFor(AlignmentPointsGrid[TempNumberRow * ArraySize + TempNumberColumn].PointType, 1, TempNumberRow, TempNumberColumn, ArraySize);
					continue;
				}

				// Otherwise the search keeps climbing the same column for a higher top-right
				// corner.
				ThirdPointFound = false;
			}
			if (NumberOfColumn >= ArraySize)
			{
				NumberOfRow++;
				NumberOfColumn = 0;
				TempCoordX = 0;
				continue;
			}

			homography.computeHomographyForArea(cornprec, corncur, cornnext, cornlast, m, n);

			// Marks the empty cells along this area's bottom edge, so rows below stop their upward
			// search there.
			for (int TempNumberColumn = NumberOfColumn; TempNumberColumn >= NumberOfColumn - CountX; TempNumberColumn--)
			{
				if (AlignmentPointsGrid[NumberOfRow * ArraySize + TempNumberColumn].PointType == 0)
					AlignmentPointsGrid[NumberOfRow * ArraySize + TempNumberColumn].LookedRight = true;
			}
			// Sums the heights of the cells from this row up to row 1 to find the module row of
			// the area's bottom edge. Non-finder cells above the current row add one for their own
			// row, except when the area ends in row 1. The right finder's inner corner in row 1
			// also adds one.
			TempCoordY = 0;
			CoordY = NumberOfRow;
			while (CoordY > 0)
			{
				TempCoordY = TempCoordY + AlignmentPointsGrid[CoordY * ArraySize + NumberOfColumn].DistanceHeight;
				if (AlignmentPointsGrid[CoordY * ArraySize + NumberOfColumn].PointType != 1 && CoordY != NumberOfRow && NumberOfRow != 1)
					TempCoordY = TempCoordY + 1;
				else
					if ((AlignmentPointsGrid[CoordY * ArraySize + NumberOfColumn].PointType == 1) && (NumberOfColumn == ArraySize - 2) && (CoordY == 1) && (CoordY != NumberOfRow))
						TempCoordY = TempCoordY + 1;
				CoordY--;
			}
			homography.setGridPointsToProjections(pFinalGrid, TempCoordX, TempCoordY - n, DataMatrixSize + 1, m, n);
			// After the three areas that end at inner finder corners, the next area starts m
			// modules further right; after any other area it starts m + 1 further, past the
			// anchor's own column.
			if ((NumberOfColumn == 1 && NumberOfRow == 1) || (NumberOfColumn == ArraySize - 2 && NumberOfRow == 1) || (NumberOfColumn == 1 && NumberOfRow == ArraySize - 1))
				TempCoordX = TempCoordX + m;
			else
				TempCoordX = TempCoordX + m + 1;
			// An area ending in the last column closes the row.
			if (NumberOfColumn == ArraySize - 1)
			{
				NumberOfRow++;
				NumberOfColumn = 0;
				TempCoordX = 0;
			}
		}
	}
	
	/**
	 * Every one of the (DataMatrixSize+1) squared points must lie within the image width and
	 * height.
	 */
	protected boolean preciseGridPointsValid()
	{
		int gridPointsCount = DataMatrixSize + 1;
		gridPointsCount *= gridPointsCount;
		return FlexiblePoint.areInside(pFinalGrid, gridPointsCount, width, height);
	}
	
	/**
	 * Re-estimates the bottom-right cell by extrapolation. The area runs from the main finder's
	 * outer top-left corner to the last found alignment pattern, DataMatrixSize - 7 modules per
	 * side. Grid node (DataMatrixSize + 0.025, DataMatrixSize + 0.025) lies beyond that square:
	 * for 25 modules the area is 18 by 18 and the node is 25.025.
	 */
	protected void adjustFourthPoint()
	{
		int ArraySize = APSize + 2;
		int m = DataMatrixSize - 7;
		int n = m;
		TPoint cornprec = AlignmentPointsGrid[0]; 
		TPoint corncur = AlignmentPointsGrid[ArraySize - 2]; 
		TPoint cornnext = AlignmentPointsGrid[(ArraySize - 1) * ArraySize - 2];
		TPoint cornlast = AlignmentPointsGrid[(ArraySize - 2) * ArraySize];
		homography.areaAdjusments.reset();
		homography.areaAdjusments.DownRight.set(0.5f, 0.5f, 0f);
		homography.computeHomographyForArea(cornprec, corncur, cornnext, cornlast, m, n);
		// A, B and C define the line through the main finder's inner corner and the last alignment
		// pattern. A*x + B*y + C is zero on that line and grows, unscaled, with the distance from
		// it.
		int A = AlignmentPointsGrid[(ArraySize - 1) * ArraySize - 2].Coordinate_Y - AlignmentPointsGrid[ArraySize + 1].Coordinate_Y;
		int B = -(AlignmentPointsGrid[(ArraySize - 1) * ArraySize - 2].Coordinate_X - AlignmentPointsGrid[ArraySize + 1].Coordinate_X);
		int C = -A * AlignmentPointsGrid[ArraySize + 1].Coordinate_X - AlignmentPointsGrid[ArraySize + 1].Coordinate_Y * B;
		homography.setPointToGridNodeProjection(ForthPointCaluculationVariable, DataMatrixSize + 0.025f, DataMatrixSize + 0.025f);
		int x = ForthPointCaluculationVariable.Coordinate_X;
		int y = ForthPointCaluculationVariable.Coordinate_Y;
		int Distance1 = A * x + B * y + C;
		int Distance2 = AlignmentPointsGrid[ArraySize * ArraySize - 1].Coordinate_X * A + AlignmentPointsGrid[ArraySize * ArraySize - 1].Coordinate_Y * B + C;
		// The projected point replaces the corner only if it lies at least one pixel inside the
		// image border and is no farther from that line than the current corner.
		if (x >= 1 && y >= 1 && x <= width - 2 && y <= height - 2 && Math.abs(Distance1) <= Math.abs(Distance2))
			AlignmentPointsGrid[ArraySize * ArraySize - 1].set(x, y);
	}
	
	/**
	 * Each inner row and column with at least two non-empty cells yields a line through its first
	 * and last cell. That line is crossed with the symbol's edge lines, and the crossings are
	 * stored in the outer cells, giving adjustGridAreas anchors along every edge.
	 */
	protected void FindIntersectionPoints()
	{
		int NumberOfPointsInRow, ArraySize, NumberOfRow, NumberOfColumn;
		byte EmptyPointMarker = 0;
		byte CrossPointMarker = 3;
		TPoint StartPoint = null;
		TPoint EndPoint = null;

		TPoint TempPoint = pointsFactory.getPoint();
		ArraySize = APSize + 2;

		/*=== Add points on the line through two points on horizontals - leftmost and rightmost ===*/
		NumberOfRow = 2;
		// Rows 2 to ArraySize-2 only, since the edge cells of row 1 are finder corners.
		while (NumberOfRow < ArraySize - 1)
		{
			NumberOfPointsInRow = 0;
			for (NumberOfColumn = 1; NumberOfColumn < ArraySize - 1; NumberOfColumn++)
			{
				// StartPoint becomes the first non-empty cell in columns 1 to ArraySize-2, and
				// EndPoint the last.
				if (AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn].PointType != 0)
				{
					if (++NumberOfPointsInRow == 1)
						StartPoint = AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn];
					else
						if (NumberOfPointsInRow > 1)
							EndPoint = AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn];
				}
			}

			if (NumberOfPointsInRow > 1)
			{
				/*--- Find and set point on the left vertical ---*/
				if (NumberOfRow != ArraySize - 2)
				{
					// The left edge runs from the main finder's bottom-left corner to the lower
					// finder's top-left corner. In row ArraySize-2, column 0 holds that finder
					// corner itself, which is why that row is skipped.
					TempPoint.GetLineFactors(AlignmentPointsGrid[ArraySize], AlignmentPointsGrid[(ArraySize - 2) * ArraySize], StartPoint, EndPoint);
					AlignmentPointsGrid[ArraySize * NumberOfRow].setTo(TempPoint);
					AlignmentPointsGrid[ArraySize * NumberOfRow].PointType = CrossPointMarker;
				}

				/*--- Find and set point on the right vertical ---*/
				TempPoint.GetLineFactors(AlignmentPointsGrid[ArraySize * 2 - 1], AlignmentPointsGrid[ArraySize * ArraySize - 1], StartPoint, EndPoint);
				// The right edge runs from the right finder's outer bottom corner to the
				// bottom-right cell, whose position adjustFourthPoint may have moved.
				AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize - 1].setTo(TempPoint);
				AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize - 1].PointType = CrossPointMarker;
				AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize - 1].LookedRight = false;

				/*--- Find and set point on the fake right vertical ---*/
				if ((NumberOfRow >= 2) && (NumberOfRow < ArraySize - 2))
				{
					// An empty column-1 cell gets a type-4 point on the line from the main
					// finder's inner corner to the lower finder's inner corner.
					if (AlignmentPointsGrid[ArraySize * NumberOfRow + 1].PointType == EmptyPointMarker)
					{
						AlignmentPointsGrid[ArraySize * NumberOfRow + 1].PointType = 4;
						TempPoint.GetLineFactors(AlignmentPointsGrid[ArraySize + 1], AlignmentPointsGrid[(ArraySize - 2) * ArraySize + 1], StartPoint, EndPoint);
						AlignmentPointsGrid[ArraySize * NumberOfRow + 1].setTo(TempPoint);
					}
				}
			}
			else
			{
				// With fewer than two anchors there is no line, so this row's edge cells are
				// cleared.
				if (NumberOfRow != ArraySize - 2)
					AlignmentPointsGrid[ArraySize * NumberOfRow].PointType = EmptyPointMarker;
				AlignmentPointsGrid[(NumberOfRow + 1) * ArraySize - 1].PointType = EmptyPointMarker;
			}
			NumberOfRow++;
		}

		/*=== Add points on the line through two points on verticals - upmost and downmost ===*/
		NumberOfColumn = 2;
		// Columns follow the same scheme, crossed with the top edge between the main and right
		// finders and with the bottom edge from the lower finder's outer corner to the
		// bottom-right cell.
		while (NumberOfColumn < ArraySize - 1)
		{
			NumberOfPointsInRow = 0;
			for (NumberOfRow = 1; NumberOfRow < ArraySize - 1; NumberOfRow++)
			{
				if (AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn].PointType != 0)
				{
					if (++NumberOfPointsInRow == 1)
						StartPoint = AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn];
					else
						if (NumberOfPointsInRow > 1) EndPoint = AlignmentPointsGrid[NumberOfRow * ArraySize + NumberOfColumn];
				}
			}

			if (NumberOfPointsInRow > 1)
			{
				/*--- Find and set point on the upmost horizontal ---*/
				if (NumberOfColumn != ArraySize - 2)
				{
					TempPoint.GetLineFactors(AlignmentPointsGrid[1], AlignmentPointsGrid[ArraySize - 2], StartPoint, EndPoint);
					AlignmentPointsGrid[NumberOfColumn].setTo(TempPoint);
					AlignmentPointsGrid[NumberOfColumn].PointType = CrossPointMarker;
					AlignmentPointsGrid[NumberOfColumn].LookedRight = false;
				}

				/*--- Find and set point on the downmost horizontal ---*/
				TempPoint.GetLineFactors(AlignmentPointsGrid[(ArraySize - 1) * ArraySize + 1], AlignmentPointsGrid[ArraySize * ArraySize - 1], StartPoint, EndPoint);
				AlignmentPointsGrid[(ArraySize - 1) * ArraySize + NumberOfColumn].setTo(TempPoint);
				AlignmentPointsGrid[(ArraySize - 1) * ArraySize + NumberOfColumn].PointType = CrossPointMarker;
				AlignmentPointsGrid[(ArraySize - 1) * ArraySize + NumberOfColumn].LookedRight = false;
			}
			else
			{
				if (NumberOfColumn != ArraySize - 2)
					AlignmentPointsGrid[NumberOfColumn].PointType = EmptyPointMarker;
				AlignmentPointsGrid[(ArraySize - 1) * ArraySize + NumberOfColumn].PointType = EmptyPointMarker;
				AlignmentPointsGrid[(ArraySize - 1) * ArraySize + NumberOfColumn].LookedRight = false;
			}
			NumberOfColumn++;
		}
		// TempPoint must go back to the pool.
		pointsFactory.freePoint(TempPoint);
	}
}
