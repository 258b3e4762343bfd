/*
 * Stateless static helpers: a collinearity test for a set of points, 3x3 matrices stored row by
 * row in nine-element float arrays, and the squared distance from a point to a segment.
 */
package com.garvofen.decoder.common.geometry;

import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.compatibility.Arrays;

/**
 *
 * @exclude Auto generated exclude directive from com.garvofen.decoder.
 */

/* This class implements some geometry and 3x3 matrix helper operations.
 */
public class GeometryTools
{
	/**
	 * Index into AdvMath._COS that sets the limit IsPointsOnOneLine compares against.
	 */
	public final static int _CHECK_POINTS_ON_ONE_LINE_MIN_ANGLE = 150;
	//  returns true if points are near by one line
	public static boolean IsPointsOnOneLine(int[] PointsX, int[] PointsY,
														int NumberOfPoints)
{
	// The first pass picks the two points that are farthest apart by squared distance, keeping the
	// first such pair on ties; these two anchor the reference line.
	float current_max_distance = 0;
	float distance;
	int Temp1, Temp2;
	int point1X = 0, point1Y = 0;
	int point2X = 0, point2Y = 0;

	for (Temp1 = 0; Temp1 < NumberOfPoints; Temp1++)
		for (Temp2 = Temp1 + 1; Temp2 < NumberOfPoints; Temp2++)
		{
			distance = (PointsX[Temp1] - PointsX[Temp2])*(PointsX[Temp1] - PointsX[Temp2]) +
						(PointsY[Temp1] - PointsY[Temp2])*(PointsY[Temp1] - PointsY[Temp2]);
			if (current_max_distance < distance)
			{
				current_max_distance = distance;
				point1X = PointsX[Temp1];
				point1Y = PointsY[Temp1];
				point2X = PointsX[Temp2];
				point2Y = PointsY[Temp2];
			}
		}
	// line equation: (Y-point1Y)(X-point2X)-(Y-point2Y)(X-point1X) = 0
	// can convert to: -dy*X + dx*Y + lambda = 0
	float dx = point2X - point1X;
	float dy = point2Y - point1Y;
	float delta = (float)Math.sqrt(dx*dx + dy*dy);
	float lambda = (float)(point1X*point2Y - point2X*point1Y);
	float l1_2, l2_2, cos_alpha;

	for (Temp1 = 0; Temp1 < NumberOfPoints; Temp1++)
	if (((PointsX[Temp1] != point1X) || (PointsY[Temp1] != point1Y)) &&
		((PointsX[Temp1] != point2X) || (PointsY[Temp1] != point2Y)) )
	{
		// A point within 3 units of the anchor line passes at once. For a farther point, the law
		// of cosines gives the angle it sees between the two anchors, and the set fails as soon as
		// that cosine exceeds the table limit, meaning the angle is too narrow. Points equal to
		// either anchor are skipped.
		if (Math.abs(-dy*PointsX[Temp1] + PointsY[Temp1]*dx + lambda)/delta > 3) //near 0
		{
			l1_2 = (PointsX[Temp1] - point2X)*(PointsX[Temp1] - point2X) +
					(PointsY[Temp1] - point2Y)*(PointsY[Temp1] - point2Y);
			l2_2 = (PointsX[Temp1] - point1X)*(PointsX[Temp1] - point1X) +
					(PointsY[Temp1] - point1Y)*(PointsY[Temp1] - point1Y);
			// cos_alpha = (l1^2 + l2^2 - current_max_distance)/(2.0*l1*l2)
			cos_alpha = (l1_2 + l2_2 - current_max_distance)/(2.0F*(float)Math.sqrt(l1_2*l2_2));
			if (cos_alpha > AdvMath._COS[_CHECK_POINTS_ON_ONE_LINE_MIN_ANGLE]) return false;
		}
	}

	return true;
}

	public static void matrixProduct(float[] m1, float[] m2, float[] result)
	{
		// Each result entry is a row of m1 times a column of m2. result must be a separate array
		// from m1 and m2, because the loop writes entries that it would still read later.
		for(int i=0;i<9;i=i+3)
			for(int j=0;j<3;j++)
			{
				float res = 0.F;
				for(int k=0;k<3;k++)
					res += m1[i+k]*m2[k*3+j];
				result[i+j] = res;
			}
	}

	public static void setToSingleMatrix(float[] matrix)
	{
		// Zero fill plus three diagonal ones gives the identity matrix.
		Arrays.fill(matrix, 0);
		matrix[0] = 1.F;
		matrix[4] = 1.F;
		matrix[8] = 1.F;
	}

	public static int GetSizeLineToPoint(int ipStartLinePointX, int ipStartLinePointY,
								  int ipEndLinePointX, int ipEndLinePointY,
								  int ipPointX, int ipPointY)
	{
		int result;
		int dx, dy, px, py, t, SqLen;

		dx = ipEndLinePointX - ipStartLinePointX;
		dy = ipEndLinePointY - ipStartLinePointY;
		px = ipPointX - ipStartLinePointX;
		py = ipPointY - ipStartLinePointY;
		// t is the point's offset from the start projected onto the segment and scaled by the
		// squared length. If t is at most 0, the nearest point is the start; if t reaches SqLen,
		// it is the end; otherwise the squared perpendicular distance is |p|² - t²/SqLen with
		// integer division. For (0,0)-(10,0) and the point (5,3): t=50, SqLen=100, so 34-25=9.
		t = dx*px + dy*py;
		if (t <= 0) result = px*px + py*py;
		else
		{
			SqLen = dx*dx + dy*dy;
			if (t >= SqLen)
			{
				px = ipPointX - ipEndLinePointX;
				py = ipPointY - ipEndLinePointY;
				result = px*px + py*py;
			}
			else
				result = px*px + py*py - (int)((long)t*t/SqLen);
		}

		return result;
	}
}
