/*
 * Walks a pixel line between two points prepared by the inherited SingleLineScanner and records
 * where an expected colour appears, alternating between two colours after each hit, until the
 * requested number of hits is reached. init allocates the position array, setUp stores the line,
 * the count and the start colour, and searchSwitches then fills colorSwitchesPositions with linear
 * pixel indices. On success it also stores the last hit as searchSuccessX and searchSuccessY.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.SingleLineScanner;
import com.garvofen.decoder.tools.TPoint;

class BlackWhiteColorSwitchesSearcher extends SingleLineScanner {

    public final static int maxColorSwitchesCoordsCount = 3;
    protected int[] colorSwitchesPositions;
    protected int colorSwitchesCount;
    protected int searchSuccessX, searchSuccessY;
    protected int startFromColor;

    public void init( ) {
        colorSwitchesPositions = new int[maxColorSwitchesCoordsCount];
    }

    public void setUp( TPoint startPoint, TPoint endPoint, int colorSwitchesCount, int startFromColor ) {
        // colorSwitchesPositions has only three slots, so a larger count is rejected before the
        // line state is changed.
        if ( colorSwitchesCount > maxColorSwitchesCoordsCount ) {
            throw new IllegalArgumentException( "ColorChangesCount parameter value should be less or equals to maxColorChangesCoordsCount." );
        }
        super.setUp( startPoint, endPoint );
        this.colorSwitchesCount = colorSwitchesCount;
        this.startFromColor = startFromColor;
    }

    // Walks the line step by step and records the positions where the expected colour appears,
    // toggling the searched colour after each hit.
    public boolean searchSwitches( ) {
        boolean result = false;
        // If either end of the line lies outside the picture, false is returned without moving.
        if ( imageEndPosition < 0 || imageEndPosition >= pixelsCount || imagePosition < 0 || imagePosition > pixelsCount ) {
            return result;
        }

        int color, positionOffset, restColorChanges = colorSwitchesCount, ColorForSearch = startFromColor;
        // A zero-length line finds nothing, and the start pixel itself is never tested because
        // each step moves before reading.
        if ( dx != 0 || dy != 0 ) {
            if ( dy == dx ) {
                positionOffset = offsetX + offsetY;
                while ( imagePosition != imageEndPosition ) {
                    imagePosition += positionOffset;
                    color =  pictureMap[imagePosition];

                    if ( color == ColorForSearch ) {
                        // restColorChanges counts down, so with a count of 3 the hits land in
                        // slots 0, 1 and 2.
                        colorSwitchesPositions[colorSwitchesCount - restColorChanges] = imagePosition;
                        if ( --restColorChanges == 0 ) {
                            // Turns the linear index back into coordinates: with width 640, index
                            // 1925 gives y 3 and x 5.
                            searchSuccessY = imagePosition / width;
                            searchSuccessX = imagePosition - searchSuccessY * width;
                            return true;
                        }
                        // XOR with 0xff flips the searched colour, so a start colour of 0
                        // alternates with 0xff.
                        ColorForSearch ^= 0xff;
                    }
                }
            } else if ( dx > dy ) {
                // Steps along x every time and adds dy to shift, taking one row step when shift
                // reaches dx; with dx 4, dy 1 and shift starting at 0, the row changes on every
                // fourth step.
                while ( imagePosition != imageEndPosition ) {
                    imagePosition += offsetX;
                    if ( ( shift += dy ) >= dx ) {
                        shift -= dx;
                        imagePosition += offsetY;
                    }
                    color =  pictureMap[imagePosition];

                    if ( color == ColorForSearch ) {
                        colorSwitchesPositions[colorSwitchesCount - restColorChanges] = imagePosition;
                        if ( --restColorChanges == 0 ) {
                            searchSuccessY = imagePosition / width;
                            searchSuccessX = imagePosition - searchSuccessY * width;
                            return true;
                        }
                        ColorForSearch ^= 0xff;
                    }
                }
            } else {
                // Same walk with y as the longer axis.
                while ( imagePosition != imageEndPosition ) {
                    imagePosition += offsetY;
                    if ( ( shift += dx ) >= dy ) {
                        shift -= dy;
                        imagePosition += offsetX;
                    }
                    color =  pictureMap[imagePosition];

                    if ( color == ColorForSearch ) {
                        colorSwitchesPositions[colorSwitchesCount - restColorChanges] = imagePosition;
                        if ( --restColorChanges == 0 ) {
                            searchSuccessY = imagePosition / width;
                            searchSuccessX = imagePosition - searchSuccessY * width;
                            return true;
                        }
                        ColorForSearch ^= 0xff;
                    }
                }
            }
        }
        // Reached when the end point comes before enough hits; slots already written keep their
        // indices.
        return result;
    }
}
