/*
 * Finds and decodes one-dimensional UPC-E, EAN-8 and EAN-13/UPC-A symbols by walking scan lines of
 * a picture pixel by pixel, treating 255 as white and every other value as black. scan runs
 * ScanBarcodeLines up to four times, for dark-on-light then light-on-dark, each horizontally then
 * vertically. Each pass looks for a quiet zone followed by a three-element start guard, and on a
 * match hands the line to ReadNextElements. ReadNextElements run-length encodes the rest of the
 * line into a 59-slot ring of Bar objects shared through pHead and pTail. At 33, 43 and 59
 * elements it checks guard proportions and element widths, then asks DecodingBuffer to decode and
 * ResultsList to record the symbol. init must run before scan, and the result getters read
 * decodingBuffer and hasResult, so they follow scan.
 */
package com.garvofen.decoder.barcode;

import com.garvofen.decoder.common.decoder.CodeScanResult;
import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ICodeScanResult;
import com.garvofen.decoder.common.decoder.JavaScannersKit;
import com.garvofen.decoder.common.geometry.Quadrangle;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.specifications.barcode.BarcodeDetailedSpecification;
import com.garvofen.decoder.specifications.barcode.SymbolsEncoding;
import com.garvofen.decoder.tools.LinesScanner;

/**
 * Keeps all scan state in fields that are reused across calls: the Bar ring, the guard scratch
 * arrays and the per-half width limits. Overlapping scans on one instance would therefore share
 * that state.
 */
public class BarcodeScanner extends LinesScanner implements BarcodeDetailedSpecification, ScannerConfiguration, Definitions, SymbolsEncoding {
    
	/**
	 * Ring of 59 Bar slots built by init. Slot i has IndexInList i, its pNext is slot i+1, and
	 * slot 58 links back to slot 0.
	 */
	protected Bar[] pBarcode1D;
        /**
         * pHead is the first start-guard bar of the current candidate, and ScanBarcodeLines always
         * puts it at slot 0. pTail is the last element stored, and ReadNextElements starts filling
         * at pTail.pNext.
         */
        protected Bar pHead,  pTail;
        
        /**
         * Collects decoded symbols. It is reset once per scan, and ReadNextElements asks it
         * whether a result is complete.
         */
        protected ResultsList resultsList;
        /**
         * Scratch widths for CheckGuardProportion. It holds five middle-guard widths, end-guard
         * widths with the trailing quiet zone, or the six UPC-E end-guard widths.
         */
        private int[] GuardsSizes;
        /**
         * Holds the trailing quiet zone followed by the last three UPC-E elements in reverse
         * order, for the type 4 test of a reversed UPC-E.
         */
        private int[] TempGuardsSizes;
        
        /**
         * Outcome of the last scan. Every result getter that can fail checks it first.
         */
        protected boolean hasResult = false;
    
    /**
     * Receives the symbols decoded from the bar ring. The result getters read from here, not from
     * resultsList.
     */
    protected DecodingBuffer decodingBuffer;
    
    /** Constructor without parameters */
    public BarcodeScanner() {
    }
    
    /**
     * Allocates every buffer the scan uses. scan and ScanBarcodeLines dereference these arrays
     * without checks, so init must run once before the first scan.
     */
    @Override
    public void init() {
        
        super.init();
        
        // 59 is the element count of an EAN-13 or UPC-A symbol (3 + 24 + 5 + 24 + 3). That is the
        // longest symbol ReadNextElements accepts, so one candidate never needs more slots.
        pBarcode1D = new Bar[59];
        Bar prev = new Bar();
        // Each Bar records its slot number, so GetBarAfterOffset can jump by index instead of
        // walking pNext.
        prev.IndexInList = 0;
        pBarcode1D[0] = prev;
        for (int i = 1; i<pBarcode1D.length; i++) {
            Bar next = new Bar();
            next.IndexInList = i;
            prev.pNext = next;
            prev = next;
            pBarcode1D[i] = next;
        }
        // Closing the ring lets ReadNextElements follow pNext past slot 58 without bounds checks.
        // GetBarAfterOffset reproduces the same wrap by index.
        prev.pNext = pBarcode1D[0];
        resultsList = new ResultsList();
        resultsList.init();
        
        GuardsSizes = new int[6];
        TempGuardsSizes = new int[4];

        decodingBuffer = new DecodingBuffer();
        decodingBuffer.init();
        
        // Run lengths of the quiet zone and the three start-guard elements counted by
        // ScanBarcodeLines, kept in slots 0 to 3.
        GuardLineBuffer = new int[5];
    }
 
    /** This method returns instance of MinEL, located at Offset position from pMinEL
     * @param pMinELStart - element where offset calculated
     * @param OffsetIndex - offset value in Bar elements
     * @return Bar at the distance of OffsetIndex from pMinELStart
     */
    protected Bar GetBarAfterOffset(Bar pMinELStart, int OffsetIndex) {
        
        // The wrap subtracts 59 only once, so IndexInList plus OffsetIndex must stay below 118;
        // the callers here pass offsets up to 56. Example: slot 50 plus offset 27 gives 77, which
        // wraps to slot 18.
        int Index = pMinELStart.IndexInList;
        Index += OffsetIndex;
        if (Index > 58) {
            Index -= 59;
        }
        Bar pMinELResult = pBarcode1D[Index];
        return pMinELResult;
        
    }
    
    /**
     * Tests whether run lengths look like a guard pattern of the given type and returns false at
     * the first failed ratio. The recurring rule is that two same-colour elements may differ by no
     * more than the smaller one, so the larger is at most twice the smaller. Types other than 2 to
     * 6 pass unchecked. sizesForCheck needs at least four entries, five for type 5 and six for
     * type 6.
     */
    private boolean CheckGuardProportion(int[] sizesForCheck, int GuardType) {
        
        int Position;
        int GuardLength;
        int MinSize,  MaxSize;
        int Difference, pMinData, pMaxData;
        
        // Working copy for types 3 and 4, so reshuffling the type 4 widths leaves the caller's
        // array unchanged. Type 2, by contrast, rewrites sizesForCheck in place.
        int[] TempGuardProportion = {sizesForCheck[0], sizesForCheck[1], sizesForCheck[2], sizesForCheck[3]};
        
        // Type 4 is a leading quiet zone in slot 0 plus a three-element guard in slots 1 to 3, and
        // the quiet zone must be at least 1.34 times the guard's total. Example: a guard of 2, 2,
        // 2 sums to 6, so the quiet zone needs at least 8.04, which means 9 pixels.
        if (GuardType == 4) {
            
            GuardLength = sizesForCheck[1] + sizesForCheck[2] + sizesForCheck[3];
            if (sizesForCheck[0] < 1.34F * GuardLength) {
                return false;
            }
            
            // The quiet zone is dropped and the guard moved to slots 0 to 2, so the type 3 test
            // below checks it.
            TempGuardProportion[0] = sizesForCheck[1];
            TempGuardProportion[1] = sizesForCheck[2];
            TempGuardProportion[2] = sizesForCheck[3];
            GuardType = 3;
            
        }
        
        // Type 3 has two rules. The outer elements in slots 0 and 2 must agree within a factor of
        // two. The middle element must lie between a third of the smaller outer element and three
        // times it. Example: 3, 7, 5 has a difference of 2, which is not above 3, and an allowed
        // middle range of 1 to 9, so it passes; 3, 10, 5 fails.
        if (GuardType == 3) {
            
            if (TempGuardProportion[0] != TempGuardProportion[2]) {
                
                if (TempGuardProportion[0] > TempGuardProportion[2]) {
                    pMaxData = TempGuardProportion[0];
                    pMinData = TempGuardProportion[2];
                } else {
                    pMaxData = TempGuardProportion[2];
                    pMinData = TempGuardProportion[0];
                }
                
                Difference = pMaxData - pMinData;
                if (Difference > pMinData) {
                    return false;
                }
            }
            else {
                pMinData = TempGuardProportion[0];
            }
            
            // Integer division. The floor of 1 below stops a smaller outer element of 1 or 2 from
            // allowing a middle of width 0.
            MinSize = pMinData / 3;
            MaxSize = pMinData * 3;
            if (MinSize == 0) {
                MinSize = 1;
            }
            
            if (TempGuardProportion[1] < MinSize || TempGuardProportion[1] > MaxSize) {
                return false;
            }
            
        } else if (GuardType == 5) {
            
            // Type 5 is the five-element middle guard. Slots 0, 2 and 4 (one colour) must agree
            // within a factor of two, and slots 1 and 3 (the other colour) likewise. No ratio
            // between the two colours is tested.
            pMinData = sizesForCheck[0];
            for (Position = 2; Position < 5; Position += 2) {
                if (pMinData > sizesForCheck[Position]) {
                    pMinData = sizesForCheck[Position];
                }
            }
            
            pMaxData = sizesForCheck[0];
            for (Position = 2; Position < 5; Position += 2) {
                if (pMaxData < sizesForCheck[Position]) {
                    pMaxData = sizesForCheck[Position];
                }
            }
            
            Difference = pMaxData - pMinData;
            if (Difference > pMinData) {
                return false;
            }
            
            if (sizesForCheck[1] != sizesForCheck[3]) {
                if (sizesForCheck[1] > sizesForCheck[3]) {
                    pMaxData = sizesForCheck[1];
                    pMinData = sizesForCheck[3];
                } else {
                    pMaxData = sizesForCheck[3];
                    pMinData = sizesForCheck[1];
                }
                
                if (pMaxData - pMinData > pMinData) {
                    return false;
                }
                
            }
            
            return true;
            
        } else if (GuardType == 2) {
            
            // Type 2 needs the slot 0 quiet zone to be at least 0.7 times slots 1 and 2 together.
            // It then shifts slots 1 to 3 down by one inside the caller's array.
            GuardLength = sizesForCheck[1] + sizesForCheck[2];
            if (sizesForCheck[0] < GuardLength * 0.7F) {
                return false;
            }
            
            sizesForCheck[0] = sizesForCheck[1];
            sizesForCheck[1] = sizesForCheck[2];
            sizesForCheck[2] = sizesForCheck[3];
            
            // After the shift, slot 2 is compared with twice slot 0, and their difference must not
            // exceed half the smaller of the two. Twice slot 1 must then lie between a third of
            // that smaller value and three times the larger.
            Difference = sizesForCheck[0] * 2;
            if (sizesForCheck[2] > Difference) {
                pMaxData = sizesForCheck[2];
                pMinData = Difference;
            } else {
                pMaxData = Difference;
                pMinData = sizesForCheck[2];
            }
            
            Difference = pMaxData - pMinData;
            if (Difference > pMinData / 2.0F) {
                return false;
            }
            
            MinSize = pMinData / 3;
            MaxSize = pMaxData * 3;
            if (MinSize == 0) {
                MinSize = 1;
            }
            
            if (sizesForCheck[1] * 2 < MinSize || sizesForCheck[1] * 2 > MaxSize) {
                return false;
            }
        }
        else {
            // Type 6 is the six-element UPC-E end guard. Slots 0, 2 and 4 must agree within a
            // factor of two, as must slots 1, 3 and 5.
            if (GuardType == 6) {
                
                pMinData = sizesForCheck[0];
                pMaxData = sizesForCheck[0];
                for (Position = 2; Position < 6; Position += 2) {
                    if (pMinData > sizesForCheck[Position]) {
                        pMinData = sizesForCheck[Position];
                    }
                    if (pMaxData < sizesForCheck[Position]) {
                        pMaxData = sizesForCheck[Position];
                    }
                }
                
                Difference = pMaxData - pMinData;
                if (Difference > pMinData) {
                    return false;
                }
                
                pMinData = sizesForCheck[1];
                pMaxData = sizesForCheck[1];
                for (Position = 3; Position < 6; Position += 2) {
                    if (pMinData > sizesForCheck[Position]) {
                        pMinData = sizesForCheck[Position];
                    }
                    if (pMaxData < sizesForCheck[Position]) {
                        pMaxData = sizesForCheck[Position];
                    }
                }

                if (pMaxData - pMinData > pMinData) {
                    return false;
                }
            }
        }
        
        // Types 2, 3, 6 and any unrecognised type end here, and reaching this line means every
        // test applied passed.
        return true;
        
    }
    
    /**
     * Reads the scan line onward from just after a matched start guard and stores each run of one
     * colour as a Bar, starting at pTail.pNext. It tries a decode whenever the element count
     * reaches 33, 43 or 59. It returns 1 when resultsList reports a result, and 2 when an
     * EAN-13/UPC-A decoded without one. It returns 0 on failure, beyond 59 elements or at the end
     * of the line. Coordinates are virtual: in vertical mode X is the image row and Y the image
     * column.
     */
    protected int ReadNextElements(int iopStartPoint_coord_X, int iopStartPoint_coord_Y, boolean barcodeWhiteOnBlack, boolean orientationHorizontal) {

        int SizeOfMinELTemp = 0;
        int Index_EL;
        int CurrentMinELNumber;
        int ProportionCheckResult = 0;
        boolean UPCEOrientation = false;
        int MiddleGuardOffset_Current = -1;
        int StopGuardOffset_Current = -1;
        
        Bar pMinELMiddleGuard = null;
        Bar pMinELStopGuard;
        Bar pMinELTemp;
        Bar pMinELCurrent;
        
        // Becomes true after a UPC-E or EAN-8 decode. Later decodes on the same line then go
        // through resultsList.set instead of addNew.
        boolean ScanNextAfterSuccessfullDecode = false;
        int TempSizeOfMinELTemp, TempCurrentPointColor;

        int ImageVirtualWidth,  ImageVirtualHeight;
        int DeltaOffSet = 1;
        
        // In vertical mode the virtual width is the image height, and each step moves down one
        // image row, which is width array positions.
        if (orientationHorizontal) {
            ImageVirtualHeight = height;
            ImageVirtualWidth = width;
        } else {
            ImageVirtualHeight = width;
            ImageVirtualWidth = height;
            DeltaOffSet = ImageVirtualHeight;
        }

        int pLineStart;
        int CurrentPointColor, LastPointColor;
        int StartOffset, OffSet, EndOffset, TempOffSet;
        
        if (orientationHorizontal) {
            // The pixel index is always pLineStart + OffSet. Horizontally that is row Y's start
            // plus the column. Vertically it is row X's start plus column Y plus multiples of
            // width.
            pLineStart = iopStartPoint_coord_Y * width;
            StartOffset = iopStartPoint_coord_X;
        } else {
            pLineStart = iopStartPoint_coord_X * width;
            StartOffset = iopStartPoint_coord_Y;
        }
        
        boolean CurrentColorForRead_Virtual;
        
        if (orientationHorizontal) {
            // Horizontally the loop stops before the last column. Vertically EndOffset keeps
            // pLineStart + OffSet below width * height - 1, the end of the picture.
            EndOffset = ImageVirtualWidth - 1;
        } else {
            EndOffset = ImageVirtualWidth * ImageVirtualHeight - 1 - width * iopStartPoint_coord_X;
        }
        // The first run read is white, because ScanBarcodeLines calls this with the first white
        // pixel after the start guard. The colour flag therefore starts true and the remembered
        // colour starts at 255.
        CurrentColorForRead_Virtual = true;

        CurrentPointColor = 255;
        LastPointColor = CurrentPointColor;
        int StartPointNewMinEL_coord_X, StartPointNewMinEL_coord_Y;
        int OffSetOnImage;
        
        StartPointNewMinEL_coord_X = iopStartPoint_coord_X;
        StartPointNewMinEL_coord_Y = iopStartPoint_coord_Y;
        
        // Slots 0 to 2 already hold the start guard, so storage begins at slot 3.
        // CurrentMinELNumber numbers the element being filled, with the guard bars counted as 1 to
        // 3.
        pMinELCurrent = pTail.pNext;
        CurrentMinELNumber = 4;
        
        OffSetOnImage = 0;

        for (OffSet = StartOffset; OffSet < EndOffset; OffSet+=DeltaOffSet) {
            
            // Counts steps from the start point. The vertical start coordinate below uses it to
            // recover the image row.
            OffSetOnImage++;
            Index_EL = OffSet;
            CurrentPointColor = pictureMap[pLineStart + Index_EL];
            if (barcodeWhiteOnBlack) {
                CurrentPointColor = CurrentPointColor ^ 255;
            }
            // A run also closes when OffSet equals EndOffset - 1. In horizontal mode that is the
            // last pixel the loop reads, so the final run is still stored.
            if (CurrentPointColor == LastPointColor && OffSet != EndOffset - 1) {
                
                SizeOfMinELTemp++;
                
            } else {

                // SizeOfMinELTemp is the length of the run just ended. It starts at 0 for the
                // first run and at 1 afterwards, because the pixel that ended a run is the first
                // pixel of the next.
                pMinELCurrent.set(SizeOfMinELTemp, CurrentColorForRead_Virtual, StartPointNewMinEL_coord_X, StartPointNewMinEL_coord_Y);

		// the color remembered for the next comparison follows the element just closed
		if (CurrentColorForRead_Virtual) {
			CurrentPointColor = 0;
		}else {
			CurrentPointColor = 255;
		}

                // Every colour change closes exactly one run, so stored elements strictly
                // alternate white and black.
                if (CurrentColorForRead_Virtual){
                    CurrentColorForRead_Virtual = false;
                }
                else {
                    CurrentColorForRead_Virtual = true;
                }

                if (CurrentMinELNumber >= 33) //min barcode length UPC-E
                {
                    int BarcodeTypeForDecode = -1;
                    
                    // These counts are whole-symbol element counts: UPC-E is 3 + 24 + 6, EAN-8 is
                    // 3 + 16 + 5 + 16 + 3, and EAN-13 is 3 + 24 + 5 + 24 + 3. Offsets are measured
                    // from pHead, so the middle guard starts at 27 or 19 and the end guard at 27,
                    // 40 or 56.
                    switch (CurrentMinELNumber) {
                        case 33:    //UPC-E
                            BarcodeTypeForDecode = 2;
                            MiddleGuardOffset_Current = 27;
                            StopGuardOffset_Current = 27;
                            // Assumes a forward UPC-E, with the six-element end guard after the
                            // data. The checks below may switch it to false for a reversed
                            // reading.
                            UPCEOrientation = true;
                            
                            break;
                    
                        case 43:     //EAN-8
                            BarcodeTypeForDecode = 4;
                            MiddleGuardOffset_Current = 19;
                            StopGuardOffset_Current = 40;
                            
                            break;
                        case 59:    //EAN-13 or UPC-A
                            BarcodeTypeForDecode = 3;
                            
                            MiddleGuardOffset_Current = 27;
                            StopGuardOffset_Current = 56;
                            
                            break;
                    }

                    if (BarcodeTypeForDecode != -1) {
                        // pTail follows the element just stored, marking the end of the candidate.
                        pTail = pMinELCurrent;
                        ProportionCheckResult = 0;

                        pMinELStopGuard = GetBarAfterOffset(pHead, StopGuardOffset_Current);
                            
                        if (BarcodeTypeForDecode != 2) {
                            pMinELMiddleGuard = GetBarAfterOffset(pHead, MiddleGuardOffset_Current);

                            // The five middle-guard widths go to GuardsSizes[0..4] for the type 5
                            // test. The end guard is examined only if they pass.
                            pMinELTemp = pMinELMiddleGuard;
                            int Temp;
                            for (Temp = 0; Temp < 5; Temp++) {
                                GuardsSizes[Temp] = pMinELTemp.pixelWidth;
                                pMinELTemp = pMinELTemp.pNext;
                            }
                            if (CheckGuardProportion(GuardsSizes, 5)) {
                                
                                pMinELTemp = pMinELStopGuard;
                                for (Temp = 3; Temp >= 1; Temp--) {
                                    GuardsSizes[Temp] = pMinELTemp.pixelWidth;
                                    pMinELTemp = pMinELTemp.pNext;
                                }
                                
                                // Measures the run that starts at OffSet, the space after the last
                                // stored element, by counting pixels until the remembered colour
                                // reappears. This run stands in as the trailing quiet zone.
                                TempSizeOfMinELTemp = 0;
                                for (TempOffSet = OffSet; TempOffSet < EndOffset; TempOffSet+=DeltaOffSet) {
                                    TempCurrentPointColor = pictureMap[pLineStart + TempOffSet];
                                    if (barcodeWhiteOnBlack) {
                                        TempCurrentPointColor ^= 255;
                                    }
                                    if (TempCurrentPointColor == LastPointColor) {
                                        break;
                                    }
                                    TempSizeOfMinELTemp++;
                                }
                                GuardsSizes[0] = TempSizeOfMinELTemp;
                                // When the loop runs to EndOffset without meeting the remembered
                                // colour, the quiet zone is credited with the full line width.
                                if (TempOffSet == EndOffset) {
                                    GuardsSizes[0] = ImageVirtualWidth;
                                }
                                
                                if (CheckGuardProportion(GuardsSizes, 4)) {
                                    ProportionCheckResult = 1;
                                }
                            }
                        }else {
                            // UPC-E has no middle guard, so two separate tests run. The six
                            // elements from offset 27 are tested as the six-element end guard,
                            // which is the forward reading. The last three elements plus the
                            // trailing quiet zone are tested as an ordinary guard read from the
                            // outside in.
                            int ProportionCheckResult0 = 0;
                            
                            pMinELTemp = pMinELStopGuard;
                            
                            int Temp;
                            for (Temp = 0; Temp < 6; Temp++) {
                                GuardsSizes[Temp] = pMinELTemp.pixelWidth;
                                pMinELTemp = pMinELTemp.pNext;
                            }
                            if (CheckGuardProportion(GuardsSizes, 6)) {
                                ProportionCheckResult = 1;
                            }
                            
                            TempSizeOfMinELTemp = 0;
                            for (TempOffSet = OffSet; TempOffSet < EndOffset; TempOffSet+=DeltaOffSet) {
                                TempCurrentPointColor = pictureMap[pLineStart + TempOffSet];
                                if (barcodeWhiteOnBlack) {
                                    TempCurrentPointColor ^= 255;
                                }
                                if (TempCurrentPointColor == LastPointColor) {
                                    break;
                                }
                                TempSizeOfMinELTemp++;
                            }
                            
                            TempGuardsSizes[0] = TempSizeOfMinELTemp;
                            if (TempOffSet == EndOffset) {
                                TempGuardsSizes[0] = ImageVirtualWidth;
                            }
                            
                            // Slots 5, 4 and 3 in that order make the last three elements read
                            // from the quiet zone inward, the same way a start guard is read.
                            TempGuardsSizes[1] = GuardsSizes[5];
                            TempGuardsSizes[2] = GuardsSizes[4];
                            TempGuardsSizes[3] = GuardsSizes[3];
                            
                            if (CheckGuardProportion(TempGuardsSizes, 4)) {
                               ProportionCheckResult0 = 1;
                            }
                            
                            // Forward reading needs both tests to pass, since the else branch
                            // copies the quiet-zone result over the six-element result. Reverse
                            // reading applies when only the quiet-zone test passed. It also needs
                            // offsets 30 to 32 to pass as a type 3 guard and offsets 0 to 5 as the
                            // six-element guard, after which the end-guard pointer moves to offset
                            // 30.
                            if (ProportionCheckResult == 0 && ProportionCheckResult0 == 1) {//1st guard left/right + stop guard
                                                        
                                pMinELTemp = pMinELStopGuard.pNext.pNext.pNext;
                                
                                for (Temp = 2; Temp >= 0; Temp--) {
                                    GuardsSizes[Temp] = pMinELTemp.pixelWidth;
                                    pMinELTemp = pMinELTemp.pNext;
                                }
                                if (CheckGuardProportion(GuardsSizes, 3)) {
                                    
                                    pMinELTemp = pHead;
                                    int Temp2;
                                    for (Temp2 = 0; Temp2 < 6; Temp2++) {
                                        GuardsSizes[Temp2] = pMinELTemp.pixelWidth;
                                        pMinELTemp = pMinELTemp.pNext;
                                    }
                                    
                                    if (CheckGuardProportion(GuardsSizes, 6)) {
                                        ProportionCheckResult = 1;
                                        UPCEOrientation = false;
                                        pMinELStopGuard = GetBarAfterOffset(pHead, StopGuardOffset_Current + 3);
                                    }
                                }
                                
                            }else {
                                ProportionCheckResult = ProportionCheckResult0;
                            }
                        }
                            
                        // Every data element between the guards must then fit width limits taken
                        // from nearby guard elements, and DecodingBuffer must decode the symbols.
                        // A failure at either step leaves preResult false.
                        boolean preResult = false;
                        if (ProportionCheckResult == 1) {

                            Bar pMinELBlock2_Start;
                                   
                            if (BarcodeTypeForDecode != 2) {
                                // First element after the five-element middle guard, which is the
                                // start of the right half.
                                pMinELBlock2_Start = GetBarAfterOffset(pMinELMiddleGuard, 5);
                                
                                // Both halves share the MinEL_ limit fields, so limits must be set
                                // right before each CheckMinELSizes call. The left half runs from
                                // offset 3 up to the middle guard. The right half runs from the
                                // middle guard plus 5 up to the end guard.
                                GetBlackWhiteLimitsForMinEL(BarcodeTypeForDecode, true);

                                if (CheckMinELSizes(pHead.pNext.pNext.pNext, pMinELMiddleGuard)) {
                                    GetBlackWhiteLimitsForMinEL(BarcodeTypeForDecode, false);
                                    if (CheckMinELSizes(pMinELMiddleGuard.pNext.pNext.pNext.pNext.pNext, pMinELStopGuard)) {
                                        preResult = true;
                                    }
                                }                                                    
                            }else {
                                pMinELBlock2_Start = null;
                                // Forward UPC-E data runs from offset 3 up to the end guard at 27.
                                // Reversed data runs from offset 6, after the six-element guard at
                                // 0 to 5, up to the ordinary guard now at offset 30.
                                if (UPCEOrientation) {

                                    GetBlackWhiteLimitsForMinEL(BarcodeTypeForDecode, true);
                                    if (CheckMinELSizes(pHead.pNext.pNext.pNext, pMinELStopGuard)) {
                                        preResult = true;
                                    }
                                    
                                }else {

                                    GetBlackWhiteLimitsForMinEL(BarcodeTypeForDecode, false);
                                    if (CheckMinELSizes(pHead.pNext.pNext.pNext.pNext.pNext.pNext, pMinELStopGuard)) {
                                        preResult = true;
                                    }
                                }
                                    
                            }
                                                                            
                            if (preResult) {
                                    
                                if (BarcodeTypeForDecode != 2) {
                                    preResult = decodingBuffer.checkListOfSymbols(pHead.pNext.pNext.pNext, pMinELBlock2_Start, BarcodeTypeForDecode);
                                } else {
                                    if (UPCEOrientation) {
                                        preResult = decodingBuffer.checkListOfSymbolsForUPCE(pHead.pNext.pNext.pNext, UPCEOrientation);
                                    }else {
                                        preResult = decodingBuffer.checkListOfSymbolsForUPCE(pHead.pNext.pNext.pNext.pNext.pNext.pNext, UPCEOrientation);
                                    }
                                }
                            
                                // After an EAN-8 or UPC-E decode the loop keeps reading, because
                                // the same line may still grow into a longer symbol. An
                                // EAN-13/UPC-A decode ends the call with 2 when resultsList has no
                                // result yet.
                                if (preResult) {
                                    if (ScanNextAfterSuccessfullDecode) {
                                        resultsList.set(decodingBuffer);
                                    } else {
                                        resultsList.addNew(decodingBuffer);
                                    }
                                    
                                    if (resultsList.hasResult()) {
                                        return 1;
                                    }
                                    
                                    if (BarcodeTypeForDecode == 3)
                                        return 2;
                                    
                                    ScanNextAfterSuccessfullDecode = true;
                                }
                            }
                            
                            // Only the 59-element case gives up on failure. A failed UPC-E or
                            // EAN-8 attempt keeps reading toward 43 or 59 elements.
                            if (!preResult) {
                                if (BarcodeTypeForDecode == 3) {
                                    return 0;
                                }
                            }
                            
                        }    
                    } else {
                        // No supported symbol has more than 59 elements. This return is reached at
                        // element 60 when the 59-element attempt failed its guard proportions and
                        // so did not return.
                        if (CurrentMinELNumber > 59) {
                            return 0;
                        }
                    }

                }

                // The pixel that ended the run is the first pixel of the new one, so the new run's
                // length starts at 1 and its start coordinate is the current position.
                pMinELCurrent = pMinELCurrent.pNext;
                CurrentMinELNumber++;
                SizeOfMinELTemp = 1;
				if (orientationHorizontal) {
					StartPointNewMinEL_coord_X = OffSet;
					StartPointNewMinEL_coord_Y = iopStartPoint_coord_Y;
				} else {
					// In vertical mode, OffSetOnImage - 1 steps from the start give the image row,
					// and virtual Y stays the start's column.
					StartPointNewMinEL_coord_X = OffSetOnImage - 1 + iopStartPoint_coord_X;
					StartPointNewMinEL_coord_Y = iopStartPoint_coord_Y;
				}

            }

			// After a change this holds the new run's expected colour, set above. Within a run it
			// holds the raw pixel value.
			LastPointColor = CurrentPointColor;

        }
        
        return 0;
    }
    
    /**
     * Accepted width ranges for black and white data elements. GetBlackWhiteLimitsForMinEL writes
     * them and CheckMinELSizes reads them, so they hold whichever half was computed last.
     */
    private int MinEL_BlackMin;
    private int MinEL_BlackMax;
    private int MinEL_WhiteMin;
    private int MinEL_WhiteMax;
    
    /**
     * Derives width limits from guard elements, whose widths are known. It averages three black
     * guard elements and three white ones, and each average gives a range from 0.4 to 10 times
     * itself, with a minimum of 1. Example: black guard widths 4, 5, 6 average 5, so black data
     * elements may be 2 to 50 pixels wide. The left part uses the start guard and the first
     * middle-guard elements; the right part uses later middle-guard elements and the end guard.
     */
    private void GetBlackWhiteLimitsForMinEL(int BarcodeType, boolean leftPart) {
        
        int MiddleGuardOffset_Current = 0;
        int StopGuardOffset_Current = 0;
           
        // The UPC-E right part uses middle offset 1 and end offset 30. In a reversed UPC-E these
        // pick reference elements at offsets 3 to 5 of the leading six-element guard and at 30 to
        // 32 of the ordinary guard.
        switch (BarcodeType){
            case 1:
            case 3:    //EAN-13 or UPC-A
                MiddleGuardOffset_Current = 27;
                StopGuardOffset_Current = 56;
                break;
                            
            case 2:    //UPC-E
                if (leftPart) {
                    MiddleGuardOffset_Current = 27;
                    StopGuardOffset_Current = 27;
                }else {
                    MiddleGuardOffset_Current = 1;
                    StopGuardOffset_Current = 30;
                }
                break;

            case 4:     //EAN-8
                MiddleGuardOffset_Current = 19;
                StopGuardOffset_Current = 40;
                
                break;
        }

        // Offsets alternate colour starting from the black bar at pHead, so even offsets are black
        // and odd offsets white. Each sum below takes three elements of one colour, for example 0,
        // 2 and 28 for black and 1, 27 and 29 for white in an EAN-13 left half.
        Bar pMinELStartGuard = pHead;
        Bar pMinELMiddleGuard = GetBarAfterOffset(pHead, MiddleGuardOffset_Current);
        Bar pMinELStopGuard = GetBarAfterOffset(pHead, StopGuardOffset_Current);

        float MiddleSizeTemp;
        int SumOfSizes;
        if (leftPart) {
            
            SumOfSizes = 0;
            SumOfSizes += pMinELStartGuard.pixelWidth;
            SumOfSizes += pMinELStartGuard.pNext.pNext.pixelWidth;
            SumOfSizes += pMinELMiddleGuard.pNext.pixelWidth;
            MiddleSizeTemp = SumOfSizes / 3.0F;
            
            // The floor of 1 stops a very thin guard from allowing elements of width 0.
            MinEL_BlackMin = AdvMath.round(MiddleSizeTemp*0.4F);
            if (MinEL_BlackMin < 1) {
                MinEL_BlackMin = 1;
            }
            MinEL_BlackMax = AdvMath.round(MiddleSizeTemp*10.0F);

            SumOfSizes = 0;
            SumOfSizes += pMinELStartGuard.pNext.pixelWidth;
            SumOfSizes += pMinELMiddleGuard.pixelWidth;
            SumOfSizes += pMinELMiddleGuard.pNext.pNext.pixelWidth;
            MiddleSizeTemp = SumOfSizes / 3.0F;

            MinEL_WhiteMin = AdvMath.round(MiddleSizeTemp*0.4F);
            if (MinEL_WhiteMin < 1) {
                MinEL_WhiteMin = 1;
            }
            MinEL_WhiteMax = AdvMath.round(MiddleSizeTemp*10.0F);

        }else {
            
            SumOfSizes = 0;
            SumOfSizes += pMinELMiddleGuard.pNext.pNext.pNext.pixelWidth;
            SumOfSizes += pMinELStopGuard.pixelWidth;
            SumOfSizes += pMinELStopGuard.pNext.pNext.pixelWidth;
            MiddleSizeTemp = SumOfSizes / 3.0F;

            MinEL_BlackMin = AdvMath.round(MiddleSizeTemp*0.4F);
            if (MinEL_BlackMin < 1) {
                MinEL_BlackMin = 1;
            }
            MinEL_BlackMax = AdvMath.round(MiddleSizeTemp*10.0F);

            SumOfSizes = 0;
            SumOfSizes += pMinELMiddleGuard.pNext.pNext.pixelWidth;
            SumOfSizes += pMinELMiddleGuard.pNext.pNext.pNext.pNext.pixelWidth;
            SumOfSizes += pMinELStopGuard.pNext.pixelWidth;
            MiddleSizeTemp = SumOfSizes / 3.0F;

            MinEL_WhiteMin = AdvMath.round(MiddleSizeTemp*0.4F);
            if (MinEL_WhiteMin < 1) {
                MinEL_WhiteMin = 1;
            }
            MinEL_WhiteMax = AdvMath.round(MiddleSizeTemp*10.0F);

        }
        
    }
    
    /**
     * Walks the ring from pMinEL_Start up to, but not including, pMinEL_End, and fails at the
     * first element outside the range for its colour. Elements whose Color is neither 1 nor 2 are
     * not checked. A start equal to the end checks nothing and returns true. It uses whatever
     * limits GetBlackWhiteLimitsForMinEL stored last.
     */
    private boolean CheckMinELSizes(Bar pMinEL_Start, Bar pMinEL_End) {
        
        Bar pMinEL_Current;
        boolean result = true;
        
        pMinEL_Current = pMinEL_Start;
        while (pMinEL_Current != pMinEL_End) {

            switch (pMinEL_Current.Color) {
                case 1:     //black
                    if (!(pMinEL_Current.pixelWidth >= MinEL_BlackMin && pMinEL_Current.pixelWidth <= MinEL_BlackMax)) {
                        result = false;
                        return result;
                    }
                    break;
                case 2:     //white
                    if (!(pMinEL_Current.pixelWidth >= MinEL_WhiteMin && pMinEL_Current.pixelWidth <= MinEL_WhiteMax)) {
                        result = false;
                        return result;
                    }
                    break;
                
            }
            pMinEL_Current = pMinEL_Current.pNext;
            
        }
        return result;
    }
    
    /**
     * Tries dark-on-light horizontal lines, then vertical, then the same two with colours
     * inverted, and stops at the first pass that finds a symbol. resultsList is cleared once per
     * scan, so all four passes share it. dispose runs in finally, so it follows prepare even when
     * a pass throws.
     */
    @Override
    public boolean scan(CodeSnapshot image) {
    	prepare(image);
    	try {
	        hasResult = false;
	        resultsList.reset();
	
	        hasResult = ScanBarcodeLines(false, true);
	
	        if (!hasResult) {
	            hasResult = ScanBarcodeLines(false, false);
	            if (!hasResult) {
	                hasResult = ScanBarcodeLines(true, true);
	                if (!hasResult) {
	                    hasResult = ScanBarcodeLines(true, false);
	                }
	            }
	        }
    	} finally {
    		dispose();
    	}
        
        return hasResult;

    }
        
    /**
     * Shared by every ScanBarcodeLines pass. It is cleared at the start of each pass and again at
     * each new quiet zone.
     */
    private int GuardLineBuffer[];
    
    /**
     * Walks the lines given by getListOfScanLinesNumbers, looking for white, black, white, black
     * runs whose widths pass the type 4 guard test, and hands each match to ReadNextElements.
     * TypeOfBarcodeImage inverts colours. BarcodeOrientation true walks image rows; false walks
     * image columns, with X as the row. It returns true only when ReadNextElements reports 1, and
     * false once the lines run out.
     */
    protected boolean ScanBarcodeLines(boolean TypeOfBarcodeImage, boolean BarcodeOrientation) {
        
        int Last_Current_Coordinate_Y;
        int CurrentPoint_Coordinate_X, CurrentPoint_Coordinate_Y;
        int Edge_Point_3_Coordinate_X, Edge_Point_3_Coordinate_Y;
        int Current_YWidth;
        int StartPoint_Coordinate_X, StartPoint_Coordinate_Y;
        
        int ListOfScanLinesNumbers[];
        
        int ImageVirtualWidth, ImageVirtualHeight;
        
        boolean FirstWhitePointFound = false;
        boolean CurrentPointColor, LastPointColor=false;
        
        int Edge_Point_Quiet_Zone_Coordinate_X = 0;
        int Edge_Point_0_Coordinate_X = 0, Edge_Point_0_Coordinate_Y = 0 ;
        int Edge_Point_1_Coordinate_X = 0, Edge_Point_1_Coordinate_Y = 0;
        int Edge_Point_2_Coordinate_X = 0, Edge_Point_2_Coordinate_Y = 0;
        
        boolean InProgress = true;
        
        int NumberOfStep = 0;
        
        int ResultOfScan;
        
        int i;

        for (i=0; i<GuardLineBuffer.length; i++) {
        	GuardLineBuffer[i] = 0;
        }
        
        Last_Current_Coordinate_Y = 0;
        Current_YWidth = 0;

        int StepInX = 1;
        
                
        int StopGuardOffset_Current = 0;
        
        // Index into ListOfScanLinesNumbers. Scanning begins at entry 1, so entry 0 is never used.
        int CurrentYPointer = 1;

        if (BarcodeOrientation){
            ImageVirtualHeight = height;
            ImageVirtualWidth = width;
        } else {
            ImageVirtualHeight = width;
            ImageVirtualWidth = height;
        }

        ListOfScanLinesNumbers = getListOfScanLinesNumbers(ImageVirtualHeight, 1);
                
        CurrentPoint_Coordinate_X = 0;
        CurrentPoint_Coordinate_Y = ListOfScanLinesNumbers[CurrentYPointer];
        
        int PixelFromBuffer;
        if (BarcodeOrientation) {
		    // Horizontal mode caches the row start in Current_YWidth, so each later pixel read
		    // needs only an addition. Vertical mode reads row X, column Y.
		    PixelFromBuffer = pictureMap[width*CurrentPoint_Coordinate_Y];
		    Last_Current_Coordinate_Y = CurrentPoint_Coordinate_Y;
		    Current_YWidth = CurrentPoint_Coordinate_Y*width;
        } else {
		    PixelFromBuffer = pictureMap[CurrentPoint_Coordinate_Y];
		}
        
        // Only 255 counts as white, and any other value is black.
        if (PixelFromBuffer == 255) {
        	CurrentPointColor = true;
        }else {
        	CurrentPointColor = false;
        }

        
        if (TypeOfBarcodeImage == true) {

            if (CurrentPointColor == true) {
                CurrentPointColor = false;
            } else {
                CurrentPointColor = true;
            }

        }
        
        // pHead always sits at slot 0, so the guard bars fill slots 0 to 2 and ReadNextElements
        // continues from slot 3.
        pHead = pBarcode1D[0];
        pTail = pHead;

        int GuardTypeForSearch = 4;

        // Runs once per pixel as a state machine. NumberOfStep is the index of the run being
        // counted: 0 for the quiet zone, 1 for a bar, 2 for a space, 3 for a bar. The change into
        // run 4 triggers the guard test, and since runs alternate starting with white, run 4
        // always begins on a white pixel.
        while (InProgress) {
            
            // Pixels before the first white one on a line are ignored. The first white pixel opens
            // the quiet zone and clears the counters.
            if (FirstWhitePointFound == false) {
                
                if (CurrentPointColor == true) {
                    
                	FirstWhitePointFound = true;
                	Edge_Point_Quiet_Zone_Coordinate_X = CurrentPoint_Coordinate_X;
                	NumberOfStep = 0;
                    for (int Temp = 0; Temp <5; Temp++) {
                        GuardLineBuffer[Temp] = 0;
                    }
                    GuardLineBuffer[NumberOfStep] ++;
                }
                
            }else {
                
                if (CurrentPointColor == LastPointColor) {
                    GuardLineBuffer[NumberOfStep]++;
                } else {
                    NumberOfStep++;
                    
                    if (NumberOfStep < 4) {
                        
                        if (NumberOfStep == 1) {
                            
                        	// Each edge point is the first pixel of the run it starts, so bar
                        	// widths later come from differences between consecutive edge X
                        	// values.
                        	Edge_Point_0_Coordinate_X = CurrentPoint_Coordinate_X;
                        	Edge_Point_0_Coordinate_Y = CurrentPoint_Coordinate_Y;
                            
                        }
                        if (NumberOfStep == 2) {

                        	Edge_Point_1_Coordinate_X = CurrentPoint_Coordinate_X;
                        	Edge_Point_1_Coordinate_Y = CurrentPoint_Coordinate_Y;
                        }
                        
                        if (NumberOfStep == 3) {
                        	Edge_Point_2_Coordinate_X = CurrentPoint_Coordinate_X;
                        	Edge_Point_2_Coordinate_Y = CurrentPoint_Coordinate_Y;
                        }
                        
                    	GuardLineBuffer[NumberOfStep] ++;
                        
                    } else {
                        
                        if (CurrentPointColor == true) {

                            Edge_Point_3_Coordinate_X = CurrentPoint_Coordinate_X;
                            Edge_Point_3_Coordinate_Y = CurrentPoint_Coordinate_Y;

                            // A quiet zone starting at X 0 may run off the image, so it is
                            // credited with the full line width instead of its measured length.
                            if(Edge_Point_Quiet_Zone_Coordinate_X == 0) {
                            	GuardLineBuffer[0] = ImageVirtualWidth;
                            }
                            
                            if (CheckGuardProportion(GuardLineBuffer, GuardTypeForSearch)) {
                                
                                StartPoint_Coordinate_X = Edge_Point_3_Coordinate_X;
                                StartPoint_Coordinate_Y = Edge_Point_3_Coordinate_Y;
                                
                                Bar pCurrentMinEL = pBarcode1D[0];
                                
                                // Widths come from edge differences, and the colour flag false
                                // marks the black bars, matching the white-is-true convention of
                                // ReadNextElements.
                                pCurrentMinEL.set(Edge_Point_1_Coordinate_X - Edge_Point_0_Coordinate_X, false, Edge_Point_0_Coordinate_X, Edge_Point_0_Coordinate_Y);
                                pHead = pCurrentMinEL;
                                pCurrentMinEL = pCurrentMinEL.pNext;
                                
                                pCurrentMinEL.set(Edge_Point_2_Coordinate_X - Edge_Point_1_Coordinate_X, true, Edge_Point_1_Coordinate_X, Edge_Point_1_Coordinate_Y);
                                pCurrentMinEL = pCurrentMinEL.pNext;
                                
                                pCurrentMinEL.set(Edge_Point_3_Coordinate_X - Edge_Point_2_Coordinate_X, false, Edge_Point_2_Coordinate_X, Edge_Point_2_Coordinate_Y);
                                
                                pTail = pCurrentMinEL;
                                
                                boolean ResultOfNoise = false;

                                // For a first bar 2 to 9 pixels wide, the lines just above and
                                // below are sampled over the bar plus one pixel on each side. The
                                // match counts as noise when the two rows together hold fewer
                                // black pixels than the bar is wide, or when neither row alone
                                // reaches width - 2. Example: width 4 samples 6 pixels per row,
                                // and rows with 1 and 4 black pixels pass, because the total is 5
                                // and 4 is not below 2.
                                if (pHead.pixelWidth > 1 && pHead.pixelWidth < 10) {
                                    int StepForFilterInX;
                                    int StepForFilterInY_1, StepForFilterInY_2;
                                    int NumberOfBlackPoints_E1 = 0, NumberOfBlackPoints_E2 = 0;
                                    
                                    // The filter only runs when Y lies between 2 and
                                    // ImageVirtualHeight - 3. Otherwise one neighbour is set to 0,
                                    // which here means no row.
                                    if (Edge_Point_0_Coordinate_Y > 1) {
                                        StepForFilterInY_1 = Edge_Point_0_Coordinate_Y - 1;
                                    }else {
                                        StepForFilterInY_1 = 0;
                                    }

                                    if (Edge_Point_0_Coordinate_Y < ImageVirtualHeight - 2) {
                                        StepForFilterInY_2 = Edge_Point_0_Coordinate_Y + 1;
                                    }else {
                                        StepForFilterInY_2 = 0;
                                    }

                                    if (StepForFilterInY_1 != 0 && StepForFilterInY_2 != 0) {
                                        
                                        // Edge_Point_0 X is at least 1, because a white pixel
                                        // always precedes the first bar, so X - 1 stays inside the
                                        // line.
                                        for (StepForFilterInX = Edge_Point_0_Coordinate_X-1; StepForFilterInX <= Edge_Point_1_Coordinate_X; StepForFilterInX+=1){
                                            int PixelFromBuffer2; 
			                                // The filter reuses CurrentPointColor and
			                                // PixelFromBuffer. Every path after the filter either
			                                // sets CurrentPointColor again or returns before it is
			                                // compared.
			                                if (BarcodeOrientation) {
			                                    PixelFromBuffer = pictureMap[width * StepForFilterInY_1 + StepForFilterInX];
			                                    PixelFromBuffer2 = pictureMap[width * StepForFilterInY_2 + StepForFilterInX];
			                                } else {
			                                   	PixelFromBuffer = pictureMap[StepForFilterInX * width + StepForFilterInY_1];
			                                    PixelFromBuffer2 = pictureMap[StepForFilterInX * width + StepForFilterInY_2];
			                                }
                                            if (PixelFromBuffer == 255) {
                                                CurrentPointColor = true;
                                            }else {
                                                CurrentPointColor = false;
                                            }
                                            boolean CurrentPointColor2;
                                            if (PixelFromBuffer2 == 255) {
                                                CurrentPointColor2 = true;
                                            }else {
                                                CurrentPointColor2 = false;
                                            }
                                                
                                            if (TypeOfBarcodeImage == true) {
                                                if (CurrentPointColor == true) {
                                                    CurrentPointColor = false;
                                                } else {
                                                    CurrentPointColor = true;
                                                }

                                                if (CurrentPointColor2 == true) {
                                                    CurrentPointColor2 = false;
                                                } else {
                                                    CurrentPointColor2 = true;
                                                }
                                            }
                                            
                                            if (CurrentPointColor == false) {//black
                                                NumberOfBlackPoints_E1++;
                                            }
                                            if (CurrentPointColor2 == false) {//black
                                                NumberOfBlackPoints_E2++;
                                            }
                                        }
                                        
                                        if (!(NumberOfBlackPoints_E1 + NumberOfBlackPoints_E2 >= pHead.pixelWidth) || (NumberOfBlackPoints_E1 < pHead.pixelWidth-2 && NumberOfBlackPoints_E2 < pHead.pixelWidth-2)) {
                                            ResultOfNoise = true;
                                        }
                                            
                                    }
                                    
                                }

                                if (ResultOfNoise == false) {

                                    int MinElement;

                                    if (pHead.pixelWidth > pHead.pNext.pNext.pixelWidth) {
                                        MinElement = pHead.pNext.pNext.pixelWidth;
                                    }else {
                                        MinElement = pHead.pixelWidth;
                                    }
                                    if (pHead.pNext.pixelWidth <= MinElement) {
                                        MinElement = pHead.pNext.pixelWidth;
                                    }
                                    
                                    if ((Edge_Point_3_Coordinate_X + (MinElement*24)) > (ImageVirtualWidth - 1)) {
                                        ResultOfNoise = true;
                                    }
                                        
                                }
                                    
                                if (ResultOfNoise) {
                                    ResultOfScan = 0;
                                }else {
                                    ResultOfScan = ReadNextElements(StartPoint_Coordinate_X, StartPoint_Coordinate_Y, TypeOfBarcodeImage, BarcodeOrientation);
                                }

                                    
                                // 1 means resultsList holds a result, which ends the pass with
                                // success.
                                if (ResultOfScan == 1) {
                                    Barcode decodingResult = resultsList.head();
                                    if (decodingResult.Size != 8) {
                                        if (decodingResult.Size == 13) {
                                            StopGuardOffset_Current = 56;
                                        }
                                        if (decodingResult.Size == 12) {
                                            StopGuardOffset_Current = 27;
                                        }

                                        Bar pMinELStopGuard = GetBarAfterOffset(pHead, StopGuardOffset_Current);
                                        int MinElement = pMinELStopGuard.pixelWidth;
                                        pMinELStopGuard = pMinELStopGuard.pNext;
                                        if (MinElement > pMinELStopGuard.pNext.pixelWidth) {
                                            MinElement = pMinELStopGuard.pNext.pixelWidth;
                                        }

                                    }
                                    
                                    return true;

                                }else {
                                    // 2 means an EAN-13/UPC-A decoded without a final result, and
                                    // the rest of the line is skipped. Setting X to the width
                                    // sends the step below to the next scan line.
                                    if (ResultOfScan == 2) {
                                        CurrentPoint_Coordinate_X = ImageVirtualWidth;
                                    }else {
                                    	// After a failed read, the last space and bar become the
                                    	// quiet zone and first bar of a new candidate. The current
                                    	// white pixel opens run 2 with count 1, so the search
                                    	// resumes without rereading pixels. Example: runs 20, 2,
                                    	// 3, 2 become 3, 2, 1 with NumberOfStep 2.
                                    	// CurrentPointColor is restored to white because the noise
                                    	// filter may have overwritten it.
                                    	CurrentPointColor = true;
                                        GuardLineBuffer[0] = GuardLineBuffer[2];
                                        GuardLineBuffer[1] = GuardLineBuffer[3];

                                        GuardLineBuffer[2] = 1;
                                        GuardLineBuffer[3] = 0;
                                        
                                        Edge_Point_Quiet_Zone_Coordinate_X = Edge_Point_1_Coordinate_X;
                                        
                                        Edge_Point_0_Coordinate_X = Edge_Point_2_Coordinate_X;
                                        Edge_Point_0_Coordinate_Y = Edge_Point_2_Coordinate_Y;

                                        Edge_Point_1_Coordinate_X = Edge_Point_3_Coordinate_X;
                                        Edge_Point_1_Coordinate_Y = Edge_Point_3_Coordinate_Y;
                                        
                                        CurrentPoint_Coordinate_X = Edge_Point_3_Coordinate_X;
                                        CurrentPoint_Coordinate_Y = Edge_Point_3_Coordinate_Y;

                                        NumberOfStep = 2;
                                        
                                    }
                                }
                                
                            }else {
                            	// Same shift as after a failed read, applied here because the
                            	// guard ratios failed.
                            	CurrentPointColor = true;
                                GuardLineBuffer[0] = GuardLineBuffer[2];
                                GuardLineBuffer[1] = GuardLineBuffer[3];

                                GuardLineBuffer[2] = 1;
                                GuardLineBuffer[3] = 0;
                                
                                Edge_Point_Quiet_Zone_Coordinate_X = Edge_Point_1_Coordinate_X;
                                
                                Edge_Point_0_Coordinate_X = Edge_Point_2_Coordinate_X;
                                Edge_Point_0_Coordinate_Y = Edge_Point_2_Coordinate_Y;

                                Edge_Point_1_Coordinate_X = Edge_Point_3_Coordinate_X;
                                Edge_Point_1_Coordinate_Y = Edge_Point_3_Coordinate_Y;
                                
                                CurrentPoint_Coordinate_X = Edge_Point_3_Coordinate_X;
                                CurrentPoint_Coordinate_Y = Edge_Point_3_Coordinate_Y;
                                
                                NumberOfStep = 2;

                            }

                        }
                    } 
                
                }
                   
            }

            // Moving past the last column starts the next listed line. The pass fails when
            // CurrentYPointer reaches ImageVirtualHeight - 2, or when the list yields a line
            // outside the picture.
            if (CurrentPoint_Coordinate_X < ImageVirtualWidth - 1) {
                CurrentPoint_Coordinate_X += StepInX;
            }else {
                CurrentPoint_Coordinate_X = 0;

                CurrentYPointer++;          
                if (CurrentYPointer >= ImageVirtualHeight - 2) {
                    return false;
                }

                CurrentPoint_Coordinate_Y = ListOfScanLinesNumbers[CurrentYPointer];
                if (CurrentPoint_Coordinate_Y > ImageVirtualHeight - 1 || CurrentPoint_Coordinate_Y < 0) {
                    return false;
                }

                //end of line reached, restart the guard search on the next scan line
                CurrentPointColor = false;
                FirstWhitePointFound = false;
            }
            
                                    
            LastPointColor = CurrentPointColor;
            if (BarcodeOrientation) {
                    if (Last_Current_Coordinate_Y == CurrentPoint_Coordinate_Y) {
                        PixelFromBuffer = pictureMap[Current_YWidth + CurrentPoint_Coordinate_X];
                    } else {
                        Last_Current_Coordinate_Y = CurrentPoint_Coordinate_Y;
                        Current_YWidth = CurrentPoint_Coordinate_Y * width;
                        PixelFromBuffer = pictureMap[Current_YWidth + CurrentPoint_Coordinate_X];
                    }
            } else {
                PixelFromBuffer = pictureMap[CurrentPoint_Coordinate_X*width+CurrentPoint_Coordinate_Y];
            }
            
            if (PixelFromBuffer == 255) {
                CurrentPointColor = true;
            } else {
                CurrentPointColor = false;
            }
            
            // Inversion is applied on every read, so the state machine always sees bars as false
            // and spaces as true.
            if (TypeOfBarcodeImage == true) {
                if (CurrentPointColor == true) {
                    CurrentPointColor = false;
                } else {
                    CurrentPointColor = true;
                }
            }
        
        }
        return false;

    }
        
    /**
     * Builds a new Barcode from decodingBuffer on every call, and throws IllegalStateException
     * unless the last scan succeeded.
     */
    public Barcode getBarcodeScanResult() {
    	if(!hasResult) {
    		throw new IllegalStateException("Last scan operation was not successful. scan(...) or hasResult() method result to determine whether it was successful or not.");
    	}
        Barcode result = new Barcode();
        result.init();
        result.set(decodingBuffer);
        return result;
    }

	/**
	 * Reads the same decodingBuffer as getBarcodeScanResult, under the same hasResult
	 * precondition.
	 */
	@Override
	public String getScanResultAsString() {
	   	if(!hasResult) {
    		throw new IllegalStateException("Last scan operation was not successful. Check scan(...) return result to determine whether it was successful or not.");
    	}
		String result = decodingBuffer.getResultAsString();
		return result;
	}

	@Override
	public String getScannerVersion() {
		return "10.10.12 (rev 461 2010.05.12 + blackQR + largeQR)";
	}

	@Override
	public ICodeScanResult getScanResult() {
		// Never throws. Without a result it returns a CodeScanResult with every flag false and
		// null content.
		return hasResult ? getBarcodeScanResult() : new CodeScanResult(false, false, false, null, null, JavaScannersKit.getInstance(), 0);
	}
	
	@Override
	public Quadrangle getCodeArea() {
		// BarcodeScanner tracks no quadrangle for the symbol, so this always throws.
		throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Not supported by BarcodeScanner.");
	}

	@Override
	public byte[] getScanResultAsByteArray() {
		if(!hasResult) {
    		throw new IllegalStateException("Last scan operation was not successful. Check scan(...) or hasResult() method result to determine whether it was successful or not.");
    	}
		return decodingBuffer.getResultAsByteArray();
	}

	@Override
	public int getPriority() {
		return 100;
	}

	@Override
	public boolean wasCodeFound() {
		return hasResult;
	}

	/**
	 * Reports the same flag as wasCodeFound and hasResult. It is true whenever a code was decoded,
	 * even though getCodeArea always throws.
	 */
	@Override
	public boolean wasCodeAreaFound() {
		return hasResult;
	}

	@Override
	public boolean hasResult() {
		return hasResult;
	}
	
	@Override
	public int getCodeType() {
		return 2;
	}
}
