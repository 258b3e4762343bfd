/*
 * A point of the alignment grid that PreciseGridCalculator builds: its kind (see
 * AligmentPatternGridPoint), its distance in modules to the neighbouring grid points and whether
 * the grid walk already looked right from it.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.TPoint;

class AligmentGridPoint extends TPoint implements AligmentPatternGridPoint {
    byte PointType;
    int DistanceWidth;
    int DistanceHeight;
    boolean LookedRight;
}
