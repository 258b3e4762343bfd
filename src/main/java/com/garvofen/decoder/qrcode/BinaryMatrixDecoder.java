/*
 * Builds a per-module bit mask of the QR symbol's function patterns, then hands the image, that
 * mask and the fitted grid to a MatrixReader that samples the modules. BinaryMatrix is a flat
 * array indexed y * DataMatrixSize + x. Each marking pass ORs in its own bit: 2 for finders and
 * separators, 8 for timing, 0x10 for format, 0x20 for version and 0x40 for alignment, so
 * overlapping regions keep every bit. init must run first, and markMatrixElements needs
 * DataMatrixSize and VersionTemp already set.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.decoder.CodeSnapshot;

abstract class BinaryMatrixDecoder extends PreciseGridCalculator implements BinaryMatrixFlags {

    protected int[] BinaryMatrix;
    protected MatrixReader matrixReader;
    protected byte[] iopPercentMatrix;

    @Override
    public void init() {
        super.init();
        // Sized for the largest symbol so one allocation serves every version; a given code uses
        // only the first DataMatrixSize * DataMatrixSize entries.
        BinaryMatrix = new int[VersionLimitations.MAX_MODULES_COUNT];
        matrixReader = new MatrixReader();
        matrixReader.init();
    }

    // Marks the three 7x7 finder patterns in the top-left, top-right and bottom-left corners.
    private void markPatterns() {
        int DataMatrixSize = this.DataMatrixSize;
        int TempY, TempX, TempReadData, to;
        // TempY steps by whole rows, and the column is added inside, so each loop covers a 7x7
        // square; the other two squares start at column or row DataMatrixSize - 7.
        for (TempY = 0, to = DataMatrixSize * 7; TempY < to; TempY += DataMatrixSize) {
            for (TempX = 0; TempX < 7; TempX++) {
                TempReadData = BinaryMatrix[TempX + TempY];
                TempReadData |= 2;
                BinaryMatrix[TempX + TempY] = TempReadData;
            }
        }

        for (TempY = 0, to = DataMatrixSize * 7; TempY < to; TempY += DataMatrixSize) {
            for (TempX = DataMatrixSize - 7; TempX < DataMatrixSize; TempX++) {
                TempReadData = BinaryMatrix[TempX + TempY];
                TempReadData |= 2;
                BinaryMatrix[TempX + TempY] = TempReadData;
            }
        }

        for (TempY = (DataMatrixSize - 7) * DataMatrixSize, to = DataMatrixSize * DataMatrixSize; TempY < to; TempY += DataMatrixSize) {
            for (TempX = 0; TempX < 7; TempX++) {
                TempReadData = BinaryMatrix[TempX + TempY];
                TempReadData |= 2;
                BinaryMatrix[TempX + TempY] = TempReadData;
            }
        }
    }

    // Marks the one-module separators around the finder patterns.
    private void markSeparators() {
        int DataMatrixSize = this.DataMatrixSize;
        int TempY, TempX, TempReadData, to;

        // For a 21-module grid the six loops cover column 7 rows 0-7 (indices 7, 28 ... 154), row
        // 7 columns 0-6 (147-153), column 13 rows 0-7, row 7 columns 13-20 (160-167), column 7
        // rows 13-20 and row 13 columns 0-6 (273-279).
        for (TempY = 7, to = DataMatrixSize * 8; TempY < to; TempY += DataMatrixSize) {
            TempReadData = BinaryMatrix[TempY];
            TempReadData |= 2;
            BinaryMatrix[TempY] = TempReadData;
        }

        for (TempX = DataMatrixSize * 7, to = DataMatrixSize * 7 + 7; TempX < to; TempX++) {
            TempReadData = BinaryMatrix[TempX];
            TempReadData |= 2;
            BinaryMatrix[TempX] = TempReadData;
        }

        for (TempY = DataMatrixSize - 8, to = TempY + DataMatrixSize * 8; TempY < to; TempY += DataMatrixSize) {
            TempReadData = BinaryMatrix[TempY];
            TempReadData |= 2;
            BinaryMatrix[TempY] = TempReadData;
        }

        for (TempX = DataMatrixSize - 8 + DataMatrixSize * 7, to = DataMatrixSize + DataMatrixSize * 7; TempX < to; TempX++) {
            TempReadData = BinaryMatrix[TempX];
            TempReadData |= 2;
            BinaryMatrix[TempX] = TempReadData;
        }

        for (TempY = DataMatrixSize * (DataMatrixSize - 8) + 7, to = DataMatrixSize * DataMatrixSize + 7; TempY < to; TempY += DataMatrixSize) {
            TempReadData = BinaryMatrix[TempY];
            TempReadData |= 2;
            BinaryMatrix[TempY] = TempReadData;
        }

        for (TempX = DataMatrixSize * (DataMatrixSize - 8), to = (DataMatrixSize - 8) * DataMatrixSize + 7; TempX < to; TempX++) {
            TempReadData = BinaryMatrix[TempX];
            TempReadData |= 2;
            BinaryMatrix[TempX] = TempReadData;
        }
    }

    // Marks the horizontal timing pattern on row 6 and the vertical one on column 6.
    private void markTimingPatterns() {
        int DataMatrixSize = this.DataMatrixSize;
        int TempY, TempX, TempReadData, to;

        // Row 6 runs from column 8 to DataMatrixSize - 9, leaving out the finder and separator
        // areas; in a 21-module grid that is indices 134-138. The second loop does the same down
        // column 6.
        for (TempX = DataMatrixSize * 6 + 8, to = DataMatrixSize - 8 + DataMatrixSize * 6; TempX < to; TempX++) {
            TempReadData = BinaryMatrix[TempX];
            TempReadData |= 8;
            BinaryMatrix[TempX] = TempReadData;
        }

        for (TempY = DataMatrixSize * 8 + 6, to = (DataMatrixSize - 8) * DataMatrixSize + 6; TempY < to; TempY += DataMatrixSize) {
            TempReadData = BinaryMatrix[TempY];
            TempReadData |= 8;
            BinaryMatrix[TempY] = TempReadData;
        }
    }

    private void markFormatInformation() {
        int DataMatrixSize = this.DataMatrixSize;
        int TempY, TempX, TempReadData, to;
        // Column 8, rows 0-5 only: row 6 there is the first module of the horizontal timing
        // pattern, so it is stepped over and (8,7), (8,8) and (7,8) are set one by one below.
        for (TempY = 8, to = DataMatrixSize * 6 + 8; TempY < to; TempY += DataMatrixSize) {
            TempReadData = BinaryMatrix[TempY];
            TempReadData |= 0x10;
            BinaryMatrix[TempY] = TempReadData;
        }

        TempY = DataMatrixSize * 7 + 8;
        TempReadData = BinaryMatrix[TempY];
        TempReadData |= 0x10;
        BinaryMatrix[TempY] = TempReadData;

        TempY += DataMatrixSize;
        TempReadData = BinaryMatrix[TempY];
        TempReadData |= 0x10;
        BinaryMatrix[TempY] = TempReadData;

        TempY = DataMatrixSize * 8 + 7;
        TempReadData = BinaryMatrix[TempY];
        TempReadData |= 0x10;
        BinaryMatrix[TempY] = TempReadData;

        // Row 8, columns 0-5, stopping before column 6, which the vertical timing pattern uses.
        for (TempX = DataMatrixSize * 8, to = TempX + 6; TempX < to; TempX++) {
            TempReadData = BinaryMatrix[TempX];
            TempReadData |= 0x10;
            BinaryMatrix[TempX] = TempReadData;
        }

        // Second copy: row 8 across the last eight columns, then column 8 down the last eight
        // rows.
        for (TempX = DataMatrixSize - 8 + DataMatrixSize * 8, to = DataMatrixSize + DataMatrixSize * 8; TempX < to; TempX++) {
            TempReadData = BinaryMatrix[TempX];
            TempReadData |= 0x10;
            BinaryMatrix[TempX] = TempReadData;
        }

        for (TempY = (DataMatrixSize - 8) * DataMatrixSize + 8, to = DataMatrixSize * DataMatrixSize + 8; TempY < to; TempY += DataMatrixSize) {
            TempReadData = BinaryMatrix[TempY];
            TempReadData |= 0x10;
            BinaryMatrix[TempY] = TempReadData;
        }
    }

    // Version information blocks exist only for versions 7 and above.
    private void markVersionInformation() {
        int DataMatrixSize = this.DataMatrixSize, TempY, TempX, TempReadData, to;
        if (this.VersionTemp > 6) {
            // Bottom-left block: rows DataMatrixSize - 11 to DataMatrixSize - 9, columns 0-5.
            for (TempY = (DataMatrixSize - 11) * DataMatrixSize, to = (DataMatrixSize - 8) * DataMatrixSize; TempY < to; TempY += DataMatrixSize) {
                for (TempX = 0; TempX < 6; TempX++) {
                    TempReadData = BinaryMatrix[TempX + TempY];
                    TempReadData |= 0x20;
                    BinaryMatrix[TempX + TempY] = TempReadData;
                }
            }

            // Top-right block, the transpose of the one above; TempReadData holds the row limit 6
            // * DataMatrixSize here, so the module value needs its own variable.
            for (TempReadData = DataMatrixSize * 6, TempX = DataMatrixSize - 11; TempX < DataMatrixSize - 8; TempX++) {
                for (TempY = 0; TempY < TempReadData; TempY += DataMatrixSize) {
                    int TempReadData1 = BinaryMatrix[TempX + TempY];
                    TempReadData1 |= 0x20;
                    BinaryMatrix[TempX + TempY] = TempReadData1;
                }
            }

        }
    }

    // Marks every 5x5 alignment pattern that does not overlap a finder pattern.
    private void markAlignmentPatterns() {
        int DataMatrixSize = this.DataMatrixSize;
        int x, y, TempX, TempY, TempReadData, AlignmentStepCur, AlignmentStep, AlignmentPatternCur, AlignmentPatternStep;
        // Both loops start at index 1 of the version's row, so element 0 is never used as a
        // centre; a zero entry ends the list, breaking the inner loop for a zero x and skipping a
        // zero y through the first test.
        for (AlignmentStepCur = 1; AlignmentStepCur < 8; ++AlignmentStepCur) {
            for (AlignmentStep = 1; AlignmentStep < 8; ++AlignmentStep) {
                AlignmentPatternCur = ALIGNMENT_PATTERNS_POSITIONS[VersionTemp - 1][AlignmentStepCur];
                if (AlignmentPatternCur == 0) {
                    break;
                }
                AlignmentPatternStep = ALIGNMENT_PATTERNS_POSITIONS[VersionTemp - 1][AlignmentStep];
                // Drops centres that would sit on a finder pattern: both coordinates at most 6
                // (top-left), x at most 6 with y at least DataMatrixSize - 7 (bottom-left), or x
                // at least DataMatrixSize - 7 with y at most 6 (top-right). With centres 6 and 18
                // in a 25-module grid, only (18,18) is marked.
                if (AlignmentPatternStep != 0 && (AlignmentPatternCur > 6 || AlignmentPatternStep > 6) &&
                        (AlignmentPatternCur > 6 || AlignmentPatternStep < DataMatrixSize - 7)
                        && (AlignmentPatternCur < DataMatrixSize - 7 || AlignmentPatternStep > 6)) {
                    // Flags the 5x5 square from centre - 2 to centre + 2; the outer value is the
                    // column and the inner one the row.
                    for (x = AlignmentPatternCur - 2, TempX = AlignmentPatternCur + 2; x <= TempX; x++) {
                        for (y = AlignmentPatternStep - 2, TempY = AlignmentPatternStep + 2; y <= TempY; ++y) {
                            TempReadData = y * DataMatrixSize + x;
                            int TempReadData1 = BinaryMatrix[TempReadData];
                            TempReadData1 |= 0x40;
                            BinaryMatrix[TempReadData] = TempReadData1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each pass only ORs bits into the array, so the order does not change the result and anything
     * already set in the array is kept.
     */
    protected void markMatrixElements() {
        markPatterns();
        markSeparators();
        markTimingPatterns();
        markFormatInformation();
        markVersionInformation();
        markAlignmentPatterns();
    }

    protected void readBinaryMatrix(CodeSnapshot image, float percent, boolean whiteOnBlack) {
        // The reader gets the mask, the grid pFinalGrid held by the superclass and the module
        // count; prepare, setUp and readBinaryMatrix run in that order.
        matrixReader.prepare(image, BinaryMatrix, pFinalGrid, DataMatrixSize);

        // The two setUp arguments are swapped for symbols with light modules on a dark background.
        if (whiteOnBlack) {
            matrixReader.setUp(0, 1);
        } else {
            matrixReader.setUp(1, 0);
        }

        matrixReader.readBinaryMatrix(percent);
    }

    @Override
    protected void dispose() {
        // The reader was created in init, so dispose relies on init having run.
        super.dispose();
        matrixReader.dispose();
    }
}
