/*
 * Decodes one linear barcode from a linked chain of Bar elements by loading four consecutive bars
 * into each of up to twelve reusable Symbol slots, decoding each slot to a digit, and validating
 * the digits with a check sum. checkListOfSymbols handles the two-block types. It loads both
 * blocks and confirms every symbol can be reconstructed. It then decodes in three passes: every
 * table in both directions, every table in the voted direction, and finally only the tables
 * expected for each half of the voted type. checkListOfSymbolsForUPCE reads a single six-symbol
 * block and expands it to twelve digits before its check. Both paths rewrite the shared Size,
 * MainType and DirectionForward fields as they go and, on success, fill the inherited Data, Size
 * and start/end coordinates; init must run before either.
 */
package com.garvofen.decoder.barcode;

import com.garvofen.decoder.specifications.barcode.BarcodeDetailedSpecification;
import com.garvofen.decoder.specifications.barcode.SymbolsEncoding;

/**
 * Contains buffer for decoding symbols from barcode.
 *
 */
class DecodingBuffer extends Barcode implements BarcodeDetailedSpecification, ScannerConfiguration, Definitions, SymbolsEncoding {

    /**
     * List of symbols for decoding.
     */
    protected Symbol[] symbols;

    /**
     * Initialization. Must be called after constructor before usage of class.
     */
    @Override
    public void init() {

        // Runs the inherited initialisation before the symbol pool is built.
        super.init();

        // Twelve slots match the largest size returned by getBarcodeDecodingSize, and unpackUPCE
        // also writes indices up to 11, so every path fits.
        symbols = new Symbol[12];

        for (int i = 0; i < symbols.length; i++) {
            symbols[i] = new Symbol();
            // Each Symbol is created once here and reused by every later decode; per-decode state
            // is cleared through resetSymbolsStatistics instead.
            symbols[i].init();
        }
    }

    /**
     * Decoding symbols from barcode and perform validation of barcode.
     *
     * @param pMinELStartBlock1 start of symbols probably 1st block.
     * @param pMinELStartBlock2 start of symbols probably 2nd block.
     * @param TypeOfBarcode type of barcode for decoding.
     *
     * @return true if barcode is decoded and valid else false.
     *
     * @throws IllegalArgumentException if TypeOfBarcode is UPC-E or unknown.
     */
    protected boolean checkListOfSymbols(Bar pMinELStartBlock1, Bar pMinELStartBlock2, int TypeOfBarcode) {
        // Result of decoding.
        boolean result = false;

        // Size of symbols.
        Size = getBarcodeDecodingSize(TypeOfBarcode);

        // Reset statistics for symbols.
        resetSymbolsStatistics();

        // Check barcode type limitation (UPC-E).
        if (TypeOfBarcode == 2) {
            // The single-block layout cannot be read with two block starts, so this type is
            // refused here; by this point Size is already 6 and only those six slots were reset.
            throw new IllegalArgumentException("Method checkListOfSymbols does not works with _1DBARCODE_UPC_E barcode type. Use checkListOfSymbolsForUPCE instead.");
        }

        // Set symbols from bars.
        SetSymbols(pMinELStartBlock1, pMinELStartBlock2);

        // Try to reconstruct and decode symbols.
        if (symbolsValidForReconstruction()) {
            // Reconstruction.
            reconstructSymbols();

            // Decode by all tables in all directions.
            tryToDecodeSymbols();
            // In the first pass each symbol may pick any table and direction; the estimate then
            // votes MainType and DirectionForward from those picks.
            estimateSymbolsStatistics();

            // Clears the per-symbol results so the next pass starts from scratch instead of adding
            // to the previous pass.
            resetSymbolsStatistics();

            // Decode by all tables with estimated direction.
            tryToDecodeSymbols(DirectionForward);
            // Re-estimating after decoding in one fixed direction can change MainType, because the
            // table picks are now consistent with that direction.
            estimateSymbolsStatistics();

            resetSymbolsStatistics();

            // The third pass narrows each half to the tables its type expects. Halves split at
            // Size >> 1, so for Size 12 they are symbols 0–5 and 6–11.
            if (MainType == 3) {
                // Decode by tables for 3 block barcodes.
                if (DirectionForward) {
                    // Forward direction is 1A, 2B, 3C.
                    tryToDecodeSymbols(1, DirectionForward, 0, Size >> 1);
                    // Both table 1 and table 2 are tried on the first half, so either parity can
                    // be accepted for each of those symbols.
                    tryToDecodeSymbols(2, DirectionForward, 0, Size >> 1);
                    tryToDecodeSymbols(3, DirectionForward, Size >> 1, Size);
                } else {
                    // Reverse direction is 3C, 1A, 2B.
                    tryToDecodeSymbols(3, DirectionForward, 0, Size >> 1);
                    // The array is still in scan order when reversed, so the first half belongs to
                    // the barcode's end and is given table 3.
                    tryToDecodeSymbols(1, DirectionForward, Size >> 1, Size);
                    tryToDecodeSymbols(2, DirectionForward, Size >> 1, Size);
                }
            } else if (MainType == 1 || MainType == 4) {
                // Decode by tables for 2 block barcodes.
                if (DirectionForward) {
                    // Forward direction is 1A, 3C.
                    tryToDecodeSymbols(1, DirectionForward, 0, Size >> 1);
                    // These types use only tables 1 and 3, one per half.
                    tryToDecodeSymbols(3, DirectionForward, Size >> 1, Size);
                } else {
                    // Reverse direction is 3C, 1A.
                    tryToDecodeSymbols(3, DirectionForward, 0, Size >> 1);
                    tryToDecodeSymbols(1, DirectionForward, Size >> 1, Size);
                }
            }
        } else {
            // One symbol without valid reconstruction data fails the whole decode before any
            // result field is written.
            return result;
        }

        // reset Size to defaults.
        Size = getBarcodeDecodingSize(MainType);

        // Set symbols to forward direction.
        if (!DirectionForward) {
            // Reversal puts digits in reading order (index 0 first), which the control-number
            // lookup and the check sums assume. Size has already been reset from the final
            // MainType, so the reversal covers the full length.
            setSymbolsToForwardDirection();
        }

        // Here we can calculate end of barcode.
        Bar barcodeEnd = pMinELStartBlock2.getBarAfterOffset(((Size >> 1) * 4 - 1));

        // Check barcode and set decoding results.
        if (MainType == 3) {

            // Check EAN-13 code
            int controlNumber = get_EAN13_ControlNumber();
            // A -1 from the lookup means no table row matched; the range test rejects it before
            // the check sum is computed.
            if (controlNumber < 0 || controlNumber > 9 || !check_EAN_8_13_Barcodes(controlNumber)) {
                return result;
            }

            // Set decoding results.
            setDecodingResults(controlNumber, pMinELStartBlock1, barcodeEnd);

        } else if (MainType == 4) {

            // Check EAN-8 code
            if (!check_EAN_8_13_Barcodes(0)) {
                // Passing 0 makes the check sum use only the eight decoded digits, since a zero
                // control number adds nothing.
                return result;
            }

            // Set decoding results.
            setDecodingResults(pMinELStartBlock1, barcodeEnd);

        } else {

            // Check UPC-A code
            if (!check_UPCA_Barcode()) {
                return result;
            }

            // Set decoding results.
            setDecodingResults(pMinELStartBlock1, barcodeEnd);

        }

        // Reached only after the type's check sum passed and the results were stored.
        result = true;
        return result;
    }

    /**
     * Set symbols from lists of bars.
     * <p/>
     * @param pMinELStartBlock1 start of symbols probably 1st block.
     * @param pMinELStartBlock2 start of symbols probably 2nd block.
     */
    private void SetSymbols(Bar pMinELStartBlock1, Bar pMinELStartBlock2) {
        // Each block holds half of the symbols, for example 6 symbols and therefore 24 bars when
        // Size is 12.
        int BlockSymbolsCount = Size >> 1;
        Bar pMinELCurrent = pMinELStartBlock1;

        // Set symbols for start block.
        int NumberOfSimbol = 0;
        // A symbol is the current bar plus its next three bars. The loop then steps past the
        // fourth bar, so symbols tile the chain without overlap. The chain must therefore hold
        // four bars per symbol after each start; a null pNext raises a NullPointerException.
        for (NumberOfSimbol = 0; NumberOfSimbol < BlockSymbolsCount; NumberOfSimbol++) {
            // Get properties of symbol.
            Bar el1 = pMinELCurrent.pNext;
            Bar el2 = el1.pNext;
            Bar el3 = el2.pNext;

            // Set current symbol.
            symbols[NumberOfSimbol].set(pMinELCurrent, el1, el2, el3);

            // Move to next symbol.
            pMinELCurrent = el3.pNext;
        }

        // Set symbols for end block.
        pMinELCurrent = pMinELStartBlock2;
        // The second block starts from its own start bar rather than where the first ended, so the
        // bars between the two blocks are skipped.
        for (NumberOfSimbol = BlockSymbolsCount; NumberOfSimbol < Size; NumberOfSimbol++) {
            // Get properties of symbol.
            Bar el1 = pMinELCurrent.pNext;
            Bar el2 = el1.pNext;
            Bar el3 = el2.pNext;

            // Set current symbol.
            symbols[NumberOfSimbol].set(pMinELCurrent, el1, el2, el3);

            // Move to next symbol.
            pMinELCurrent = el3.pNext;
        }
    }

    /**
     * Set symbols from lists of bars for 1D UPC E barcode.
     * <p/>
     * @param pMinELStartBlock1 start of symbols block.
     */
    private void setSymbolsForUPCE(Bar pMinELStartBlock1) {
        Bar pMinELCurrent = pMinELStartBlock1;

        // Set symbols for barcode.
        int NumberOfSimbol = 0;
        // All Size (here 6) symbols come from one block of 24 consecutive bars.
        for (NumberOfSimbol = 0; NumberOfSimbol < Size; NumberOfSimbol++) {
            // Get properties of symbol.
            Bar el1 = pMinELCurrent.pNext;
            Bar el2 = el1.pNext;
            Bar el3 = el2.pNext;

            // Set current symbol.
            symbols[NumberOfSimbol].set(pMinELCurrent, el1, el2, el3);

            // Move to next symbol.
            pMinELCurrent = el3.pNext;
        }
    }

    /**
     * Reset symbols statistics. 
     */
    private void resetSymbolsStatistics() {
        // Only the first Size slots are reset; any slots above that are neither reset nor read in
        // the current pass.
        for(int i = 0; i<Size; i++){
            symbols[i].resetStatistics();
        }
    }

    /**
     * Checks and decodes of UPC-E barcode. Set symbols to buffer result
     * correctly.
     *
     * @param pMinELStartBlock1 start of symbols.
     * @param UPCEOrientationForward if true starting of symbols == start of 1st
     * element in UPC E barcode.
     *
     * @return true if all is ok else false if decoding failed.
     */
    protected boolean checkListOfSymbolsForUPCE(Bar pMinELStartBlock1, boolean UPCEOrientationForward) {
        boolean result = false;

        // Size of symbols.
        Size = 6;

        // Reset statistics for symbols.
        resetSymbolsStatistics();

        // Set UPC-E type and direction.
        MainType = 2;
        // Type and direction come from the caller instead of the statistics vote, because a single
        // block has no halves to compare.
        DirectionForward = UPCEOrientationForward;

        // Set symbols from bars.
        setSymbolsForUPCE(pMinELStartBlock1);

        // Try to reconstruct and decode symbols.
        if (symbolsValidForReconstruction()) {

            // Reconstruction.
            reconstructSymbols();

            // Decode by tables A and B.
            tryToDecodeSymbols(1, UPCEOrientationForward);
            // The sequence of tables each symbol matches is what get_UPCE_ControlNumber later
            // turns into the control digit.
            tryToDecodeSymbols(2, UPCEOrientationForward);

        } else {
            return result;
        }

        // Set symbols to forward direction.
        if (!UPCEOrientationForward) {
            // The table pattern is compared position by position with Number12ForUPCETable, so it
            // must be in reading order first.
            setSymbolsToForwardDirection();
        }

        // Get number of control number
        int controlNumber = get_UPCE_ControlNumber();

        // Check result of control number
        if (controlNumber < 0 || controlNumber > 9) {
            return result;
        }

        // Unpacking code for check sum.
        unpackUPCE(controlNumber);

        // Check barcode
        if (!check_UPCE_Barcode()) {
            // At this point unpackUPCE has set Size to 12, so the check sum runs over the expanded
            // digits.
            return result;
        }

        // Here we can calculate end of barcode.
        Bar barcodeEnd = pMinELStartBlock1.getBarAfterOffset(26);

        // Set decoding results.
        setDecodingResults(pMinELStartBlock1, barcodeEnd);

        result = true;
        return result;
    }

    /**
     * UnPacking UPC E code for check sum.
     * 
     * @param controlNumber number of control digital.
     */
    private void unpackUPCE(int controlNumber) {
        // Save packed digits of 1D UPC-E barcode.
        for (int i = 0; i < Size; i++) {
            // The packed digits are copied into Data first, because the symbol slots they came
            // from are overwritten by the expansion below.
            Data[i] = symbols[i].SymbolLikeNumber;
        }

        // Set size of decompressed barcode.
        Size = 12;

        // Set fields value from packed.
        symbols[0].SymbolLikeNumber = 0;
        // Slots 0, 6 and 7 always become 0 and slot 11 holds the control digit; the last packed
        // digit Data[5] chooses the layout of the rest.
        symbols[1].SymbolLikeNumber = Data[0];
        symbols[2].SymbolLikeNumber = Data[1];
        symbols[6].SymbolLikeNumber = 0;
        symbols[7].SymbolLikeNumber = 0;
        symbols[11].SymbolLikeNumber = controlNumber;
        // Example for a last digit of 0–2: packed 1,2,3,4,5,0 expands to 0,1,2,0,0,0,0,0,3,4,5,c,
        // with Data[5] itself moved into slot 3.
        if (Data[5] < 5) {
            // 0-4
            symbols[5].SymbolLikeNumber = 0;
            symbols[10].SymbolLikeNumber = Data[4];
            // Example: packed 1,2,3,4,5,4 expands to 0,1,2,3,4,0,0,0,0,0,5,c.
            if (Data[5] == 4) {
                symbols[9].SymbolLikeNumber = 0;
                symbols[3].SymbolLikeNumber = Data[2];
                symbols[4].SymbolLikeNumber = Data[3];
                symbols[8].SymbolLikeNumber = 0;
            } else if (Data[5] == 3) {
                // Example: packed 1,2,3,4,5,3 expands to 0,1,2,3,0,0,0,0,0,4,5,c.
                symbols[9].SymbolLikeNumber = Data[3];
                symbols[3].SymbolLikeNumber = Data[2];
                symbols[4].SymbolLikeNumber = 0;
                symbols[8].SymbolLikeNumber = 0;
            } else // 0-2
            {
                symbols[9].SymbolLikeNumber = Data[3];
                symbols[3].SymbolLikeNumber = Data[5];
                symbols[4].SymbolLikeNumber = 0;
                symbols[8].SymbolLikeNumber = Data[2];
            }
        } else// 5-9
        {
            // Example for a last digit of 5–9: packed 1,2,3,4,5,6 expands to
            // 0,1,2,3,4,5,0,0,0,0,6,c.
            symbols[3].SymbolLikeNumber = Data[2];
            symbols[4].SymbolLikeNumber = Data[3];
            symbols[5].SymbolLikeNumber = Data[4];
            symbols[8].SymbolLikeNumber = 0;
            symbols[9].SymbolLikeNumber = 0;
            symbols[10].SymbolLikeNumber = Data[5];
        }
    }

    /**
     * Fill barcode decoding results.
     * @param controlNumber control number for all barcodes except UPC-A and UPC-E.
     */
    private void setDecodingResults(int controlNumber, Bar barocdeStart, Bar barcodeEnd) {
        int SymbolSize = Size;
        // -1 comes only from the two-argument overload. A real digit shifts every symbol up one
        // place in Data and grows Size by one, so 12 symbols become 13 entries with the control
        // digit at index 0.
        if (controlNumber != -1) {
            // Everything by offset.
            SymbolSize++;

            // Set control number.
            Data[0] = controlNumber;

            // Set information symbols to data.
            for (int i = 0; i < Size; i++) {
                Data[i + 1] = symbols[i].SymbolLikeNumber;
            }
        } else {
            // Set information symbols to data.
            for (int i = 0; i < Size; i++) {
                Data[i] = symbols[i].SymbolLikeNumber;
            }
        }

        // Set barcode start.
        StartBarcodeX = barocdeStart.Coordinate_X;
        // The start point is the first bar handed in, i.e. the start of the first block or of the
        // single UPC-E block.
        StartBarcodeY = barocdeStart.Coordinate_Y;

        // Set barcode end.
        EndBarcodeX = barcodeEnd.Coordinate_X;
        // Size is changed last because the copy loops above still need the symbol count.
        EndBarcodeY = barcodeEnd.Coordinate_Y;

        // Size is after offset.
        Size = SymbolSize;
    }

    /**
     * Fill barcode decoding results for barcodes without control number.
     */
    private void setDecodingResults(Bar barocdeStart, Bar barcodeEnd) {
        setDecodingResults(-1, barocdeStart, barcodeEnd);
    }

    /**
     * This function get size of barcode used for decoding and reconstruction in symbols.
     *
     * @param barcodeType decoded barcode type.
     *
     * @return size of barcode for decoding.
     *
     * @throws IllegalArgumentException if unknown barcodeType.
     */
    protected static int getBarcodeDecodingSize(int barcodeType) {
        int s = 0;

        // Types 1 and 3 use 12 symbols, type 2 uses 6 and type 4 uses 8. estimateSymbolsStatistics
        // relies on 8 being unique to type 4. Any other value throws.
        switch (barcodeType) {
            case 1:
            case 3:
                s = 12;
                break;
            case 2:
                s = 6;
                break;
            case 4:
                s = 8;
                break;
            default:
                throw new IllegalArgumentException("Unknown barcode type: " + barcodeType);
        }

        return s;
    }

    /**
     * Estimate main statistics of symbols. Uses symbol elements encoding to estimate
     * 1D code type. Result of estimation is stored in MainType and DirectionForward.
     */
    private void estimateSymbolsStatistics() {
        // Each symbol is counted once per block: table 3 as C, table 1 as A, and any other table
        // number as B.
        int Block1_Table_A_Count = 0;
        int Block1_Table_B_Count = 0;
        int Block1_Table_C_Count = 0;
        int Block2_Table_A_Count = 0;
        int Block2_Table_B_Count = 0;
        int Block2_Table_C_Count = 0;
        int SymbolDirection_Block1_Forward = 0;
        int SymbolDirection_Block1_Reverse = 0;
        int SymbolDirection_Block2_Forward = 0;
        int SymbolDirection_Block2_Reverse = 0;
        int SizeOfBlock = (Size >> 1);

        // Collect statistics for 1st block of symbols.
        for (int NumberOfStat = 0; NumberOfStat < SizeOfBlock; NumberOfStat++) {
            // Get current symbol.
            Symbol curSymbol = symbols[NumberOfStat];

            // Check symbol encoding.
            if (curSymbol.ElementWidthTableNumber == 3) {
                Block1_Table_C_Count++;
            } else if (curSymbol.ElementWidthTableNumber == 1) {
                Block1_Table_A_Count++;
            } else {
                Block1_Table_B_Count++;
            }

            // Statistics for direction.
            if (curSymbol.directionForward) {
                SymbolDirection_Block1_Forward++;
            } else {
                SymbolDirection_Block1_Reverse++;
            }
        }

        // Collect statistics for 2nd block of symbols.
        for (int NumberOfStat = SizeOfBlock; NumberOfStat < Size; NumberOfStat++) {
            // Get current symbol.
            Symbol curSymbol = symbols[NumberOfStat];

            // Check symbol encoding.
            if (curSymbol.ElementWidthTableNumber == 3) {
                Block2_Table_C_Count++;
            } else if (curSymbol.ElementWidthTableNumber == 1) {
                Block2_Table_A_Count++;
            } else {
                Block2_Table_B_Count++;
            }

            // Statistics for direction.
            if (curSymbol.directionForward) {
                SymbolDirection_Block2_Forward++;
            } else {
                SymbolDirection_Block2_Reverse++;
            }
        }

        // Valid statistics for direction of barcode.
        boolean forwardDirection;
        // Forward wins only by a strict majority; a tie such as 6 forward against 6 reverse gives
        // reverse.
        if (SymbolDirection_Block1_Forward + SymbolDirection_Block2_Forward > SymbolDirection_Block1_Reverse + SymbolDirection_Block2_Reverse) {
            forwardDirection = true;
        } else {
            forwardDirection = false;
        }

        int BarcodeTypeCalculation;
        // Few table B symbols in the leading block means UPC-A.
        if (Size != 8) {
            // The leading block is block 1 when forward and block 2 when reversed, because the
            // array is still in scan order. Fewer than two table-B symbols there selects type 1.
            // Example: forward with one B symbol in block 1 gives type 1; with three it gives type
            // 3, or type 4 when Size is 8.
            if ((forwardDirection && Block1_Table_B_Count < 2) || (!forwardDirection && Block2_Table_B_Count < 2)) {
                BarcodeTypeCalculation = 1;
            } else {
                BarcodeTypeCalculation = 2;
            }
        } else {
            BarcodeTypeCalculation = 2;
        }

        // Valid statistics for 1D barcode type.
        if (BarcodeTypeCalculation == 2) {
            if (Size == 8) {
                BarcodeTypeCalculation = 4;
            } else {
                BarcodeTypeCalculation = 3;
            }
        } else {
            BarcodeTypeCalculation = 1;
        }

        // Set value with new values.
        MainType = BarcodeTypeCalculation;
        // The next decode pass, and the final checks in checkListOfSymbols, are steered by these
        // two fields.
        DirectionForward = forwardDirection;
    }

    /**
     * Set symbols to forward direction.
     */
    private void setSymbolsToForwardDirection() {
        // Swaps slot i with slot Size-1-i for the first half, reversing the first Size slots in
        // place; for 12 that is 0↔11 through 5↔6.
        int half = (Size >> 1);
        int lastIndx = this.Size - 1;
        for (int i = 0; i < half; i++) {
            int curIndx = lastIndx - i;
            Symbol curSymbol = symbols[i];
            symbols[i] = symbols[curIndx];
            symbols[curIndx] = curSymbol;
        }
    }

    /**
     * Check UPC-A barcode.
     * @return true - if barcode is valid; false - if invalid.
     */
    private boolean check_UPCA_Barcode() {
        // Even indices are weighted 3 and odd indices 1, the last digit included; the total must
        // be a multiple of 10. Example: 0,3,6,0,0,0,2,9,1,4,5,2 gives 14·3 + 18 = 60, which is
        // valid.
        int SumOdd = 0;
        int SumEven = 0;

        for (int i = 0; i < Size; i += 2) {
            SumOdd += symbols[i].SymbolLikeNumber;
        }

        for (int i = 1; i < Size; i += 2) {
            SumEven += symbols[i].SymbolLikeNumber;
        }

        return ((SumOdd * 3 + SumEven) % 10 == 0);
    }

    /**
     * Check UPC-E barcode.
     * @return true - if barcode is valid; false - if invalid.
     */
    private boolean check_UPCE_Barcode() {
        // The variable names are swapped compared with check_UPCA_Barcode, but the weighting is
        // the same: even indices count 3 and odd indices count 1.
        int SumOdd = 0;
        int SumEven = 0;

        for (int i = 1; i < Size; i += 2) {
            SumOdd += symbols[i].SymbolLikeNumber;
        }

        for (int i = 0; i < Size; i += 2) {
            SumEven += symbols[i].SymbolLikeNumber;
        }

        return ((SumOdd + SumEven * 3) % 10 == 0);
    }

    /**
     * Check EAN-8 and EAN-13 barcodes.
     * @param controlNumber control number for all barcodes except UPC-A and UPC-E.
     * @return true - if barcode is valid; false - if invalid.
     */
    private boolean check_EAN_8_13_Barcodes(int controlNumber) {
        // The control digit counts as an extra weight-1 digit in front of symbols[0], so even
        // indices weigh 3. Example: control 4 with 0,0,6,3,8,1,3,3,3,9,3,1 gives 17 + 4 + 23·3 =
        // 90, which is valid.
        int SumOdd = 0;
        int SumEven = 0;

        for (int i = 1; i < Size; i += 2) {
            SumOdd += symbols[i].SymbolLikeNumber;
        }

        for (int i = 0; i < Size; i += 2) {
            SumEven += symbols[i].SymbolLikeNumber;
        }

        return ((SumOdd + controlNumber + SumEven * 3) % 10 == 0);
    }

    /**
     * Analize symbols for get number of digital restored using ElementWidthTableNumbers.
     *
     * @return number from 0 to 9 - if number found; else if number not found then -1.
     */
    private int get_EAN13_ControlNumber() {
        // Check all numbers ElementWidthTables
        for (int IndexOfNumber = 0; IndexOfNumber < 10; IndexOfNumber++) {
            boolean Error = false;

            // match symbols and ElementWidthTable
            for (int IndexOfSimbol = 0; IndexOfSimbol < 6; IndexOfSimbol++) {
                // Compares the table numbers of the first six symbols with each row of
                // Number13ForEANTable; the first row that matches in full gives the digit.
                if (symbols[IndexOfSimbol].ElementWidthTableNumber != Number13ForEANTable[IndexOfNumber][IndexOfSimbol]) {
                    Error = true;
                    break;
                }
            }

            // If found then return
            if (!Error) {
                return IndexOfNumber;
            }
        }

        // Number not found.
        return -1;
    }

    /**
     * Analize symbols for get number of digital restored using ElementWidthTableNumbers.
     *
     * @return number from 0 to 9 - if number found; else if number not found then -1.
     */
    private int get_UPCE_ControlNumber() {
        // Check all numbers ElementWidthTables
        for (int IndexOfNumber = 0; IndexOfNumber < 10; IndexOfNumber++) {
            boolean Error = false;

            // match symbols and ElementWidthTable
            for (int IndexOfSimbol = 0; IndexOfSimbol < 6; IndexOfSimbol++) {
                // Same matching as get_EAN13_ControlNumber, using Number12ForUPCETable across all
                // six reordered symbols.
                if (symbols[IndexOfSimbol].ElementWidthTableNumber != Number12ForUPCETable[IndexOfNumber][IndexOfSimbol]) {
                    Error = true;
                    break;
                }
            }

            // If found then return
            if (!Error) {
                return IndexOfNumber;
            }
        }

        // Number not found.
        return -1;
    }

    /**
     * Try to decode all symbols using all tables.
     */
    private void tryToDecodeSymbols() {
        for (int i = 0; i < Size; i++) {
            // No direction is imposed, so each symbol chooses freely.
            symbols[i].tryToDecodeByAll();
        }
    }

    /**
     * Try to decode all symbols using all tables in given direction.
     */
    private void tryToDecodeSymbols(boolean directionForward) {
        for (int i = 0; i < Size; i++) {
            symbols[i].tryToDecodeByAllTables(directionForward);
        }
    }

    /**
     * Try to decode all symbols by given table.
     * @param byTable number of table for decoding.
     */
    private void tryToDecodeSymbols(int byTable, boolean directionForward) {
        for (int i = 0; i < Size; i++) {
            symbols[i].tryToDecodeByTable(byTable, directionForward);
        }
    }

    /**
     * Try to decode symbols in range [from, to) by given table.
     * @param byTable number of table for decoding.
     */
    private void tryToDecodeSymbols(int byTable, boolean directionForward, int from, int to) {
        // Range is from inclusive to to exclusive, so callers pass Size >> 1 as the shared
        // boundary between halves.
        for (int i = from; i < to; i++) {
            symbols[i].tryToDecodeByTable(byTable, directionForward);
        }
    }

    /**
     * Reconstruct all symbols.
     */
    private void reconstructSymbols() {
        for (int i = 0; i < Size; i++) {
            // Relies on prepare having already been called through symbolsValidForReconstruction,
            // which callers always run first.
            symbols[i].reconstruct();
        }
    }

    /**
     * Prepare buffer for reconstruction. If all is ok then retrieve
     * true else false.
     *
     * @return true if all is ok else false.
     */
    private boolean symbolsValidForReconstruction() {
        boolean valid = true;

        for (int i = 0; i < Size; i++) {
            // Each symbol is prepared just before its check. Stopping at the first failure leaves
            // later symbols unprepared, but the caller then returns without reconstructing them.
            symbols[i].prepare();
            if (!symbols[i].hasValidDataForReconstruction()) {
                valid = false;
                break;
            }
        }

        return valid;
    }
}
