/*
 * Walks the pixels of a line from the current scan position toward its end and tallies how many
 * are dark or light, so a caller can judge the black/white ratio along that line. One of three
 * setUp variants must run first. The two-argument form counts the whole line on the binary map,
 * the three-argument form also caps how many pixels are read, and setUpFlexible switches to the
 * grey image with a caller-given threshold. countColors then does the walk and stores the tallies
 * that getColorCount reports. countColors never resets the scan position or the shift term it
 * steps with, so a later call resumes where the previous one stopped.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.geometry.Point;

/**
 * Класс используется для расчёта соотношения черных и белых пикселей
 * между двумя точками (устанавливается регулируемый размер окна).
 * <p/>
 * Для следующей точки не задаются координаты первой и второй точек:
 * предполагается, что точка обзора и направление осталось таким же,
 * но начальная точка переместилась в следующую точку исходной линии.
 */

public class BlackWhiteCounter
        extends
        SingleLineScanner {
    /**
     * Grey-level cut used by countColors; -1 means none was set, which makes countColors read
     * pictureMap and compare against COLOR_BLACK instead.
     */
    protected int Threshould;
    /**
     * Maximum number of pixels one countColors call may read; -1 means no cap, because
     * decrementing from -1 never reaches the 0 that stops the loop.
     */
    protected int restLength;
    /**
     * Tallies from the last countColors call, read through getColorCount.
     */
    protected int blackCount;
    protected int whiteCount;

    public BlackWhiteCounter() {
    }

    public void setUp(
            Point startPoint,
            Point endPoint,
            int maxLength
    ) {
        super.setUp(startPoint, endPoint);

        restLength = maxLength;
        // Clearing the threshold here keeps a value left by an earlier setUpFlexible call from
        // applying to this scan.
        Threshould = -1;
    }

    @Override
    public void setInversedColorMode(boolean inversed) {
        if (inversed) {
            // Only the non-inverted mode is accepted; passing false does nothing.
            throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Not supported by BlackWhiteCounter class.");
        }
    }

    @Override
    public void setUp(Point startPoint, Point endPoint) {
        super.setUp(startPoint, endPoint);

        restLength = -1;
        Threshould = -1;
    }

    public void setUpFlexible(Point startPoint, Point endPoint, int Threshould) {
        super.setUp(startPoint, endPoint);

        restLength = -1;
        // A threshold of -1 passed here cannot be told apart from "no threshold", so countColors
        // falls back to the binary map.
        this.Threshould = Threshould;
    }

    public int getColorCount(int color) {
        int result;

        if (color == COLOR_BLACK) {
            result = blackCount;
        } else {
            if (color == COLOR_WHITE) {
                result = whiteCount;
            } else {
                throw new IllegalArgumentException("Color argument value should be COLOR_BLACK or COLOR_WHITE.");
            }
        }

        return result;
    }

    /**
     * Returns false and leaves the tallies untouched when both deltas are zero; returns false with
     * both tallies reset to 0 when the end position is outside 0..pixelsCount-1 or the start
     * position outside 0..pixelsCount.
     */
    public boolean countColors() {
        boolean result = false;

        if (imageEndPosition >= 0 &&
                imageEndPosition < pixelsCount &&
                imagePosition >= 0 &&
                imagePosition <= pixelsCount) {
            int Threshould;
            int[] imageSource;
            if (this.Threshould != -1) {
                Threshould = this.Threshould;
                imageSource = GreyImage;
            } else {
                Threshould = COLOR_BLACK;
                imageSource = pictureMap;
            }

            int restLength,
                    blackCount,
                    whiteCount,
                    color,
                    positionOffset;

            if (this.restLength != -1) {
                restLength = this.restLength;
            } else {
                restLength = -1;
            }

            blackCount = 0;
            whiteCount = 0;

            // Each branch advances before reading, so the starting pixel is never counted and the
            // end pixel is; a value equal to the threshold counts as black.
            if (dx != 0 || dy != 0) {
                // Slanting line of 45 degree;
                if (dy == dx) {
                    positionOffset = offsetX + offsetY;
                    while (imagePosition != imageEndPosition &&
                            restLength != 0) {
                        imagePosition += positionOffset;
                        color = imageSource[imagePosition];
                        if (color <= Threshould) {
                            ++blackCount;
                        } else {
                            ++whiteCount;
                        }
                        --restLength;
                    }
                }

                // Slanting line of 0-45 degree;
                else {
                    // Steps one pixel along X each time and adds dy to shift; when shift reaches
                    // dx the excess is removed and one Y step is taken. With dx=5, dy=2 and shift
                    // starting at 0, shift runs 2, 4, 1, 3, 0, giving Y steps on the 3rd and 5th
                    // pixels.
                    if (dx > dy) {
                        while (imagePosition != imageEndPosition &&
                                restLength != 0) {
                            imagePosition += offsetX;
                            shift += dy;
                            if (shift >= dx) {
                                shift -= dx;
                                imagePosition += offsetY;
                            }
                            color = imageSource[imagePosition];
                            if (color <= Threshould) {
                                ++blackCount;
                            } else {
                                ++whiteCount;
                            }
                            --restLength;
                        }
                    } else {
                        // Slanting line of 45-90 degree or line parallel to
                        // vertical axe.
                        while (imagePosition != imageEndPosition &&
                                restLength != 0) {
                            // Mirror of the branch above with X and Y swapped: Y advances every
                            // pixel and dx accumulates in shift, so a vertical line (dx 0) never
                            // steps in X.
                            imagePosition += offsetY;
                            shift += dx;
                            if (shift >= dy) {
                                shift -= dy;
                                imagePosition += offsetX;
                            }
                            color = imageSource[imagePosition];
                            if (color <= Threshould) {
                                ++blackCount;
                            } else {
                                ++whiteCount;
                            }
                            --restLength;
                        }
                    }
                }

                // Counting into locals and copying at the end means the fields never hold a
                // partial count.
                this.blackCount = blackCount;
                this.whiteCount = whiteCount;
                result = true;
            }
        } else {
            this.blackCount = 0;
            this.whiteCount = 0;
        }

        return result;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The grey image reference is dropped only after super.dispose() has run.
        GreyImage = null;
    }

}
