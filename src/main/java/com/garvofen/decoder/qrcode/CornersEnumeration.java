/*
 * Numbers of the four corners of a finder pattern or grid cell, as TPattern.corners orders them:
 * left-down, left-up, right-up, right-down.
 */
package com.garvofen.decoder.qrcode;

interface CornersEnumeration {
    int _CORNER_IN_PATTERN_LD = 0;
    int _CORNER_IN_PATTERN_LU = 1;
    int _CORNER_IN_PATTERN_RU = 2;
    int _CORNER_IN_PATTERN_RD = 3;
}
