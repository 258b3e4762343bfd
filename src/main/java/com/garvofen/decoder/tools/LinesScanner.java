/*
 * Keeps a reusable integer array and fills it with an order of scan line indices across one image
 * side, coarse positions first and finer ones in later passes. prepare grows the array to the
 * larger image side after the base scanner is prepared, so getListOfScanLinesNumbers can address
 * every index below the requested Height. The returned array is the same object on every call and
 * is overwritten by the next call.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.decoder.CodeScanner;
import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.CommonScannerConfiguration;

public abstract class LinesScanner extends CodeScanner implements CommonScannerConfiguration {
    /** Holds the list, which will be used like cache for filling it with scan lines values */
    private int[] ListOfScanLinesNumbers;

    @Override
    public void init() {
        super.init();
        // Starts with room for 640 entries; prepare enlarges it when an image side is longer.
        ListOfScanLinesNumbers = new int[640];
    }

    /** Prepare the Line Scanner instance for the image
     *  @param image an instance of {@link CodeSnapshot} to prepare Line Scanner instance for.
     */
    @Override
    protected void prepare(CodeSnapshot image) {
        super.prepare(image);
        int maxSize = Math.max(width, height);
        if (ListOfScanLinesNumbers.length < maxSize) {
            //extend the list of scan lines numbers's capacity
            ListOfScanLinesNumbers = new int[maxSize];
        }
    }
 
    /**
     * Positions below Height are preset to -1, so the first -1 ends the list. The first pass
     * places 0, Height/20, 2*Height/20, ... below Height - 1, and each later pass halves the jump
     * and appends every existing entry plus the jump while it stays below Height - 1. Height must
     * be at least 20 so the first jump is positive. With Height 100 and minStep 2 the list is 0,
     * 5, ..., 95, then 2, 7, ..., 97, and the next jump of 1 is below minStep, which stops it.
     */
    protected int[] getListOfScanLinesNumbers(int Height, int minStep) {
        // Position of element, which will be observed
        int ElementPosition;
        // Step for selection elements
        int JumpSize;
        // Maximum ArraySize
        int MaxStepNumber;

        // Counter for Steps placed in the array
        int StepNumber;
        // The counter of created steps with step size 1
        int CounterForJumper1;
        // Number of elements Containts summary size for all activities
        int SummarySize;

        // Temp Number Temp Step Size
        int Temp;
        // a temporary variable for store data, received from array.
        int WriteData;

        // Flag which is using for begining observation process from the value,
        // which bigger then minimal step.
        boolean SecondOne;

        CounterForJumper1 = 0;
        SecondOne = false;
        StepNumber = 0;
        ElementPosition = 0;
        MaxStepNumber = Height;
        for (Temp = 0; Temp < MaxStepNumber; Temp++) {
            ListOfScanLinesNumbers[Temp] = -1;
        }
        JumpSize = Height / 20;              // Constant for Step Selection (20)
        // Filling up the array by the initial values of Step Numbers
        for (Temp = ElementPosition; Temp < Height - 1; Temp += JumpSize) {
            ListOfScanLinesNumbers[StepNumber] = Temp;
            StepNumber++;
        }
        // Selection Step
        while (StepNumber < MaxStepNumber) {
            SummarySize = StepNumber;
            ElementPosition = 0;
            JumpSize /= 2;         // Reduce Step 2 times
            // If step length is bigger then or equal to the min step then
            //...the search will be continued
            if (minStep != 1) {
                // With minStep above 1, passes stop once the halved jump falls below minStep.
                if (JumpSize < minStep)
                    break;
            } else
                if (JumpSize == 0) {
                    JumpSize = 1;

                    if (CounterForJumper1 != 0 && minStep == 1) {
                        //Observation starts from the step smaller then min Step

                        ElementPosition = MaxStepNumber - StepNumber;
                        ElementPosition = StepNumber - ElementPosition + 1;
                        SecondOne = true;
                    }
                }
            for (Temp = ElementPosition; Temp < SummarySize; Temp++) {
                // Two slots short of Height, the -1 end marker is written and the list is returned
                // at once.
                if (StepNumber >= MaxStepNumber - 2) {
                    ListOfScanLinesNumbers[StepNumber] = -1;
                    StepNumber++;
                    return ListOfScanLinesNumbers;
                }

                WriteData = ListOfScanLinesNumbers[Temp] + JumpSize;
                if (WriteData < MaxStepNumber - 1) {
                    ListOfScanLinesNumbers[StepNumber] = WriteData;
                    StepNumber++;
                }

                if (JumpSize == 1) {
                    CounterForJumper1++;

                }
            }
            if (SecondOne == true) {
                ListOfScanLinesNumbers[StepNumber] = -1;
                StepNumber++;
                break;
            }
        }

        return ListOfScanLinesNumbers;
    }
}
