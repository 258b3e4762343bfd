/*
 * Kinds of points in the alignment grid (AligmentGridPoint.PointType).
 */
package com.garvofen.decoder.qrcode;

interface AligmentPatternGridPoint {
    byte EmptyPointMarker = 0;
    byte FinderPatternMarker = 1;
    byte AlignmentPatternMarker = 2;
    byte CrossPointMarker = 3;
    byte IntersectionInsteadOfAP = 4;
}
