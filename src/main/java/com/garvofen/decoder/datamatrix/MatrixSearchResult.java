/*
 * Holds a candidate quadrangle for a matrix together with its module count per side, and judges
 * whether the quadrangle is large enough to sample.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.geometry.Quadrangle;

/**
 * This class describes position of any datamatrix found on the image:
 * a quad which was supposed to be data matrix, together with its modules count.
 */

public class MatrixSearchResult extends Quadrangle
{
    private int modulesCount;

    public int getModulesCount()
    {
        return modulesCount;
    }

    public void setModulesCount(int modulesCount)
    {
        this.modulesCount = modulesCount;
    }
    
    /**
     * Tests if the given region is not too small.
     * If the quad sides are shorter than twice the modules count the decoding is 
     * considered impossible.

     * @return true if this quad is large enough to read modules center, 
     * false otherwise.
     */
    public boolean largeEnoughForScanning()
    {
        // Side lengths are measured as |dx| + |dy| from corner p1 to p4 and from p1 to p2, and
        // each must reach at least two pixels per module; for 12 modules, both must be at least
        // 24.
        int doubleMatrixSize = modulesCount << 1;

        return (
                (Math.abs(p1x - p4x) + Math.abs(p1y - p4y) >= doubleMatrixSize) &&
                (Math.abs(p1x - p2x) + Math.abs(p1y - p2y) >= doubleMatrixSize)
                );
    }
}
