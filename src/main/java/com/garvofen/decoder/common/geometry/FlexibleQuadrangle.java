/*
 * Copy of a quadrangle that can be rescaled in place: scale multiplies every corner x by xFactor
 * and every y by yFactor, then truncates toward zero, so x 15 with a factor of 0.5 becomes 7.
 */
package com.garvofen.decoder.common.geometry;

/**
 * @exclude
 */
public class FlexibleQuadrangle extends Quadrangle
{

	public FlexibleQuadrangle (Quadrangle source)
	{
		super(source);
	}

	public void scale(float xFactor, float yFactor)
	{
		p1x = (int) (p1x * xFactor);
		p2x = (int) (p2x * xFactor);
		p3x = (int) (p3x * xFactor);
		p4x = (int) (p4x * xFactor);

		p1y = (int) (p1y * yFactor);
		p2y = (int) (p2y * yFactor);
		p3y = (int) (p3y * yFactor);
		p4y = (int) (p4y * yFactor);
	}
}
