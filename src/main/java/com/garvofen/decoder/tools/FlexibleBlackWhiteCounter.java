/*
 * Counts the pixels of pictureMap along a line, from the current scan position to its end, that
 * are at or below a caller-given threshold (black) or above it (white). setUp stores the line and
 * threshold, and countColors walks it and writes the totals to the public blackCount and
 * whiteCount fields. There is no length cap: the walk always runs until imagePosition equals
 * imageEndPosition.
 */
package com.garvofen.decoder.tools;

public class FlexibleBlackWhiteCounter
        extends
        SingleLineScanner {
    /**
     * Pixels with value <= this count as black; the comparison is against pictureMap values.
     */
    protected int Threshould;
    /**
     * Results of the last countColors call that returned true; a call with zero deltas leaves them
     * as they were.
     */
    public int blackCount;
    public int whiteCount;

    public FlexibleBlackWhiteCounter() {
    }

    public void setUp(TPoint startPoint,
                      TPoint endPoint,
                      int Threshould) {
        super.setUp(startPoint, endPoint);

        this.Threshould = Threshould;
    }

    public boolean countColors() {
        int blackCount = 0;
        int whiteCount = 0;
        int color,
                positionOffset;

        boolean result;

        // Both deltas zero means there is no direction to step in, so nothing is counted and false
        // is returned.
        if (dx == 0 && dy == 0) {
            result = false;
        } else {
            // Slanting line of 45 degree;
            if (dy == dx) {
                positionOffset = offsetX + offsetY;
                while (imagePosition != imageEndPosition) {
                    imagePosition += positionOffset;
                    color = pictureMap[imagePosition];
                    if (color <= Threshould) {
                        ++blackCount;
                    } else {
                        ++whiteCount;
                    }
                }
            } else {
                // Slanting line of 45-90 degree or line parallel to
                // vertical axe.
                if (dx <= dy) {
                    // Here dx < dy, since the equal case was taken above: Y advances every pixel
                    // and shift triggers an X step each time the accumulated dx reaches dy.
                    while (imagePosition != imageEndPosition) {
                        imagePosition += offsetY;
                        shift += dx;
                        if (shift >= dy) {
                            shift -= dy;
                            imagePosition += offsetX;
                        }
                        color = pictureMap[imagePosition];
                        if (color <= Threshould) {
                            ++blackCount;
                        } else {
                            ++whiteCount;
                        }
                    }
                }

                // Slanting line of 0-45 degree;
                else {
                    while (imagePosition != imageEndPosition) {
                        imagePosition += offsetX;
                        shift += dy;
                        if (shift >= dx) {
                            shift -= dx;
                            imagePosition += offsetY;
                        }
                        color = pictureMap[imagePosition];
                        if (color <= Threshould) {
                            ++blackCount;
                        } else {
                            ++whiteCount;
                        }
                    }
                }
            }

            // Counting into locals and copying at the end means the public fields change only once
            // the walk is done.
            this.blackCount = blackCount;
            this.whiteCount = whiteCount;
            result = true;
        }

        return result;
    }
}
