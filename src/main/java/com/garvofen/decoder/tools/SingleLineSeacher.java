/*
 * Finds a straight line through a given image point by tracing color edges in the inherited pixel
 * map. pointBelongsToLine runs two walkers from the point: first leftward and rightward with the
 * column-step helpers, then upward and downward with the row-step helpers. Each step moves one
 * pixel along and up to three pixels across to stay on a color change. It keeps the leftmost,
 * rightmost, topmost and bottommost points reached, pairs them into six candidate segments and
 * stores the best one in lastFoundLine. init must run before any search because it creates
 * lastFoundLine.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.geometry.Line;
import com.garvofen.decoder.datamatrix.ImageAreaScanner;

public abstract class SingleLineSeacher extends ImageAreaScanner
{
	// shift vectors, encoded as (dy << 16) + dx
	private static final int M2M1 = -65537;
	private static final int M2P1 = -131071;
	private static final int M1N = -65536;
	private static final int M1M3 = -3;
	private static final int M1M2 = -2;
	private static final int M1M1 = -1;
	private static final int M1P1 = -65535;
	private static final int M1P2 = -65534;
	private static final int M1P3 = -65533;
	private static final int NM1 = 65535;
	private static final int NP1 = 1;
	private static final int P1M3 = 131069;
	private static final int P1M2 = 131070;
	private static final int P1M1 = 131071;
	private static final int P1N = 65536;
	private static final int P1P1 = 65537;
	private static final int P1P2 = 65538;
	private static final int P1P3 = 65539;
	private static final int P2M1 = 196607;
	private static final int P2P1 = 131073;
	private static final int P3M1 = 262143;
	private static final int P3P1 = 196609;
	private static final int M3M1 = -131073;
	private static final int M3P1 = -196607;
	
	/**
	 * Replaces minSearchLineSize only for the last candidate, the min-X to min-Y segment.
	 */
	private static final int _DATAMATRIX_MIN_LINE_SIZE = 10;
	
	/**
	 * Result of the last pointBelongsToLine call; its length is -1 when no candidate qualified. It
	 * is created by init and reused across calls.
	 */
	protected Line lastFoundLine;
	/**
	 * Candidates must be strictly longer than this; left at 0, any segment with positive length
	 * qualifies.
	 */
	protected int minSearchLineSize;
	
	
	public SingleLineSeacher()
	{
		
	}

	protected void init()
	{
		// pointBelongsToLine writes into this object with no null check, so init must be called
		// before the first search.
		lastFoundLine = new Line();
	}
	
	public void setMinSearchLineSize(int pMinSearchLineSize)
	{
		this.minSearchLineSize = pMinSearchLineSize;
	}
	
	@Override
	protected void dispose()
	{
		super.dispose();
	}
	
	/**
	 * Looks at the column one to the left of (x, y) and returns the packed step to the row, within
	 * three above or below, where that column changes color. It returns 0 if rows y-3 to y+3 of
	 * that column hold no change. Nearer pairs are tested first: y/y+1, y/y-1, y-1/y-2, y+1/y+2,
	 * y-2/y-3, y+2/y+3. Of the two pixels at the change, it picks the nearer one if it equals
	 * searchColor, otherwise the farther one.
	 */
	protected int getNLeftTopButtonShiftFor(int Coordinate_X, int Coordinate_Y, int searchColor)
	{
		int CurDir;
		
		int[] pictureMap = this.pictureMap;
		int width_byte = this.width;
		// Rows y-3 to y+3 are read without bounds checks, so the caller must keep y at least three
		// rows from the top and bottom of the map.
		int pointPosition = Coordinate_Y * width_byte + Coordinate_X - 1;
		int PixelColor = pictureMap[pointPosition];
		
		// Example: if the left pixel is not searchColor and the pixel below it differs, the result
		// is P1M1, one row down and one column left.
		if (pictureMap[pointPosition + width_byte] != PixelColor) 
		 if (searchColor != PixelColor) 
			CurDir = P1M1;
		 else 
		    CurDir = NM1;
		else
		 if (pictureMap[pointPosition - width_byte] != PixelColor) 
		    if (searchColor != PixelColor) 
		     CurDir = M1M1;
		    else 
		     CurDir = NM1;
		else 
		{
		 // Rows y-1, y and y+1 of the column are all equal here, so the search widens to the pairs
		 // two and three rows away.
		 PixelColor = pictureMap[pointPosition - width_byte];
		 if (pictureMap[pointPosition - (width_byte << 1)] != PixelColor) 
		   if (searchColor == PixelColor) 
		    CurDir = M1M1;
		   else 
		    CurDir = M2M1;
		 else 
		 {
		  PixelColor = pictureMap[pointPosition + width_byte];
		  if (pictureMap[pointPosition + (width_byte << 1)] != PixelColor) 
		    if (searchColor == PixelColor) 
		     CurDir = P1M1;
		    else 
		     CurDir = P2M1;
		  else 
		  {
		   PixelColor = pictureMap[pointPosition - (width_byte << 1)];
		   if (pictureMap[pointPosition - (width_byte << 1) - width_byte] != PixelColor) 
		    if (searchColor == PixelColor) 
		     CurDir = M2M1;
		    else 
		     CurDir = M3M1;
		   else 
		   {
		    PixelColor = pictureMap[pointPosition + (width_byte << 1)];
		    if (pictureMap[pointPosition + (width_byte << 1) + width_byte] != PixelColor) 
		     if (searchColor == PixelColor) 
		      CurDir = P2M1;
		     else 
		      CurDir = P3M1;
		    else 
		     CurDir = 0;
		   }
		  }
		 }
		}
		
		// A 0 result stops the walker that called this in pointBelongsToLine.
		return CurDir;
	}
	
	/**
	 * Mirror of getNLeftTopButtonShiftFor for the column to the right, with the same row order and
	 * pixel choice; every non-zero step moves exactly one column right.
	 */
	protected int getNRightTopButtonShiftFor(int Coordinate_X, int Coordinate_Y, int searchColor)
	{
		int CurDir;
		
		int[] pictureMap = this.pictureMap;
		int width_byte = this.width;
		int pointPosition = Coordinate_Y * width_byte + Coordinate_X + 1;
		int PixelColor = pictureMap[pointPosition];
		
		if (pictureMap[pointPosition + width_byte] != PixelColor) 
		 if (searchColor != PixelColor) 
		    CurDir = P1P1;
		 else 
		    CurDir = NP1;
		else
		 if (pictureMap[pointPosition - width_byte] != PixelColor) 
		    if (searchColor != PixelColor) 
		     CurDir = M1P1;
		    else 
		     CurDir = NP1;
		else 
		{
		 PixelColor = pictureMap[pointPosition - width_byte];
		 if (pictureMap[pointPosition - (width_byte << 1)] != PixelColor) 
		   if (searchColor == PixelColor) 
		    CurDir = M1P1;
		   else 
		    CurDir = M2P1;
		 else 
		 {
		  PixelColor = pictureMap[pointPosition + width_byte];
		  if (pictureMap[pointPosition + (width_byte << 1)] != PixelColor) 
		    if (searchColor == PixelColor) 
		     CurDir = P1P1;
		    else 
		     CurDir = P2P1;
		  else 
		  {
		   PixelColor = pictureMap[pointPosition - (width_byte << 1)];
		   if (pictureMap[pointPosition - (width_byte << 1) - width_byte] != PixelColor) 
		    if (searchColor == PixelColor) 
		     CurDir = M2P1;
		    else 
		     CurDir = M3P1;
		   else 
		   {
		    PixelColor = pictureMap[pointPosition + (width_byte << 1)];
		    if (pictureMap[pointPosition + (width_byte << 1) + width_byte] != PixelColor) 
		     if (searchColor == PixelColor) 
		      CurDir = P2P1;
		     else 
		      CurDir = P3P1;
		    else 
		     CurDir = 0;
		   }
		  }
		 }
		}
		 return CurDir;
	}
	
	/**
	 * The same search turned a quarter: it looks at the row above (x, y) and checks columns x±1 to
	 * x±3 for a color change in the same near-first order. It returns a step of one row up with a
	 * column shift of up to three, or 0.
	 */
	protected int  getNTopLeftRightShiftFor(int Coordinate_X, int Coordinate_Y, int searchColor)
	{
		int CurDir;
		
		int[] pictureMap = this.pictureMap;
		int width_byte = this.width;
		// Columns x-3 to x+3 of row y-1 are read, so x must stay three columns from the left and
		// right edges for every read to stay within row y-1.
		int pointPosition = (Coordinate_Y - 1) * width_byte + Coordinate_X;
		int PixelColor = pictureMap[pointPosition];
		
		if (pictureMap[pointPosition + 1] != PixelColor) 
		 if (searchColor != PixelColor) 
		    CurDir = M1P1;
		 else 
		    CurDir = M1N;
		else
		 if (pictureMap[pointPosition - 1] != PixelColor) 
		    if (searchColor != PixelColor) 
		     CurDir = M1M1;
		    else 
		     CurDir = M1N;
		else 
		{
		 PixelColor = pictureMap[pointPosition - 1];
		 if (pictureMap[pointPosition - 2] != PixelColor) 
		   if (searchColor == PixelColor) 
		    CurDir = M1M1;
		   else 
		    CurDir = M1M2;
		 else 
		 {
		  PixelColor = pictureMap[pointPosition + 1];
		  if (pictureMap[pointPosition + 2] != PixelColor) 
		    if (searchColor == PixelColor) 
		     CurDir = M1P1;
		    else 
		     CurDir = M1P2;
		  else 
		  {
		   PixelColor = pictureMap[pointPosition - 2];
		   if (pictureMap[pointPosition - 2 - 1] != PixelColor) 
		    if (searchColor == PixelColor) 
		     CurDir = M1M2;
		    else 
		     CurDir = M1M3;
		   else 
		   {
		    PixelColor = pictureMap[pointPosition + 2];
		    if (pictureMap[pointPosition + 2 + 1] != PixelColor) 
		     if(searchColor == PixelColor) 
		      CurDir = M1P2;
		     else 
		      CurDir = M1P3;
		    else 
		     CurDir = 0;
		   }
		  }
		 }
		}
		return CurDir;
	}
	
	/**
	 * Counterpart of getNTopLeftRightShiftFor for the row below; every non-zero step moves one row
	 * down.
	 */
	protected int  getNBottonLeftRightShiftFor(int Coordinate_X, int Coordinate_Y, int searchColor)
	{	
		int CurDir;
		
		int[] pictureMap = this.pictureMap;
		int width_byte = this.width;
		int pointPosition = (Coordinate_Y + 1) * width_byte + Coordinate_X;
		int PixelColor = pictureMap[pointPosition];
		
		if (pictureMap[pointPosition + 1] != PixelColor) 
		 if (searchColor != PixelColor) 
			    CurDir = P1P1;
			 else 
			    CurDir = P1N; 
		else
		 if (pictureMap[pointPosition - 1] != PixelColor) 
		    if (searchColor != PixelColor) 
		     CurDir = P1M1;
		    else 
		     CurDir = P1N;
		else 
		{
		 PixelColor = pictureMap[pointPosition - 1];
		 if (pictureMap[pointPosition - 2] != PixelColor) 
		   if (searchColor == PixelColor) 
		     CurDir = P1M1;
		   else 
		     CurDir = P1M2;
		 else 
		 {
		  PixelColor = pictureMap[pointPosition + 1];
		  if (pictureMap[pointPosition + 2] != PixelColor) 
		    if (searchColor == PixelColor) 
		     CurDir = P1P1;
		    else 
		     CurDir = P1P2;
		  else 
		  {
		   PixelColor = pictureMap[pointPosition - 2];
		   if (pictureMap[pointPosition - 2 - 1] != PixelColor) 
		    if (searchColor == PixelColor) 
		     CurDir = P1M2;
		    else 
		     CurDir = P1M3;
		   else 
		   {
		    PixelColor = pictureMap[pointPosition + 2];
		    if (pictureMap[pointPosition + 2 + 1] != PixelColor) 
		     if (searchColor == PixelColor) 
		      CurDir = P1P2;
		     else 
		      CurDir = P1P3;
		    else 
		     CurDir = 0;
		   }
		  }
		 }
		}
		return CurDir;
	}
	
	/**
	 * Returns true when a segment built from the traced extremes lies within DeltaMax of the point
	 * and is long enough; the winning segment is left in lastFoundLine.
	 */
	protected boolean pointBelongsToLine(int Coordinate_X, int Coordinate_Y, int lineColor) 
	{
		boolean result = false;
		// -1 marks that no line has been found yet. It also lets the first equal-distance
		// candidate pass the length tie check, since any length beats it.
		lastFoundLine.length = -1;

		int MinXX, MinXY, MaxXX, MaxXY;
		int MinYX, MinYY, MaxYX, MaxYY;
		// The second set of extremes comes from the vertical pass and is merged into the first
		// only after both passes.
		int MinXX2, MinXY2, MaxXX2, MaxXY2;
		int MinYX2, MinYY2, MaxYX2, MaxYY2;

		int TempPoint1X, TempPoint1Y;
		int TempPoint2X, TempPoint2Y;
		int delta = 0;

		float sizeLineX = 0;
		// Largest accepted distance from the point to a candidate. It shrinks to each accepted
		// candidate's distance, so later candidates must be closer, or equally close and longer.
		int DeltaMax = 25;

		TempPoint1X = Coordinate_X;
		TempPoint1Y = Coordinate_Y;
		TempPoint2X = Coordinate_X;
		TempPoint2Y = Coordinate_Y;

		MinXX = Coordinate_X;
		MinXY = Coordinate_Y;
		MaxXX = Coordinate_X;
		MaxXY = Coordinate_Y;
		MinYX = Coordinate_X;
		MinYY = Coordinate_Y;
		MaxYX = Coordinate_X;
		MaxYY = Coordinate_Y;

		MinXX2 = Coordinate_X;
		MinXY2 = Coordinate_Y;
		MaxXX2 = Coordinate_X;
		MaxXY2 = Coordinate_Y;
		MinYX2 = Coordinate_X;
		MinYY2 = Coordinate_Y;
		MaxYX2 = Coordinate_X;
		MaxYY2 = Coordinate_Y;

		int tempPoint1Result, tempPoint2Result;
		// Walker 1 goes left and walker 2 goes right; a walker whose start is outside the search
		// area never moves.
		boolean isMotionForPoint1 = insideSearchArea(TempPoint1X, TempPoint1Y);
		boolean isMotionForPoint2 = insideSearchArea(TempPoint2X, TempPoint2Y);

		while (isMotionForPoint1 || isMotionForPoint2) {
			if (isMotionForPoint1) {
				tempPoint1Result = getNLeftTopButtonShiftFor(TempPoint1X, TempPoint1Y, lineColor);
				if (tempPoint1Result != 0) {
					isMotionForPoint1 = true;

					// Every left or right step changes X by exactly one column, so each iteration
					// moves an active walker forward.
					TempPoint1X += (byte) tempPoint1Result;

					TempPoint1Y += (byte) (tempPoint1Result >> 16);
				} else
					isMotionForPoint1 = false;
			}
			if (isMotionForPoint2) {
				tempPoint2Result = getNRightTopButtonShiftFor(TempPoint2X, TempPoint2Y, lineColor);
				if (tempPoint2Result != 0) {
					isMotionForPoint2 = true;
					TempPoint2X += (byte) tempPoint2Result;
					TempPoint2Y += (byte) (tempPoint2Result >> 16);
				} else
					isMotionForPoint2 = false;
			}

			// The >= and <= tests let a later point replace an earlier one with the same
			// coordinate, so among ties the last visited point is kept. Positions are recorded
			// before the area check, so the step that leaves the area still counts, and a stopped
			// walker only repeats its last position.
			if (MinXX >= TempPoint1X) {
				MinXX = TempPoint1X;
				MinXY = TempPoint1Y;
			}
			if (MinXX >= TempPoint2X) {
				MinXX = TempPoint2X;
				MinXY = TempPoint2Y;
			}

			if (MinYY >= TempPoint1Y) {
				MinYX = TempPoint1X;
				MinYY = TempPoint1Y;
			}
			if (MinYY >= TempPoint2Y) {
				MinYX = TempPoint2X;
				MinYY = TempPoint2Y;
			}

			if (MaxXX <= TempPoint1X) {
				MaxXX = TempPoint1X;
				MaxXY = TempPoint1Y;
			}
			if (MaxXX <= TempPoint2X) {
				MaxXX = TempPoint2X;
				MaxXY = TempPoint2Y;
			}

			if (MaxYY <= TempPoint1Y) {
				MaxYX = TempPoint1X;
				MaxYY = TempPoint1Y;
			}
			if (MaxYY <= TempPoint2Y) {
				MaxYX = TempPoint2X;
				MaxYY = TempPoint2Y;
			}

			// A walker stops for good once its shift is 0 or it leaves the area; the loop ends
			// when both walkers have stopped.
			if (isMotionForPoint1) {
				isMotionForPoint1 = insideSearchArea(TempPoint1X, TempPoint1Y);
			}
			if (isMotionForPoint2) {
				isMotionForPoint2 = insideSearchArea(TempPoint2X, TempPoint2Y);
			}
		}

		// Both walkers restart from the original point for the vertical pass.
		TempPoint1X = Coordinate_X;
		TempPoint1Y = Coordinate_Y;
		TempPoint2X = Coordinate_X;
		TempPoint2Y = Coordinate_Y;

		isMotionForPoint1 = insideSearchArea(TempPoint1X, TempPoint1Y);
		isMotionForPoint2 = insideSearchArea(TempPoint2X, TempPoint2Y);

		while (isMotionForPoint1 || isMotionForPoint2) 
		{
			if (isMotionForPoint1) {
				// Walker 1 climbs with getNTopLeftRightShiftFor and walker 2 descends with
				// getNBottonLeftRightShiftFor, each moving exactly one row per step.
				tempPoint1Result = getNTopLeftRightShiftFor(TempPoint1X, TempPoint1Y, lineColor);
				if (tempPoint1Result != 0) {
					isMotionForPoint1 = true;
					TempPoint1X += (byte) tempPoint1Result;
					TempPoint1Y += (byte) (tempPoint1Result >> 16);
				} else
					isMotionForPoint1 = false;
			}
			if (isMotionForPoint2) {
				tempPoint2Result = getNBottonLeftRightShiftFor(TempPoint2X, TempPoint2Y, lineColor);
				if (tempPoint2Result != 0) {
					isMotionForPoint2 = true;
					TempPoint2X += (byte) tempPoint2Result;
					TempPoint2Y += (byte) (tempPoint2Result >> 16);
				} else
					isMotionForPoint2 = false;
			}

			// Same extreme tracking as the first pass, written into the second set of variables.
			if (MinXX2 >= TempPoint1X) {
				MinXX2 = TempPoint1X;
				MinXY2 = TempPoint1Y;
			}
			if (MinXX2 >= TempPoint2X) {
				MinXX2 = TempPoint2X;
				MinXY2 = TempPoint2Y;
			}

			if (MinYY2 >= TempPoint1Y) {
				MinYX2 = TempPoint1X;
				MinYY2 = TempPoint1Y;
			}
			if (MinYY2 >= TempPoint2Y) {
				MinYX2 = TempPoint2X;
				MinYY2 = TempPoint2Y;
			}

			if (MaxXX2 <= TempPoint1X) {
				MaxXX2 = TempPoint1X;
				MaxXY2 = TempPoint1Y;
			}
			if (MaxXX2 <= TempPoint2X) {
				MaxXX2 = TempPoint2X;
				MaxXY2 = TempPoint2Y;
			}

			if (MaxYY2 <= TempPoint1Y) {
				MaxYX2 = TempPoint1X;
				MaxYY2 = TempPoint1Y;
			}
			if (MaxYY2 <= TempPoint2Y) {
				MaxYX2 = TempPoint2X;
				MaxYY2 = TempPoint2Y;
			}

			if (isMotionForPoint1) {
				isMotionForPoint1 = insideSearchArea(TempPoint1X, TempPoint1Y);
			}
			if (isMotionForPoint2) {
				isMotionForPoint2 = insideSearchArea(TempPoint2X, TempPoint2Y);
			}
		}

		// on ties the extremes of the second (horizontal) scan win
		if (MinXX2 <= MinXX) {
			MinXX = MinXX2;
			MinXY = MinXY2;
		}
		if (MaxXX2 >= MaxXX) {
			MaxXX = MaxXX2;
			MaxXY = MaxXY2;
		}

		if (MinYY2 <= MinYY) {
			MinYX = MinYX2;
			MinYY = MinYY2;
		}
		if (MaxYY2 >= MaxYY) {
			MaxYX = MaxYX2;
			MaxYY = MaxYY2;
		}

		// First candidate is the min-X to max-X segment. Its distance test uses <= rather than <,
		// so a distance of exactly 25 is accepted.
		delta = Geometry.GetSizeLineToPoint(MinXX, MinXY, MaxXX, MaxXY, Coordinate_X, Coordinate_Y);

		sizeLineX = Line.getLength(MinXX, MinXY, MaxXX, MaxXY);

		// The length must be strictly greater; with minSearchLineSize set to 10, a segment of
		// length 10.0 is rejected.
		if (minSearchLineSize < sizeLineX) {
			if (delta <= DeltaMax) {
				DeltaMax = delta;
				lastFoundLine.set(MinXX, MinXY, MaxXX, MaxXY, sizeLineX);
				result = true;
			}
		}

		// The min-Y to max-Y segment wins if it is strictly closer, or equally close and longer
		// than the stored line. If the first candidate was rejected, lastFoundLine.length is still
		// -1, so a distance of exactly 25 is also accepted through the tie branch.
		delta = Geometry.GetSizeLineToPoint(MinYX, MinYY, MaxYX, MaxYY, Coordinate_X, Coordinate_Y);

		sizeLineX = Line.getLength(MinYX, MinYY, MaxYX, MaxYY);

		if (minSearchLineSize < sizeLineX) {
			if (delta < DeltaMax) {
				DeltaMax = delta;
				lastFoundLine.set(MinYX, MinYY, MaxYX, MaxYY, sizeLineX);
				result = true;
			} else if (delta == DeltaMax) 
			{
				if (lastFoundLine.length < sizeLineX) {
					
					lastFoundLine.set(MinYX, MinYY, MaxYX, MaxYY, sizeLineX);
					result = true;
				}
			}
		}

		// Diagonal pairing of min-X with max-Y, under the same closer-or-longer rule.
		delta = Geometry.GetSizeLineToPoint(MinXX, MinXY, MaxYX, MaxYY, Coordinate_X, Coordinate_Y);

		sizeLineX = Line.getLength(MinXX, MinXY, MaxYX, MaxYY);

		if (minSearchLineSize < sizeLineX) {
			if (delta < DeltaMax) {
				DeltaMax = delta;
				lastFoundLine.set(MinXX, MinXY, MaxYX, MaxYY, sizeLineX);
				result = true;
			} else if (delta == DeltaMax) 
			{
				if (lastFoundLine.length < sizeLineX) {
					lastFoundLine.set(MinXX, MinXY, MaxYX, MaxYY, sizeLineX);
					result = true;
				}
			}
		}

		// Pairing of min-Y with max-X, under the same rule.
		delta = Geometry.GetSizeLineToPoint(MinYX, MinYY, MaxXX, MaxXY, Coordinate_X, Coordinate_Y);

		sizeLineX = Line.getLength(MinYX, MinYY, MaxXX, MaxXY);
		
		if (minSearchLineSize < sizeLineX) {
			if (delta < DeltaMax) {
				DeltaMax = delta;
				lastFoundLine.set(MinYX, MinYY, MaxXX, MaxXY, sizeLineX);
				result = true;
			} else if (delta == DeltaMax) {
				if (lastFoundLine.length < sizeLineX) {
					lastFoundLine.set(MinYX, MinYY, MaxXX, MaxXY, sizeLineX);
					result = true;
				}
			}
		}

		// Pairing of max-X with max-Y, under the same rule.
		delta = Geometry.GetSizeLineToPoint(MaxXX, MaxXY, MaxYX, MaxYY, Coordinate_X, Coordinate_Y);

		sizeLineX = Line.getLength(MaxXX, MaxXY, MaxYX, MaxYY);

		if (minSearchLineSize < sizeLineX) {
			if (delta < DeltaMax) {
				DeltaMax = delta;
				lastFoundLine.set(MaxXX, MaxXY, MaxYX, MaxYY, sizeLineX);
				result = true;
			} else if (delta == DeltaMax) {
				if (lastFoundLine.length < sizeLineX) {
					lastFoundLine.set(MaxXX, MaxXY, MaxYX, MaxYY, sizeLineX);
					result = true;
				}
			}
		}

		// The last candidate, min-X to min-Y, uses _DATAMATRIX_MIN_LINE_SIZE instead of
		// minSearchLineSize. DeltaMax is not narrowed here because no candidate follows.
		delta = Geometry.GetSizeLineToPoint(MinXX, MinXY, MinYX, MinYY, Coordinate_X, Coordinate_Y);

		sizeLineX = Line.getLength(MinXX, MinXY, MinYX, MinYY);

		if (_DATAMATRIX_MIN_LINE_SIZE < sizeLineX) {
			if (delta < DeltaMax) {
				lastFoundLine.set(MinXX, MinXY, MinYX, MinYY, sizeLineX);
				result = true;
			} else if (delta == DeltaMax) {
				if (lastFoundLine.length < sizeLineX) {
					lastFoundLine.set(MinXX, MinXY, MinYX, MinYY, sizeLineX);
					
					result = true;
				}
			}
		}
		// True if any candidate was stored; lastFoundLine then holds the last one accepted.
		return result;

	}
}
