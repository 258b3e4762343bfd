/*
 * Mutable segment with integer endpoints and a stored float length, plus helpers for length,
 * distance and parallelism. length starts at -1 until a set call fills it in. The overloads that
 * take a size store the caller's value instead of computing it, and setStartPoint and setEndPoint
 * move the ends without updating it, so length can disagree with the endpoints.
 */
package com.garvofen.decoder.common.geometry;

/**
 * @exclude
 */
public class Line
{
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	/**
	 * -1 marks a length that has not yet been computed or supplied.
	 */
	public float length=-1.f;

	public Line ()
	{
	}

	public void set(int startX, int startY, int endX, int endY)
	{
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.length = getLength(startX, startY, endX, endY);
	}
	public void set(int startX, int startY, int endX, int endY, float size)
	{
		set(startX, startY, endX, endY);
		// The caller's size replaces the length just computed from the endpoints.
		this.length = size;
	}

	public static float getLength(int pFirstCoordX, int pFirstCoordY, int pEndCoordX, int pEndCoordY)
	{
		int Katet1 = pFirstCoordX - pEndCoordX;
		int Katet2 = pFirstCoordY - pEndCoordY;
		float ResultSize = (float)Math.sqrt(Katet1*Katet1 + Katet2*Katet2);
		return ResultSize;
	}

	public int distanceToPoint(int Coordinate_X, int Coordinate_Y)
    {
		// Returns the squared distance to the nearest point of the segment, not the distance
		// itself; for example, 9 for the point (5,3) and the segment (0,0)-(10,0).
		return GeometryTools.GetSizeLineToPoint(this.startX, this.startY, this.endX, this.endY, Coordinate_X, Coordinate_Y);
    }

	public void set (Line line)
	{
		this.startX = line.startX;
		this.startY = line.startY;
		this.endX = line.endX;
		this.endY = line.endY;
		this.length = line.length;
	}

	public void set (FlexiblePoint startPoint, FlexiblePoint endPoint, float size)
	{
		this.startX = startPoint.Coordinate_X;
		this.startY = startPoint.Coordinate_Y;
		this.endX = endPoint.Coordinate_X;
		this.endY = endPoint.Coordinate_Y;
		this.length = size;
	}

	public boolean equals(Object other)
	{
		// Only the endpoints are compared, in order: length is ignored, and a reversed segment is
		// not equal.
		boolean result = false;
		
		if (other instanceof Line)
		{
			Line otherLine = (Line)other;
			if (startX==otherLine.startX && startY==otherLine.startY &&
				endX==otherLine.endX && endY==otherLine.endY)
				result = true;
		}
		
		return result;
	}
	
	public String toString()
	{
		return "start: "+startX+", "+startY+" end: "+endX+", "+endY;
	}

	/**
	 * @exclude
	 */
	public void setEndPoint(FlexiblePoint end)
	{
		endX = end.Coordinate_X;
		endY = end.Coordinate_Y;
	}

	/**
	 * @exclude
	 */
	public void setStartPoint(FlexiblePoint start)
	{
		startX = start.Coordinate_X;
		startY = start.Coordinate_Y;
	}

	/**
	 * Squared length avoids a square root when only comparisons are needed.
	 */
	public static int getSquaredLength(int pFirstCoordX, int pFirstCoordY, int pEndCoordX, int pEndCoordY)
	{
		int Katet1 = pFirstCoordX - pEndCoordX;
		int Katet2 = pFirstCoordY - pEndCoordY;
		return Katet1*Katet1 + Katet2*Katet2;
	}
	
	/**
	 * @exclude
	 */
	public boolean isParallel(Line line)
	{
		// This is the cross product of the two direction vectors, which is zero for parallel or
		// collinear lines and when either segment is a single point. It is the same denominator
		// that makes setToSegmentsCrossPoint(this, line) throw.
		int Denominator = (line.endY - line.startY)*(endX - startX) -
						  (line.endX - line.startX)*(endY - startY);

		return Denominator == 0;
	}

	public static boolean isParallel(FlexiblePoint pLine1_Point1, FlexiblePoint pLine1_Point2,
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

		int Denominator = (Y4 - Y3)*(X2 - X1) - (X4 - X3)*(Y2 - Y1);

		return Denominator == 0;
	}
}
