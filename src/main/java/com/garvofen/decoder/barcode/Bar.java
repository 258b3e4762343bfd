/*
 * One bar of a scanned line: its pixel width, whether it is light or dark, and where it was found.
 * Each bar is linked to the next through pNext.
 */
package com.garvofen.decoder.barcode;

class Bar implements Definitions {

    protected Bar pNext;
    protected int IndexInList;
    protected int Color;
    protected int pixelWidth;
    protected int barWidth;
    protected int Coordinate_X;
    protected int Coordinate_Y;

    protected void set(int _pixelWidth, boolean colorLight, int Coordinate_X, int Coordinate_Y) {
        this.pixelWidth = _pixelWidth;
        // 2 = light bar, 1 = dark bar
        if (colorLight) {
            this.Color = 2;
        } else {
            this.Color = 1;
        }
        this.Coordinate_X = Coordinate_X;
        this.Coordinate_Y = Coordinate_Y;
    }

    /**
     * Follows pNext OffsetInElements times, so an offset of 0 returns this bar. The list must hold
     * at least that many following bars, or a NullPointerException results.
     */
    protected Bar getBarAfterOffset(int OffsetInElements) {
        Bar pResultBar = this;
        for (int Counter = 0; Counter < OffsetInElements; Counter++) {
            pResultBar = pResultBar.pNext;
        }
        return pResultBar;
    }
}
