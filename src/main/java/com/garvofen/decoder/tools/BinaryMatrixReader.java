/*
 * Samples a square grid of code modules from a prepared image and classifies each one as black or
 * white. readBinaryMatrix runs four steps over one shared array, binaryMatrix. It clears every
 * entry, replaces each free entry with the percentage of dark pixels counted along lines across
 * the module, sharpens uncertain percentages against their neighbours, and finally writes
 * blackMarker or whiteMarker for each entry. init must run before prepare or dispose, since both
 * use bwCounter, and setUp must supply two distinct markers before reading.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ImageScanner;
import com.garvofen.decoder.common.geometry.FlexiblePoint;
import com.garvofen.decoder.common.geometry.Point;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.compatibility.Arrays;
import com.garvofen.decoder.compatibility.UnsupportedOperationException;

public class BinaryMatrixReader extends ImageScanner {
    protected static int FIXED_MODULE_WHITE;
    protected static int FIXED_MODULE_BLACK;

    protected int matrixWidth;
    /**
     * Holds sentinels, then percentages 0 to 100, then the two markers, all row-major with
     * matrixWidth entries per row.
     */
    protected int[] binaryMatrix;
    /**
     * Module corners, row-major with matrixWidth+1 points per row, so the module at row Y, column
     * X uses point Y*(matrixWidth+1)+X, the point after it, and the same pair one row down.
     */
    protected Point[] pFinalGrid;
    /**
     * Scratch points reused for every module when the mid-line segments are built.
     */
    protected FlexiblePoint MiddlePoint1;
    protected FlexiblePoint MiddlePoint2;

    protected static int FREE_MODULE;

    protected int blackMarker;
    protected int whiteMarker;

    protected BlackWhiteCounter bwCounter;

    /**
     * A module whose two diagonals yield more pixels than this is also sampled along its
     * mid-lines; binaryModuleActiveColorPercent is the dark percentage at or above which a module
     * becomes black. Both stay 0 until configure is called, in which case every module with any
     * counted pixel gets the mid-lines and every module ends up black.
     */
    private int minBinaryModuleDiagonalPixelsForExtendedReading;
    private int binaryModuleActiveColorPercent;

    static {
        // Negative sentinels keep fixed modules apart from free ones, because readPercentMatrix
        // treats any entry at or above FREE_MODULE as free.
        FIXED_MODULE_BLACK = -1;
        FIXED_MODULE_WHITE = -2;
        FREE_MODULE = 0;
    }

    /**
     * Always throws, so the only way to prepare this reader is the three-argument prepare.
     */
    @Override
    protected void prepare(CodeSnapshot pSourse) {
        throw new UnsupportedOperationException("Not supported in BinaryMatrix reader class. User prepare(CodeSnapshot, Point[], int) method.");
    }

    /**
     * false is accepted and does nothing; true always throws, since black and white are instead
     * chosen through the markers given to setUp.
     */
    @Override
    protected void setInversedColorMode(boolean isInversedColorMode) {
        if (isInversedColorMode)
            throw new UnsupportedOperationException("Not supported in BinaryMatrix reader class. User setUp() method to setup markers for black and white modules");
    }

    /**
     * Prepares the inherited scanner and bwCounter on the same snapshot and stores the grid and
     * width; bwCounter must already exist, so init has to run first.
     */
    protected void prepare(CodeSnapshot pSourse, Point[] pGrid, int matrixWidth) {
        super.prepare(pSourse);
        bwCounter.prepare(pSourse);
        this.pFinalGrid = pGrid;
        this.matrixWidth = matrixWidth;
    }

    @Override
    public void dispose() {
        super.dispose();
        bwCounter.dispose();
        pFinalGrid = null;
    }

    public void configure(int minBinaryModuleDiagonalPixelsForExtendedReding, int binaryModuleActiveColorPercent) {
        this.minBinaryModuleDiagonalPixelsForExtendedReading = minBinaryModuleDiagonalPixelsForExtendedReding;
        this.binaryModuleActiveColorPercent = binaryModuleActiveColorPercent;
    }

    /**
     * These are the values convertToBinaryMatrix writes; both default to 0, so readBinaryMatrix
     * refuses to run until this is called.
     */
    public void setUp(int blackMarker, int whiteMarker) {
        if ( blackMarker == whiteMarker )
            throw new IllegalArgumentException("blackMarker argument should NOT be equivalent to whiteMarker argument, there are no sense in equivalent markers.");

        this.blackMarker = blackMarker;
        this.whiteMarker = whiteMarker;
    }

    /**
     * Allocates the helpers used by prepare, dispose and readPercentMatrix; calling it again
     * replaces them.
     */
    public void init() {
        bwCounter = new BlackWhiteCounter();
        MiddlePoint1 = new FlexiblePoint();
        MiddlePoint2 = new FlexiblePoint();
    }

    /**
     * Marks every module free so that all are measured; being protected and non-final, it can be
     * overridden to place the FIXED sentinels, which readPercentMatrix turns into 100 and 0.
     */
    protected void fillFixedModules(){
        Arrays.fill(binaryMatrix, 0, matrixWidth*matrixWidth, FREE_MODULE);
    }

    protected void readPercentMatrix(float byPercentCoefficient){
        FlexiblePoint MiddlePoint1 = this.MiddlePoint1;
        FlexiblePoint MiddlePoint2 = this.MiddlePoint2;
        Point PointLU, PointLD;
        Point PointRU, PointRD;
        int ColorBlackGlobal, ColorWhiteGlobal;
        int Threshold;

        int FIXED_MODULE_BLACK = BinaryMatrixReader.FIXED_MODULE_BLACK;
        int FREE_MODULE = BinaryMatrixReader.FREE_MODULE;
        int indexMatrix = 0;
        int SideSizeOfGrid = matrixWidth + 1;
        // The image is cut into quarters on each axis; for a 400x400 image each window is 100
        // pixels on a side.
        int WindowSize_X = width >> 2;
        int WindowSize_Y = height >> 2;
        int Percent, grid;
        int Module, Difference;

        for (int Y = 0; Y < matrixWidth; Y++) {
            for (int indexByte = indexMatrix; indexByte < indexMatrix + matrixWidth; indexByte++) {


                if (binaryMatrix[indexByte] >= FREE_MODULE) {
                    // Adding Y skips the extra corner point each grid row has: with matrixWidth
                    // 10, module row 2, column 3 is entry 23 and its top-left corner is grid point
                    // 25.
                    grid = indexByte + Y;
                    PointLU = pFinalGrid[grid];
                    PointRU = pFinalGrid[grid + 1];
                    grid += SideSizeOfGrid;
                    PointLD = pFinalGrid[grid];
                    PointRD = pFinalGrid[grid + 1];
                    ColorBlackGlobal = 0;
                    ColorWhiteGlobal = 0;
                    // the image is split into a 4x4 grid of windows, each with its own threshold
                    Module = (PointLU.Coordinate_Y / WindowSize_Y) * 4 + (PointLU.Coordinate_X / WindowSize_X);
                    // The clamp keeps points on the far edge from indexing past the last of the 16
                    // windows; a point at (250, 120) in a 400x400 image falls in window 1*4+2=6.
                    if (Module > 15) Module = 15;

                    // A positive coefficient moves the threshold toward the window's histogram
                    // maximum and a negative one toward its minimum. With threshold 100, maximum
                    // 180 and 0.25 it becomes 120; with minimum 40 and -0.5 it becomes 70.
                    if (byPercentCoefficient > 0) {
                        Difference = MaxLevelHistogram[Module] - Thresholds[Module];
                        Threshold = Thresholds[Module] + AdvMath.round(Difference * byPercentCoefficient);
                    }
                    else if (byPercentCoefficient < 0) {
                        Difference = Thresholds[Module] - MinLevelHistogram[Module];
                        Threshold = Thresholds[Module] + AdvMath.round(Difference * byPercentCoefficient);
                    }
                    else
                        Threshold = Thresholds[Module];


                    // Both diagonals are always counted, from top-left to bottom-right and from
                    // top-right to bottom-left.
                    bwCounter.setUpFlexible(PointLU, PointRD, Threshold);
                    bwCounter.countColors();
                    ColorBlackGlobal += bwCounter.blackCount;
                    ColorWhiteGlobal += bwCounter.whiteCount;
                    bwCounter.setUpFlexible(PointRU, PointLD, Threshold);
                    bwCounter.countColors();
                    ColorBlackGlobal += bwCounter.blackCount;
                    ColorWhiteGlobal += bwCounter.whiteCount;
                    // Only modules with enough pixels also get the horizontal and vertical
                    // mid-lines, which join the midpoints of opposite sides.
                    if ((ColorBlackGlobal + ColorWhiteGlobal) > minBinaryModuleDiagonalPixelsForExtendedReading) {

                        MiddlePoint1.GetMiddlePointOfLength(PointLU, PointLD);
                        MiddlePoint2.GetMiddlePointOfLength(PointRU, PointRD);
                        bwCounter.setUpFlexible(MiddlePoint1, MiddlePoint2, Threshold);
                        bwCounter.countColors();
                        ColorBlackGlobal += bwCounter.blackCount;
                        ColorWhiteGlobal += bwCounter.whiteCount;

                        MiddlePoint1.GetMiddlePointOfLength(PointLU, PointRU);
                        MiddlePoint2.GetMiddlePointOfLength(PointLD, PointRD);
                        bwCounter.setUpFlexible(MiddlePoint1, MiddlePoint2, Threshold);
                        bwCounter.countColors();
                        ColorBlackGlobal += bwCounter.blackCount;
                        ColorWhiteGlobal += bwCounter.whiteCount;
                    }
                    // Percent is the rounded dark share of all pixels counted for this module.
                    Percent = AdvMath.round(AdvMath.percentsCount(ColorBlackGlobal + ColorWhiteGlobal, ColorBlackGlobal));
                    // A rounded 100 or 0 that still saw pixels of the other colour becomes 99 or
                    // 1, so an exact 100 or 0 comes only from a one-coloured sample or a fixed
                    // module.
                    if (Percent == 100) {
                        if (ColorWhiteGlobal != 0) Percent--;
                    }
                    else if (Percent == 0) {
                        if (ColorBlackGlobal != 0) Percent++;
                    }
                    binaryMatrix[indexByte] = Percent;
                }
                else if (binaryMatrix[indexByte] == FIXED_MODULE_BLACK)
                    binaryMatrix[indexByte] = 100;
                else
                    binaryMatrix[indexByte] = 0;

            }
            // Advances to the first entry of the next module row.
            indexMatrix += matrixWidth;
        }
    }


    /**
     * Pushes modules in the uncertain band toward black or white by comparing each with its direct
     * neighbours. Edits are made in place, so a module sees neighbours already changed earlier in
     * the scan. Edge passes count the missing outside neighbour as 0 but still divide by three,
     * while inner passes use all four neighbours.
     */
    protected void correctPercentMatrix() {
        int[] percentMatrix = binaryMatrix;
        int width = matrixWidth;
        int Left, Right, Up, Down;
        float Average;
        int border;

        // top edge: compare each module with its three neighbours
        border = width-7;
        // Top row, skipping seven modules at each end. A value from 16 to 84 above its neighbour
        // average is set to 51 if below 50; one at or below the average is set to 49 if at least
        // 50. For 40 with neighbours 20, 10 and 30 the average is 20, so it becomes 51.
        for (int X = 7; X < border; X++) {
            int Percent = percentMatrix[X];

            if ((Percent > 15) && (Percent < 85)) {
                Down = percentMatrix[X+width];
                Right = percentMatrix[X+1];
                Left = percentMatrix[X-1];
                Up = 0;
                Average = ((Up + Down + Right + Left) / 3.0f);

                if (Percent > Average) {
                    if (Percent < 50)
                        percentMatrix[X] = 49+2;
                }
                else {
                    if (Percent >= 50)
                        percentMatrix[X] = 49+0;
                }
            }
        }

        // right edge
        border = width-1;
        // Last column, rows 7 to width-2, using the same rule as the top row.
        for (int Y = 7; Y < border; Y++) {

            int Percent = percentMatrix[Y*width+width-1];
            if ((Percent > 15) && (Percent < 85)) {
                Up = percentMatrix[(Y+1)*width+width-1];
                Down = percentMatrix[(Y-1)*width+width-1];
                Left = percentMatrix[Y*width+width-2];
                Right = 0;

                Average = ((Up + Down + Right + Left) / 3.0f);

                if (Percent > Average) {
                    if (Percent < 50)
                        percentMatrix[Y*width+width-1] = 49+2;
                }
                else {
                    if (Percent >= 50)
                        percentMatrix[Y*width+width-1] = 49+0;
                }
            }

        }


        // left edge
        border = width-7;
        // First column, rows 7 to width-8; here X is the row index.
        for (int X = 7; X < border; X++) {

            int Percent = percentMatrix[X*width];
            if ((Percent > 15) && (Percent < 85)) {
                Up = percentMatrix[(X+1)*width];
                Down = percentMatrix[(X-1)*width];
                Right = percentMatrix[X*width + 1];
                Left = 0;

                Average = ((Up + Down + Right + Left) / 3.0f);


                if (Percent > Average) {
                    if (Percent < 50)
                        percentMatrix[X*width] = 49+2;
                }
                else {
                    if (Percent >= 50)
                        percentMatrix[X*width] = 49+0;
                }
            }

        }

        // bottom edge
        border = width-1;
        // Last row, columns 7 to width-2; here Y is the column index.
        for (int Y = 7; Y < border; Y++) {
            int Percent = percentMatrix[(width-1) * width+Y];
            if ((Percent > 15) && (Percent < 85)) {
                Up = percentMatrix[(width-2) * width+Y];
                Left = 0;
                Right = percentMatrix[(width-1) * width + Y+1];
                Down = percentMatrix[(width-1) * width+ Y-1];

                Average = ((Up + Down + Right + Left) / 3.0f);

                if (Percent > Average) {
                    if (Percent < 50)
                        percentMatrix[(width-1) * width + Y] = 49+2;
                }
                else {
                    if (Percent >= 50)
                        percentMatrix[(width-1) * width + Y] = 49+0;
                }
            }
        }


        // inner modules: shift uncertain values away from the neighbour average
        border = width-1;
        // Inner modules from 11 to 84 move by Minus, about a third of their value, and rises only
        // apply below 50. A 40 has Minus 13 and, with neighbours averaging 20, exceeds 33 and
        // rises to 53. A 60 has Minus 19 and, with neighbours averaging 90, is at most 74.8 and
        // drops to 41.
        for (int Y = 1; Y < border; Y++) {
            for (int X= 1; X < border; X++) {
                int Percent = percentMatrix[(Y * width) + X];
                if ((Percent < 85) && (Percent > 10)) {
                    Up = percentMatrix[((Y-1) * width) + X];
                    Down = percentMatrix[((Y+1) * width) + X];
                    Right = percentMatrix[(Y * width) + X+1];
                    Left = percentMatrix[(Y * width) + X-1];
                    Average = ((Up + Down + Right + Left) / 4f);


                    int Minus = AdvMath.round(0.32f*Percent);

                    if (Percent > (Average + Minus)) {
                        if (Percent < 50) {
                            percentMatrix[(Y * width) + X] +=Minus;
                        }
                    }
                    else if (Percent <= (Average - 0.8f*Minus)) {
                        percentMatrix[(Y * width) + X] -=Minus;
                    }
                }
            }

        }



        border = width-1;
        // A second inner pass snaps remaining uncertain modules to 51 or 49 by which side of the
        // neighbour average they lie on; a value equal to the average is left unchanged.
        for (int Y = 1; Y < border; Y++) {
            for (int X= 1; X < border; X++) {
                int Percent = percentMatrix[Y * width + X];

                if ((Percent < 85) && (Percent > 10)) {
                    Up = percentMatrix[(Y-1) * width + X];
                    Down = percentMatrix[(Y+1) * width + X];
                    Right = percentMatrix[Y * width + X+1];
                    Left = percentMatrix[Y * width + X-1];
                    Average = ((Up + Down + Right + Left) / 4.0f);

                    if (Percent > Average) {
                        if (Percent <= 50)
                            percentMatrix[Y * width + X] = 49+2;
                    }
                    else if (Percent < Average) {
                        if (Percent >= 50)
                            percentMatrix[Y * width + X] = 49+0;
                    }
                }
            }
        }
    }

    /**
     * Overwrites every entry with a marker; with an active percent of 50, the 51 and 49 written by
     * the corrections fall on the black and white sides, and afterwards the array no longer holds
     * percentages.
     */
    protected void convertToBinaryMatrix() {
        int blackMarker = this.blackMarker;
        int whiteMarker = this.whiteMarker;
        int percentModuleActiveColorPercent = binaryModuleActiveColorPercent;

        int i;
        int matrixLength = matrixWidth * matrixWidth;

        for (i=0; i<matrixLength; i ++) {
            if (binaryMatrix[i]>= percentModuleActiveColorPercent) {
                binaryMatrix[i]= blackMarker;
            }
            else {
                binaryMatrix[i]= whiteMarker;
            }
        }


    }

    /**
     * Order matters, since each step consumes what the previous one wrote into binaryMatrix; this
     * check repeats the setUp rule to catch markers that were never set.
     */
    public void readBinaryMatrix(float byPercentCoefficient){
        if (whiteMarker == blackMarker)
            throw new IllegalStateException("Setup binary matrix markers for black and white modules using setUp(...) method.");

        fillFixedModules();
        readPercentMatrix(byPercentCoefficient);
        correctPercentMatrix();
        convertToBinaryMatrix();
    }
}
