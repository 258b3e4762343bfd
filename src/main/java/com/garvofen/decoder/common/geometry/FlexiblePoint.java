/*
 * Mutable integer point with helpers for squared distance, midpoints, the crossing point of two
 * lines given by point pairs, and bounds checks. The setting methods overwrite this point's own
 * coordinates instead of returning a new point, so one instance can be reused to hold results.
 */
package com.garvofen.decoder.common.geometry;

import com.garvofen.decoder.compatibility.AdvMath;

public class FlexiblePoint extends Point
{
public int getSquaredDistanseTo(Point destination)
{
	int Katet1 = (Coordinate_X) - (destination.Coordinate_X);
	int Katet2 = (Coordinate_Y) - (destination.Coordinate_Y);

	// Squared distance avoids a square root; for example, (3,4) measured against (0,0) gives 25.
	return Katet1*Katet1 + Katet2*Katet2;
}

public void GetMiddlePointOfLength(Point pPoint1, Point pPoint2)
{
	// The right shift halves the sum and rounds toward negative infinity, so (1+4)>>1 is 2 and
	// (-3)>>1 is -2.
	Coordinate_X = (pPoint1.Coordinate_X + pPoint2.Coordinate_X) >> 1;
	Coordinate_Y = (pPoint1.Coordinate_Y + pPoint2.Coordinate_Y) >> 1;
}

public void GetMiddlePointOfLength(int pPoint1X, int pPoint1Y, int pPoint2X, int pPoint2Y)
{
	Coordinate_X = (pPoint1X + pPoint2X) >> 1;
	Coordinate_Y = (pPoint1Y + pPoint2Y) >> 1;
}

public void GetLineFactors(FlexiblePoint pLine1_Point1, FlexiblePoint pLine1_Point2,
						FlexiblePoint pLine2_Point1, FlexiblePoint pLine2_Point2)
{
	int X1 = pLine1_Point1.Coordinate_X;
	int Y1 = pLine1_Point1.Coordinate_Y;
	int X2 = pLine1_Point2.Coordinate_X;
	int Y2 = pLine1_Point2.Coordinate_Y;

	int X3 = pLine2_Point1.Coordinate_X;
	int Y3 = pLine2_Point1.Coordinate_Y;
	int X4 = pLine2_Point2.Coordinate_X;
	int Y4 = pLine2_Point2.Coordinate_Y;

	// Despite the name, this sets the point to the crossing of the two lines.
	setToSegmentsCrossPoint(X1, Y1, X2, Y2, X3, Y3, X4, Y4);
}
	/**
	 * @exclude
	 */
public void setToSegmentsCrossPoint(Line line1, Line line2)
{
	int X1 = line1.startX;
	int Y1 = line1.startY;
	int X2 = line1.endX;
	int Y2 = line1.endY;

	int X3 = line2.startX;
	int Y3 = line2.startY;
	int X4 = line2.endX;
	int Y4 = line2.endY;

	setToSegmentsCrossPoint(X1, Y1, X2, Y2, X3, Y3, X4, Y4);
}
	/**
	 * @exclude
	 */
public void setToSegmentsCrossPoint(int X1, int Y1, int X2, int Y2, int X3, int Y3, int X4, int Y4)
{
	// Ua is the position along the first line where it meets the second, and the result is P1 +
	// Ua*(P2-P1). Ua is not clamped, so the point can lie beyond either segment. For (0,0)-(10,0)
	// and (5,-5)-(5,5), the numerator is 50 and the denominator 100, so Ua is 0.5 and the point is
	// (5,0).
	int Numerator =
		(X4 - X3)*(Y1 - Y3) -
		(Y4 - Y3)*(X1 - X3);

	int Denominator =
		(Y4 - Y3)*(X2 - X1) -
		(X4 - X3)*(Y2 - Y1);

	// A zero denominator comes from parallel or collinear lines, or from a segment whose two ends
	// are the same point; each of these throws the unchecked GeometricException.
	if (Denominator == 0)
		throw new GeometricException("The segments are parallel.");

	float Ua = (float)Numerator / Denominator;

	Coordinate_X = (AdvMath.round((X2 - X1)*Ua)) + X1;
	Coordinate_Y = (AdvMath.round((Y2 - Y1)*Ua)) + Y1;
}
	/**
	 * @exclude
	 */
public static boolean areInside(Point[] points,int count,int width, int height)
{
	// Only the first count entries are checked, each against the inclusive ranges 0..width-1 and
	// 0..height-1.
	for(int i = 0; i<count; i++)
	{
		Point curPoint = points[i];
		int curCordX = curPoint.Coordinate_X;
		int curCordY = curPoint.Coordinate_Y;
		if ((curCordX < 0) || (curCordX >= width) ||
			(curCordY < 0) || (curCordY >= height)) return false;
	}
	return true;
}
	/**
	 * @exclude
	 */
public boolean isInside(int width, int height)
{
	// The bounds are strict, so a coordinate of 0 counts as outside here, unlike in areInside.
	return ((Coordinate_X > 0) && (Coordinate_X < width) && (Coordinate_Y > 0) && (Coordinate_Y < height));
}

}
