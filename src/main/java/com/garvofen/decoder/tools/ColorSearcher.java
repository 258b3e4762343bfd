/*
 * Walks a line pixel by pixel from the current scan position toward its end, stopping at the first
 * pixel whose value in pictureMap equals a requested color. setUp stores the line and the color to
 * find, and searchForColor performs the walk. The walk leaves the scan position on the matching
 * pixel, so calling searchForColor again continues past it and finds the next occurrence along the
 * same line.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.geometry.Point;

/**
 * Класс используется для поиска цвета на линии
 * от одной точки до другой.
 * <p/>
 * Для следующей точки не задаются координаты концов линии обзора:
 * предполагается, что точка обзора и направление осталось таким же,
 * но концы переместились в следующие точки исходной линии.
 */

public class ColorSearcher
        extends
        SingleLineScanner {
    /**
     * Exact pixel value searchForColor looks for; it is compared for equality, so no threshold
     * range applies.
     */
    protected int ColorForSearch;

    public ColorSearcher() {
    }

    public void setUp(
            Point startPoint,
            Point endPoint,
            int ColorForSearch
    ) {
        // The Point overload only unpacks coordinates so that both overloads share the int
        // version's setup.
        setUp(startPoint.Coordinate_X,
                startPoint.Coordinate_Y,
                endPoint.Coordinate_X,
                endPoint.Coordinate_Y,
                ColorForSearch);
    }

    public void setUp(
            int startPointX,
            int startPointY,
            int endPointX,
            int endPointY,
            int ColorForSearch
    ) {
        super.setUp(startPointX, startPointY, endPointX, endPointY);

        this.ColorForSearch = ColorForSearch;
    }

    /**
     * Returns true with imagePosition on the first matching pixel, or false once imagePosition
     * equals imageEndPosition. False is also returned without moving when both deltas are zero,
     * the end position lies outside 0..pixelsCount-1 or the start position outside 0..pixelsCount.
     */
    public boolean searchForColor() {
        boolean result = false;

        if (imageEndPosition >= 0 &&
                imageEndPosition < pixelsCount &&
                imagePosition >= 0 &&
                imagePosition <= pixelsCount) {
            int color,
                    positionOffset;

            if (dx != 0 ||
                    dy != 0) {
                // Slanting line of 45 degree;
                if (dy == dx) {
                    positionOffset = offsetX + offsetY;
                    // The end check comes before the step, so the end pixel is still examined
                    // while the starting pixel never is. Example: a 3-pixel diagonal with the
                    // color only at the end reads pixels 1, 2 and 3 and returns true at 3; without
                    // a match it returns false on the next pass.
                    do {
                        if (imagePosition == imageEndPosition) {
                            return result;
                        } else {
                            imagePosition += positionOffset;
                            color = pictureMap[imagePosition];
                        }
                    } while (color != ColorForSearch);

                    if (color == ColorForSearch) {
                        result = true;
                    }
                } else {
                    // Slanting line of 0-45 degree;
                    if (dx > dy) {
                        // Same walk with the error term: X advances every step and shift collects
                        // dy, adding a Y step each time it reaches dx.
                        do {
                            if (imagePosition == imageEndPosition) {
                                return result;
                            } else {
                                imagePosition += offsetX;
                                shift += dy;
                                if (shift >= dx) {
                                    shift -= dx;
                                    imagePosition += offsetY;
                                }
                                color = pictureMap[imagePosition];
                            }
                        } while (color != ColorForSearch);

                        if (color == ColorForSearch) {
                            result = true;
                        }
                    } else {
                        // Slanting line of 45-90 degree or line parallel to vertical axe.
                        do {
                            if (imagePosition == imageEndPosition) {
                                return result;
                            } else {
                                // Y advances every step and shift collects dx, adding an X step
                                // each time it reaches dy; a vertical line has dx 0 and never
                                // steps in X.
                                imagePosition += offsetY;
                                shift += dx;
                                if (shift >= dy) {
                                    shift -= dy;
                                    imagePosition += offsetX;
                                }
                                color = pictureMap[imagePosition];
                            }
                        } while (color != ColorForSearch);

                        if (color == ColorForSearch) {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }
}
