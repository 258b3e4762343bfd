/*
 * Builds the ECC200 module placement map for a square or rectangular symbol, recording for every
 * module of the nRow x nCol data region which codeword and which bit lands there.
 * getPlacementArray walks the region in diagonal sweeps and passes each start position to utah. At
 * four special starting spots it calls one of the corner routines instead. All of them write
 * through module, which wraps positions that fall off the top or left edge. Entries are Chr*10+Bit
 * with Chr counting from 1, so 0 always means unassigned and, for example, 35 means codeword 3,
 * bit 5.
 */
package com.garvofen.decoder.specifications.datamatrix.ECC200;

public class DataPlacement implements CodeGeometry {
    /**
     * Side lengths of square data regions, indexed by version-1; version 1 gives an 8x8 region and
     * version 24 gives 132x132.
     */
    public static final int[] SQUARE_DATA_MATRIX_SIZES = new int[]   { 8,   10, 12, 14, 16, 18, 20, 22, 24,  28,  32,  36,
                                                                      40,  44, 48, 56, 64, 72, 80, 88, 96, 108, 120, 132};

    /**
     * Rows and columns of rectangular data regions, indexed by version-1, so rectangular versions
     * run from 1 to 6; version 3 gives 10 rows by 24 columns.
     */
    public static final byte[][] RECTANGULAR_DATA_MATRIX_SIZES = new byte[][] { {6, 16},
                                                                                {6, 28}, {10, 24},
                                                                                {10, 32},{14, 32},
                                                                                {14, 44} };

    /**
     * Returns a row-major array of nRow*nCol entries; a version outside the table for the chosen
     * shape raises ArrayIndexOutOfBoundsException when the size is looked up.
     */
    public static int[] getPlacementArray(int version, boolean isRectangular) {
        int Row = 0;
        int Column = 0;
        // Next codeword number; it starts at 1 so that 0 can mark free cells.
        int Chr = 1;
        int nRow;
        int nCol;

        int symbolStep = version-1;
        if (isRectangular) {
            nRow = RECTANGULAR_DATA_MATRIX_SIZES[symbolStep][0];
            nCol = RECTANGULAR_DATA_MATRIX_SIZES[symbolStep][1];
        }
        else {
            nRow = SQUARE_DATA_MATRIX_SIZES[symbolStep];
            nCol = SQUARE_DATA_MATRIX_SIZES[symbolStep];
        }

        int[] opPlacementArray = new int[nRow*nCol];

        // The first diagonal starts at row 4, column 0; from here on Row and Column hold the start
        // of the current sweep.
        Row = 4;
        Column = 0;
        do {
            // repeatedly first check for one of the special corner cases, then...
            if ((Row == nRow) && (Column == 0))
                corner1(opPlacementArray, Chr++, nRow, nCol);
            // Which corner routine can fire depends on the column count: for nCol=24 (rectangular
            // version 3) both nCol%4 and nCol%8 are 0, so corner2 and corner3 never apply and only
            // corner1 or corner4 remain possible.
            if ((Row == nRow-2) && (Column == 0) && ((nCol % 4) != 0))
                corner2(opPlacementArray, Chr++, nRow, nCol);
            if ((Row == nRow-2) && (Column == 0) && ((nCol % 8) == 4))
                corner3(opPlacementArray, Chr++, nRow, nCol);
            if ((Row == nRow+4) && (Column == 2) && ((nCol % 8) == 0))
                corner4(opPlacementArray, Chr++, nRow, nCol);

            // sweep upward diagonally, inserting successive characters,
            // ...as long as the position stays inside the array
            do {
                // Starts outside the region are skipped, and so is a cell already holding a
                // codeword from a corner routine or a wrapped earlier utah, so no anchor is
                // written twice.
                if ((Row < nRow) && (Column >= 0) && (opPlacementArray[Row*nCol+Column] == 0))
                    utah(opPlacementArray, Row, Column, Chr++, nRow, nCol);
                Row -= 2;
                Column += 2;
            } while ((Row >= 0) && (Column < nCol));
            // The upward loop exits one step past the edge; this shift turns that position into
            // the start of the next, downward sweep.
            Row += 1;
            Column += 3;

            // and then sweep downward diagonally, inserting successive characters,
            // ...as long as the position stays inside the array
            do {
                if ((Row >= 0) && (Column < nCol) && (opPlacementArray[Row*nCol+Column] == 0))
                    utah(opPlacementArray, Row, Column, Chr++, nRow, nCol);
                Row += 2;
                Column -= 2;
            } while ((Row < nRow) && (Column >= 0));
            // Same adjustment after the downward sweep, giving the start of the next upward one.
            Row += 3;
            Column += 1;
            //...and continue until the whole array has been swept
        } while ((Row < nRow) || (Column < nCol));
        //If the lower-right module has not been assigned a value, assign "1" to
        //it and the module at row nRow-2, column nCol-2
        if (opPlacementArray[nRow*nCol-1] == 0) {
            // Index nRow*nCol-nCol-2 is row nRow-2, column nCol-2; for a 10x10 region the two
            // cells set are 88 and 99.
            opPlacementArray[nRow*nCol - nCol-2+0] = 1;
            opPlacementArray[nRow*nCol - 1    +0] = 1;
        }
        return opPlacementArray;
    }

    /**
     * Places codeword Chr on the fixed pattern used when the sweep start reaches row nRow, column
     * 0: three modules at the left end of the bottom row, then the last two cells of the top row
     * and rows 1 to 3 of the last column, as bits 1 to 8.
     */
    private static void corner1(int[] opPlacementArray, int Chr, int nRow, int nCol) {
        module(opPlacementArray, nRow, nCol, nRow-1,  0, Chr, 1);
        module(opPlacementArray, nRow, nCol, nRow-1, +1, Chr, 2);
        module(opPlacementArray, nRow, nCol, nRow-1, +2, Chr, 3);
        module(opPlacementArray, nRow, nCol,       0, nCol-2, Chr, 4);
        module(opPlacementArray, nRow, nCol,       0, nCol-1, Chr, 5);
        module(opPlacementArray, nRow, nCol,      +1, nCol-1, Chr, 6);
        module(opPlacementArray, nRow, nCol,      +2, nCol-1, Chr, 7);
        module(opPlacementArray, nRow, nCol,      +3, nCol-1, Chr, 8);
    }


    /**
     * Bits 1 to 3 go to the bottom three cells of the first column, bits 4 to 7 to the last four
     * cells of the top row, and bit 8 to row 1 of the last column.
     */
    private static void corner2(int[] opPlacementArray, int Chr, int nRow, int nCol) {
        module(opPlacementArray, nRow, nCol, nRow-3,  0, Chr, 1);
        module(opPlacementArray, nRow, nCol, nRow-2,  0, Chr, 2);
        module(opPlacementArray, nRow, nCol, nRow-1,  0, Chr, 3);
        module(opPlacementArray, nRow, nCol,       0, nCol-4, Chr, 4);
        module(opPlacementArray, nRow, nCol,       0, nCol-3, Chr, 5);
        module(opPlacementArray, nRow, nCol,       0, nCol-2, Chr, 6);
        module(opPlacementArray, nRow, nCol,       0, nCol-1, Chr, 7);
        module(opPlacementArray, nRow, nCol,      +1, nCol-1, Chr, 8);
    }

    /**
     * Bits 1 to 3 go to the bottom three cells of the first column, then the last two cells of the
     * top row, then rows 1 to 3 of the last column.
     */
    private static void corner3(int[] opPlacementArray, int Chr, int nRow, int nCol) {
        module(opPlacementArray, nRow, nCol, nRow-3,  0, Chr, 1);
        module(opPlacementArray, nRow, nCol, nRow-2,  0, Chr, 2);
        module(opPlacementArray, nRow, nCol, nRow-1,  0, Chr, 3);
        module(opPlacementArray, nRow, nCol,       0, nCol-2, Chr, 4);
        module(opPlacementArray, nRow, nCol,       0, nCol-1, Chr, 5);
        module(opPlacementArray, nRow, nCol,      +1, nCol-1, Chr, 6);
        module(opPlacementArray, nRow, nCol,      +2, nCol-1, Chr, 7);
        module(opPlacementArray, nRow, nCol,      +3, nCol-1, Chr, 8);
    }

    /**
     * Bits 1 and 2 go to the bottom-left and bottom-right corners, bits 3 to 8 to the last three
     * cells of rows 0 and 1.
     */
    private static void corner4(int[] opPlacementArray, int Chr, int nRow, int nCol) {
        module(opPlacementArray, nRow, nCol, nRow-1,  0, Chr, 1);
        module(opPlacementArray, nRow, nCol, nRow-1, nCol-1, Chr, 2);
        module(opPlacementArray, nRow, nCol,       0, nCol-3, Chr, 3);
        module(opPlacementArray, nRow, nCol,       0, nCol-2, Chr, 4);
        module(opPlacementArray, nRow, nCol,       0, nCol-1, Chr, 5);
        module(opPlacementArray, nRow, nCol,      +1, nCol-3, Chr, 6);
        module(opPlacementArray, nRow, nCol,      +1, nCol-2, Chr, 7);
        module(opPlacementArray, nRow, nCol,      +1, nCol-1, Chr, 8);
    }

    //utah places a character value in the "Utah" pattern ending at the given row and column, assigning to each of
    // its 8 modules one bit of the character; modules that fall off an edge of the array are wrapped by module()

    private static void utah(int[] opPlacementArray, int Row, int Col, int Chr, int nRow, int nCol) {
        // Bit 8 lands on the anchor itself and bit 1 two rows up and two columns left; with Row=0
        // the first five modules have negative rows and are wrapped by module.
        module(opPlacementArray, nRow, nCol, Row-2,  Col-2, Chr, 1);
        module(opPlacementArray, nRow, nCol, Row-2,  Col-1, Chr, 2);
        module(opPlacementArray, nRow, nCol, Row-1,  Col-2, Chr, 3);
        module(opPlacementArray, nRow, nCol,    Row-1,  Col-1, Chr, 4);
        module(opPlacementArray, nRow, nCol,    Row-1,    Col, Chr, 5);
        module(opPlacementArray, nRow, nCol,       Row,  Col-2, Chr, 6);
        module(opPlacementArray, nRow, nCol,       Row,  Col-1, Chr, 7);
        module(opPlacementArray, nRow, nCol,       Row,     Col, Chr, 8);
    }

    //module stores Chr*10 + Bit into module [Row, Col] of the placement array, according to the rule:
    // "if row < 0, then row = row+nRow, col = col+4-((nRow+4) mod 8); if col < 0, then col = col+nCol,
    // row = row+4-((nCol+4) mod 8)"

    private static void module(int[] opPlacementArray, int nRow, int nCol, int Row, int Col, int Chr, int Bit) {
        // For nRow=8 a row of -1 becomes 7 and the column shifts by 4-(12%8)=0; for nRow=10 the
        // column shifts by 4-(14%8)=-2.
        if (Row < 0) {
            Row = Row+nRow;
            Col = Col+4 - ((nRow+4) % 8);
        }
        // This check runs after the row wrap, so a column made negative by that shift is wrapped
        // as well.
        if (Col < 0) {
            Col = Col+nCol;
            Row = Row+4 - ((nCol + 4) % 8);
        }
        // The write overwrites whatever was there; bits 1 to 8 stay below 10, so value/10 and
        // value%10 recover the codeword and the bit.
        opPlacementArray[Row*nCol+Col] = Chr*10 + Bit;
    }
}
