/*
 * Walks the pixels of a binary picture along a straight line and measures a black, white, black
 * run sequence. setUp fixes the line through the superclass and sets a maximum number of pixels to
 * examine. searchHalfPatternSequence then steps pixel by pixel, using the position, end position,
 * shift accumulator and map inherited from the superclass. On success it stores the three run
 * lengths in fields for callers to read. setUp must come first, and the step budget is used up by
 * the search.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.SingleLineScanner;
import com.garvofen.decoder.tools.TPoint;

class HalfPatternSearcher extends SingleLineScanner {
    /**
     * Pixel count of the first black run; only setResults writes it, so a failed search leaves
     * earlier values in place.
     */
    protected int black1;
    protected int white;
    protected int black2;
    /**
     * Pixels the search may still sample; it drops by one per sampled pixel and is reset only by
     * setUp.
     */
    protected int restLength;

    public void setUp(TPoint beginPoint, TPoint endPoint, int length) {
        setUp(beginPoint.Coordinate_X, beginPoint.Coordinate_Y, endPoint.Coordinate_X, endPoint.Coordinate_Y, length);
    }

    /**
     * The length is stored after the superclass set-up, so it limits the scan of this line.
     */
    public void setUp(int labelX, int labelY, int carX, int carY, int length) {
        super.setUp(labelX, labelY, carX, carY);
        this.restLength = length;
    }

    protected void setResults(int black1, int white, int black2) {
        this.black1 = black1;
        this.white = white;
        this.black2 = black2;
    }

    public boolean searchHalfPatternSequence() {
        boolean result = false;
        // A zero vector means there is no direction to walk, so nothing is scanned and false is
        // returned.
        if ((dx != 0) || (dy != 0)) {
            int state = 0;
            int black1 = 0, black2 = 0, white = 0;
            int map_position;
            int map_position_increment;
            if (dy == dx) {
                map_position_increment = offsetX + offsetY;
// həm x, həm də y üzrə hərəkət edirik
                while (imagePosition != imageEndPosition && restLength != 0) {
                    imagePosition += map_position_increment;
                    map_position = pictureMap[imagePosition];
                    // The position moves before each read, so the start pixel is never sampled;
                    // e.g. pixels B B W B W X give black1=2, white=1, black2=1.
                    switch (state) {
                        case 0:
                            // Any value other than white counts toward the first black run.
                            if (map_position == COLOR_WHITE) {
                                state++;
                                white++;
                            } else black1++;
                            break;
                        case 1:
                            if (map_position == COLOR_BLACK) {
                                state++;
                                black2++;
                            } else white++;
                            break;
                        case 2:
                            if (map_position == COLOR_WHITE) {
                                state++;
                            } else black2++;
                            break;
                        // State 3 is tested only after one more step, so success needs a pixel
                        // past the closing white, within the budget and before the end.
                        case 3:
                            setResults(black1, white, black2);
                            return true;
                    }
                    restLength--;
                }
            } else if (dx > dy) {
                while (imagePosition != imageEndPosition && restLength != 0) {
                    imagePosition += offsetX;
                    shift += dy;
                    if (shift >= dx) {
                        shift -= dx;
                        imagePosition += offsetY;
                    }
                    map_position = pictureMap[imagePosition];
                    switch (state) {
                        case 0:
                            if (map_position == COLOR_WHITE) {
                                state++;
                                white++;
                            } else black1++;
                            break;
                        case 1:
                            if (map_position == COLOR_BLACK) {
                                state++;
                                black2++;
                            } else white++;
                            break;
                        case 2:
                            if (map_position == COLOR_WHITE) {
                                state++;
                            } else black2++;
                            break;
                        case 3:
                            setResults(black1, white, black2);
                            return true;
                    } // switch
                    restLength--;
                }
            } else {
                // The same stepping with the axes swapped: y advances every pixel and x only when
                // shift reaches dy.
                while (imagePosition != imageEndPosition && restLength != 0) {
                    imagePosition += offsetY;
                    shift += dx;
                    if (shift >= dy) {
                        shift -= dy;
                        imagePosition += offsetX;
                    }
                    map_position = pictureMap[imagePosition];
                    switch (state) {
                        case 0:
                            if (map_position == COLOR_WHITE) {
                                state++;
                                white++;
                            } else black1++;
                            break;
                        case 1:
                            if (map_position == COLOR_BLACK) {
                                state++;
                                black2++;
                            } else white++;
                            break;
                        case 2:
                            if (map_position == COLOR_WHITE) {
                                state++;
                            } else black2++;
                            break;
                        case 3:
                            setResults(black1, white, black2);
                            return true;
                    } // switch
                    restLength--;
                }
            }
        }
        // Reached when the end position or the budget runs out before state 3 is handled.
        return result;
    }
}
