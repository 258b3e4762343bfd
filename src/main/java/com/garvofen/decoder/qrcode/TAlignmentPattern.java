/*
 * One alignment pattern slot: its position in modules (APCoordVirtual), the image point where it
 * was found (APCoord) and whether it was found.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.TPoint;

class TAlignmentPattern {
    boolean found;
    TPoint APCoord = new TPoint();
    TPoint APCoordVirtual = new TPoint();
}
