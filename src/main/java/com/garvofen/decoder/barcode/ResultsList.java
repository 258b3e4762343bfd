/*
 * Keeps a history of decoded barcodes in reusable Barcode slots, with headNumber marking the
 * latest. addNew advances the head, doubling storage when it is full, and copies the result into
 * that slot. hasResult then scans up to 20 recent entries for results equal to the head. Once
 * enough of them agree and their start points and end points each lie on one line, it stores those
 * points on the head. pureEmpty separates an empty list from one holding a single entry, since
 * headNumber is 0 in both cases.
 */
package com.garvofen.decoder.barcode;

import com.garvofen.decoder.common.geometry.GeometryTools;
import com.garvofen.decoder.compatibility.AdvMath;

/**
 * List of history of barcode decoding results.
 *
 */
class ResultsList implements ScannerConfiguration {
    
    /**
     * Buffer with results for history.
     */
    protected Barcode[] buffer;
    /**
     * Index of head result in buffer.
     */
    protected int headNumber;
    /**
     * Max size of list.
     */
    private int maxListSize;
    /**
     * If list is pure empty then true else false.
     */
    protected boolean pureEmpty;
    
    //Vars for hasResult realization.
    /**
     * Minimum successful results for recognition using frame.
     */
    private int minSuccResultsCount;
    /**
     * Successful results for recognition using frame.
     */
    private int SuccResultsCount;
    
    /**
     * Arrays for successful results.
     */
    private int[] ListOfStartPointsX;
    /**
     * Parallel to ListOfStartPointsX: entry k of all four arrays belongs to the same matching
     * result.
     */
    private int[] ListOfStartPointsY;
    private int[] ListOfEndPointsX;
    private int[] ListOfEndPointsY;

    /**
     * Initialization of list and reset to pure empty.
     */
    protected void init() {
        buffer = new Barcode[20];
        
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = new Barcode();
            buffer[i].init();
        }
        maxListSize = 20;
        // 25 percent of 20 results.
        minSuccResultsCount = AdvMath.round(AdvMath.percentsValue(20.0F, 25.0F));
        
        // These are sized to the threshold because hasResult stops adding as soon as the count
        // reaches it, so the count never exceeds this length.
        ListOfStartPointsX = new int[minSuccResultsCount];
        ListOfStartPointsY = new int[minSuccResultsCount];
        ListOfEndPointsX = new int[minSuccResultsCount];
        ListOfEndPointsY = new int[minSuccResultsCount];

        // Set pure empty for list.
        pureEmpty = true;
        headNumber = 0;
    }

    /**
     * Sets list as of pure empty.
     */
    protected void reset() {
        // Set pure empty for list.
        pureEmpty = true;
        // Keeps the allocated slots and the grown capacity; only the markers go back to their
        // empty state.
        headNumber = 0;
    }

    /**
     * Adds new result to list. Sets new result to head result.
     * @param result result of barcode reduction.
     */
    protected void addNew(Barcode result) {
        // The first add after an empty state writes slot 0 without moving the head; every later
        // add advances the head first.
        if (!pureEmpty) {
            headNumber++;
            // When the head reaches capacity the buffer doubles, for example from 20 to 40, so old
            // history is never overwritten.
            if (headNumber >= maxListSize) {
                // Enlarge buffer.
                enlarge();
            }
        } else {
            pureEmpty = false;
        }
        
        set(result);
    }

    /**
     * Enlarge buffer.
     */
    protected void enlarge() {
        int newMaxListSize = maxListSize << 1;
        
        // Move buffer with saving old.
        Barcode[] newBuffer = new Barcode[newMaxListSize];
        
        // Existing Barcode objects are carried over by reference, so earlier results keep their
        // indices.
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        
        // Create new elements of list.
        for (int i = buffer.length; i < newMaxListSize; i++) {
            newBuffer[i] = new Barcode();
            newBuffer[i].init();
        }
        
        // Set buffer as new.
        buffer = newBuffer;
        maxListSize = newMaxListSize;
    }

    /**
     * Set result as head to list.
     * @param result result of barcode reduction.
     */
    protected void set(Barcode result) {
        if (pureEmpty) {
            throw new IllegalStateException("Attemt to set element in empty list.");
        }
        
        // The result is copied into the existing slot object rather than stored, so the caller may
        // reuse its Barcode afterwards.
        buffer[headNumber].set(result);
    }

    /**
     * 
     * @return true if buffer is pure empty else - false.
     */
    protected boolean isPureEmpty() {
        return pureEmpty;
    }

    /**
     * Set pure emptiness of buffer.
     * @param pureEmpty new value for pure emptiness.
     */
    protected void setPureEmpty(boolean pureEmpty) {
        this.pureEmpty = pureEmpty;
    }
    
    /**
     * Estimates if we have result or not. This function includes analysis of
     * frame from histography of detection results.
     *
     * @return true - if we have enaugh valid data in frame start of results in
     * frame.
     */
    protected boolean hasResult() {
        boolean found = false;
        SuccResultsCount = 0;
        
        Barcode listHeadResult = buffer[headNumber];
        
        //First element is head.
        addSuccResult(listHeadResult);
        
        // Look back over at most the last 20 results.
        int StepFrom;
        // Example: headNumber 30 scans indices 11 to 29, i.e. 19 earlier entries plus the head, 20
        // in all.
        if (headNumber < 20) {
            StepFrom = 0;
        } else {
            StepFrom = headNumber - 20 + 1;
        }
        
        int StepTo = headNumber;

        // Try to find results for set. Successed results will be save in array.
        for (int StepNumber = StepFrom; StepNumber < StepTo; StepNumber++) {
            Barcode curResult = buffer[StepNumber];
            if (curResult.equalsWith(listHeadResult)) {
                // Add successful result to array.
                addSuccResult(curResult);
                // Whether or not the points line up, the scan stops at the first match that
                // reaches the threshold, so later matches are never tried.
                if (SuccResultsCount >= minSuccResultsCount) {
                    if (succResultsOnSameLines()) {
                        // The stored points include the head's own coordinates, which were added
                        // first.
                        listHeadResult.setStartEndPoints(
                                ListOfStartPointsX, ListOfStartPointsY,
                                ListOfEndPointsX, ListOfEndPointsY,
                                SuccResultsCount);
                        found = true;
                    }
                    break;
                }
            }
        }
        
        return found;
    }

    /**
     * Get head of list.
     * @return head barcode decoding element.
     */
    protected Barcode head() {
        if (pureEmpty) {
            throw new IllegalStateException("Attemt to get head element from empty list.");
        }
        return buffer[headNumber];
    }

    /**
     * Add successed result. Only coordinates valid.
     * @param result barcode.
     */
    private void addSuccResult(Barcode result) {
        // Fills the slot at the current count, then advances it, so slot k holds the k-th accepted
        // result.
        ListOfStartPointsX[SuccResultsCount] = result.StartBarcodeX;
        ListOfStartPointsY[SuccResultsCount] = result.StartBarcodeY;
        ListOfEndPointsX[SuccResultsCount] = result.EndBarcodeX;
        ListOfEndPointsY[SuccResultsCount] = result.EndBarcodeY;
        
        //Inc success result counter
        SuccResultsCount++;
    }

    /**
     * Check if successed results lie on one line.
     * @return true if all start and end points lie on same lines.
     */
    private boolean succResultsOnSameLines() {
        return GeometryTools.IsPointsOnOneLine(ListOfStartPointsX, ListOfStartPointsY, SuccResultsCount)
                && GeometryTools.IsPointsOnOneLine(ListOfEndPointsX, ListOfEndPointsY, SuccResultsCount);
    }

}
