/*
 * Finds straight edges of one chosen color in a prepared image by sampling an even grid of rows
 * and columns and keeping the longest distinct lines. init sizes the result buffer and the
 * scan-coordinate arrays, prepare places the grid across the image, setUp picks the color, and
 * findLines then walks each grid row and column. At every change between the line color and any
 * other value it asks pointBelongsToLine about that pixel. Accepted candidates in lastFoundLine
 * are filtered by hasEquivalentLine and merged into linesBuffer by updateLinesBuffer, which keeps
 * linesCount and minBufferLine current.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.geometry.Line;

/**
 * <p>This class is able to search for lines with some color.</p>
 * <p>For details, see {@link #findLines()}.</p>
 *
 */
public class ImageLinesSearcher extends SingleLineSeacher {

    /**
     * Holds buffer of found lines.
     */
    protected Line[] linesBuffer;

    /**
     * Holds line with min length among lines in the buffer.
     */
    protected Line minBufferLine;

    /**
     * Holds buffered lines count.
     */
    protected int linesCount = 0;

    /** Hold the position of line with min length among lines in the buffer.*/
    protected int minBufferLineIndex;

    /** Holds the min element length of buffer */
    protected int minBufferLineSize;

    /** Holds an image scan lines count in each direction */
    protected int scanLinesCount;

    /** Coordinates array for image scanning in X direction */
    protected int[] arrayX;

    /** Coordinates array for image scanning in Y direction */
    protected int[] arrayY;

    /** Holds line color */
    protected int linesColor;

    protected void init(int searchForLines, int scanLinesCount) {
        super.init();
        // All Line objects are created once here and later filled with set, so the entries in
        // linesBuffer are reused and overwritten by every findLines call.
        linesBuffer = new Line[searchForLines];
        for (int i = 0; i < linesBuffer.length; i++) {
            linesBuffer[i] = new Line();
        }
        arrayX = new int[scanLinesCount];
        arrayY = new int[scanLinesCount];
        this.scanLinesCount = scanLinesCount;
    }

    @Override
    protected void prepare(CodeSnapshot image) {
        int oldWidth = width;
        int oldHeight = height;
        super.prepare(image);
        // Coordinates are recomputed only when the size changes, so same-sized snapshots reuse the
        // previous grid. Each coordinate sits in the middle of an equal band: width 640 with 8
        // scan lines gives a step of 80 and columns 40, 120, ..., 600. scanLinesCount must be
        // non-zero, and a width below scanLinesCount gives a step of 0 and puts every column at 0.
        if (width != oldWidth) {
            int StepX = width / scanLinesCount;
            int StepXdiv2 = StepX / 2;
            for (int i = 0; i < scanLinesCount; i++) {
                arrayX[i] = StepX * i + StepXdiv2;
            }
        }
        if (height != oldHeight) {
            int StepY = height / scanLinesCount;
            int StepYdiv2 = StepY / 2;
            for (int i = 0; i < scanLinesCount; i++) {
                arrayY[i] = StepY * i + StepYdiv2;
            }
        }
    }

    @Override
    protected void init() {
        // Blocks the inherited no-argument init, since the buffers and scan arrays here are only
        // created by init(int, int).
        throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Use init(int searchLinesCount) instead.");
    }

    protected void setUp(int linesColor) {
        this.linesColor = linesColor;
    }

    /**
     * <p>Searches the image for lines of the set color, scanning it along the scan lines in both
     * directions, and keeps the longest found lines without equivalents in the lines buffer.</p>
     *
     */
    protected void findLines() {
        final int _COLOR_BLACK = this.linesColor;
        // XOR with 255 gives the opposite 8-bit value: a line color of 0 makes this 255, and 255
        // makes it 0.
        final int _COLOR_WHITE = _COLOR_BLACK ^ 255;
        //Cache variables for speed purpose
        final int[] pictureMap = this.pictureMap;
        final int width = this.width;
        final int height = this.height;

        // Resetting the count discards the previous call's results; the Line objects stay and are
        // overwritten.
        linesCount = 0;

        // With an empty buffer, slot 0 is the first to be filled, so it stands as the shortest
        // line until updateLinesBuffer finds a shorter one.
        minBufferLine = linesBuffer[0];
        minBufferLineSize = Integer.MAX_VALUE;

        int BorderCoordinateStart;
        int BorderCoordinateEnd;
        int forStart;
        int forEnd;
        int forX;
        int forY;
        int pointPosition;

        int ScanPoint1;

        int ColorValuePoint1;

        int Coordinate_X;
        int Coordinate_Y;

        //Searching for edges in X direction
        for (forY = 0; forY < scanLinesCount; forY++) {
            //Set first direction front buffered point color as white
            ScanPoint1 = _COLOR_WHITE;
            //Set start point for forward direction scanning
            // First point on left edge of square scanning window
            forStart = 0;
            // Index of the first pixel of row arrayY[forY] in the row-major pictureMap.
            BorderCoordinateStart = arrayY[forY] * width;
            //Set start point for backward direction scanning
            // First point on right edge of square scanning window
            forEnd = width - 1;
            BorderCoordinateEnd = width - 1 + arrayY[forY] * width;

            //Reduce the scanning window in forward direction
            while (forStart < forEnd) {
                if (_COLOR_BLACK == pictureMap[BorderCoordinateStart]) {
                    forStart++;
                    BorderCoordinateStart++;
                } else break;
            }
            //Reduce the scanning window in backward direction
            while (forStart < forEnd) {
                if (_COLOR_BLACK == pictureMap[BorderCoordinateEnd]) {
                    forEnd--;
                    BorderCoordinateEnd--;
                } else break;
            }
            pointPosition = BorderCoordinateStart;
            Coordinate_Y = arrayY[forY];

            //Scan the image with reduced window
            for (forX = forStart; forX < forEnd; forX++, pointPosition++) {
                //Read new point value
                ColorValuePoint1 = pictureMap[pointPosition];
                //If color of the new point is different from the buffered point color then
                //check the line through the color border point.
                if (ColorValuePoint1 != ScanPoint1) {
                    // Entering the line color reports the first line-colored pixel, and leaving it
                    // reports the previous pixel, the last line-colored one. With line color 0,
                    // the row 255, 255, 0, 0, 255 yields x = 2 and then x = 3.
                    if (_COLOR_BLACK == ColorValuePoint1) {
                        Coordinate_X = forX;
                    } else {
                        Coordinate_X = forX - 1;
                    }
                    //Set new front buffered point color
                    ScanPoint1 = ColorValuePoint1;

                    // Only candidates that pointBelongsToLine accepts and that repeat no buffered
                    // line reach the buffer.
                    if (pointBelongsToLine(Coordinate_X, Coordinate_Y, _COLOR_BLACK)) {
                        if (!hasEquivalentLine()) {
                            updateLinesBuffer();
                        }
                    }
                }
            }
        }

        //Searching for edges in Y direction
        for (forX = 0; forX < scanLinesCount; forX++) {
            //Set first direction front buffered point color as white
            ScanPoint1 = _COLOR_WHITE;
            //Set start point for forward direction scanning
            forStart = 0;
            // Column scans start at the top pixel of column arrayX[forX] and move by width per
            // step, mirroring the row pass.
            BorderCoordinateStart = arrayX[forX];
            //Set start point for backward direction scanning
            forEnd = height - 1;
            // Index of the bottom pixel of the same column.
            BorderCoordinateEnd = arrayX[forX] + width * forEnd;

            //Reduce the scanning window in forward direction
            while (forStart < forEnd) {
                if (_COLOR_BLACK == pictureMap[BorderCoordinateStart]) {
                    forStart++;
                    BorderCoordinateStart += width;
                } else break;
            }

            //Reduce the scanning window in backward direction
            while (forStart < forEnd) {
                if (_COLOR_BLACK == pictureMap[BorderCoordinateEnd]) {
                    forEnd--;
                    BorderCoordinateEnd -= width;
                } else break;
            }

            Coordinate_X = arrayX[forX];
            pointPosition = BorderCoordinateStart;

            //Scan the image with reduced window
            for (forY = forStart; forY < forEnd; forY++, pointPosition += width) {
                //Read new point value
                ColorValuePoint1 = pictureMap[pointPosition];
                //If color of the new point is different from the buffered point color then
                //check the line through the color border point.
                if (ColorValuePoint1 != ScanPoint1) {
                    // Same first/last pixel rule as in the row pass, applied to the y coordinate.
                    if (_COLOR_BLACK == ColorValuePoint1) {
                        Coordinate_Y = forY;
                    } else {
                        Coordinate_Y = forY - 1;
                    }
                    //Set new front buffered point color
                    ScanPoint1 = ColorValuePoint1;

                    if (pointBelongsToLine(Coordinate_X, Coordinate_Y, _COLOR_BLACK)) {
                        if (!hasEquivalentLine()) {
                            updateLinesBuffer();
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks if currently found line presents on image twice.
     *
     * @return boolean
     *            true if line has equivalent in linesBuffer
     */
    private boolean hasEquivalentLine() {
        // Only the first linesCount entries are compared; slots past it still hold lines from an
        // earlier search.
        for (int i = 0; i < linesCount; i++) {
            Line curLine = linesBuffer[i];
            if (curLine.isParallel(lastFoundLine)) {
                int Size1 = curLine.distanceToPoint(lastFoundLine.startX, lastFoundLine.startY);
                int Size2 = curLine.distanceToPoint(lastFoundLine.endX, lastFoundLine.endY);
                int Size3 = lastFoundLine.distanceToPoint(curLine.startX, curLine.startY);
                int Size4 = lastFoundLine.distanceToPoint(curLine.endX, curLine.endY);
                // A new line counts as a repeat when it is parallel to a buffered one and any two
                // of the four endpoint distances are zero, for example when both of its own
                // endpoints give distance 0 from the buffered line.
                if ((Size1 == 0 && Size2 == 0) || (Size1 == 0 && Size3 == 0) ||
                        (Size1 == 0 && Size4 == 0) || (Size2 == 0 && Size3 == 0) ||
                        (Size2 == 0 && Size4 == 0) || (Size3 == 0 && Size4 == 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateLinesBuffer() {
        // While there is room, the line is copied into the next free slot. The first copy goes
        // into slot 0, which is already minBufferLine, so the comparison is false there.
        if (linesCount < linesBuffer.length) {
            linesBuffer[linesCount].set(lastFoundLine);
            if (lastFoundLine.length < minBufferLine.length) {
                minBufferLine = linesBuffer[linesCount];
            }
            linesCount++;
        } else {
            // When full, a line no longer than the shortest buffered one is dropped. Otherwise it
            // overwrites the shortest slot in place, and the buffer is rescanned because that slot
            // may no longer be the minimum: lengths 10, 4, 7 with a new 6 become 10, 6, 7, and
            // minBufferLine moves to the 6.
            if (minBufferLine.length >= lastFoundLine.length) {
                return;
            }
            minBufferLine.set(lastFoundLine);
            int bufferLength = linesBuffer.length;
            Line minLine = linesBuffer[0];
            float minSize = minLine.length;
            for (int i = 1; i < bufferLength; i++) {
                if (linesBuffer[i].length < minSize) {
                    minLine = linesBuffer[i];
                    minSize = minLine.length;
                }
            }
            minBufferLine = minLine;
        }
    }
}
