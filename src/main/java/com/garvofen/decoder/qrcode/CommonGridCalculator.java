/*
 * Estimates image coordinates for the modules along all four borders of a QR symbol. It works from
 * corner points held by main, right and down and from the inherited RightDownPoint_CornerP4. init
 * runs the superclass init and then preallocates one point array per side;
 * CalcBMModulesCoordOnEverySide overwrites those points in place, so init must run first and every
 * call reuses the same arrays. The left and top borders are filled from both ends with seven equal
 * steps each, and the gap between is spread evenly or by measured proportions. The right and
 * bottom borders get seven steps only at their start and reach the lower-right corner with even
 * spacing.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.compatibility.Arrays;
import com.garvofen.decoder.tools.Geometry;
import com.garvofen.decoder.tools.TPoint;

/**
 * Before CalcBMModulesCoordOnEverySide is called, a subclass must have set the corners of main,
 * right and down, RightDownPoint_CornerP4, DataMatrixSize and the two proportion flags.
 */
abstract class CommonGridCalculator extends TimingPatternsCalculations {
	
	/**
     * Announced coordinates of UpSide center modules
     */
    protected TPoint[] UpSideBMModulesCoord;
    
    /**
     * Announced coordinates of RightSide center modules
     */
    protected TPoint[] RightSideBMModulesCoord;
    
    /**
     * Announced coordinates of DownSide center modules
     */
    protected TPoint[] DownSideBMModulesCoord;
    
    /**
     * Announced coordinates of LeftSide center modules
     */
    protected TPoint[] LeftSideBMModulesCoord;
	
    @Override
    public void init(){
    	super.init();
    	// Each array gets one extra slot because the calculation writes indices 0 through
    	// DataMatrixSize inclusive, so DataMatrixSize must not exceed MAX_MODULES_PER_SIDE.
    	int VerticesNumber = VersionLimitations.MAX_MODULES_PER_SIDE;
        UpSideBMModulesCoord = new TPoint[VerticesNumber + 1];
        RightSideBMModulesCoord = new TPoint[VerticesNumber + 1];
        DownSideBMModulesCoord = new TPoint[VerticesNumber + 1];
        LeftSideBMModulesCoord = new TPoint[VerticesNumber + 1];
        // Every slot gets its own point object up front. The calculation copies coordinates into
        // these with setTo, so no two entries share an object and none refers to the temporary
        // point.
        for (int i = VerticesNumber; i >= 0; i--) {
        	UpSideBMModulesCoord[i] = new TPoint();
        	RightSideBMModulesCoord[i] = new TPoint();
        	DownSideBMModulesCoord[i] = new TPoint();
        	LeftSideBMModulesCoord[i] = new TPoint();
        }
        
    }
    
    /**
     * Calculates coordinates of all black modules, which theoretically placed on the borders of symbol.
     * <i>Precondition:</i> side proportions (horizontal and vertical of each side) are determinated
     */
    protected void CalcBMModulesCoordOnEverySide() {
        // Inner TP vertices coordinates
        TPoint FoundedPoint = pointsFactory.getPoint();

        // Top Side things                           
                    TPoint pPointLU = main.corners[1][2];
                    TPoint pPointRU = main.corners[2][2];

        // Left Side things
                    TPoint pPointLD = main.corners[0][2];

        // Right Side things
                    TPoint pPointLU_2 = right.corners[1][2];
                    TPoint pPointRU_2 = right.corners[2][2];
                    TPoint pPointRD_2 = right.corners[3][2];

        // Down Side things
                    TPoint pPointLU_3 = down.corners[1][2];
                    TPoint pPointRD_3 = down.corners[3][2];
                    TPoint pPointLD_3 = down.corners[0][2];
        // \Inner TP Vertices coordinates


//------------------------------------------------------------------------------------------------[ LeftSide BM modules ]--
//-------------------------------------------------------------------------[ First, filling first and second half of TP ]--


        // Preparation
        int LineAngle = pPointLU.GetAngleBetweenTwoPoint(pPointLD_3);
        // The angle runs from main's LU to down's LD_3 across the whole left border, so every
        // left-side point lies on one straight line even though step sizes come from shorter
        // segments.
        TPoint pStartPoint = pPointLU;
        TPoint pEndPoint = pPointLD;
        // Seven equal steps span the segment from LU to LD. For a 70-pixel segment each step is 10
        // pixels, which puts index 7 at 70 pixels, on LD itself up to rounding.
        float ModuleSizePatFirst = pStartPoint.getDistatanceTo(pEndPoint) / 7.0f;

        // Distance accumulates as a float and is rounded only when shifting, so rounding error
        // does not build up. With 10.4-pixel steps, index 3 lands at round(31.2) = 31 rather than
        // 3 × 10.
        float Distance = 0.0f;
        int NumberBMInSide;
        
        // first BM from other side
        TPoint pTempPoint = LeftSideBMModulesCoord[0];
        // Index 0 is the start corner itself; the loop then fills indices 1 to 7.
        pTempPoint.setTo(pStartPoint);
        
         // first half of TP
            for (NumberBMInSide = 1; NumberBMInSide < 8; NumberBMInSide++) {
                Distance += ModuleSizePatFirst;
                // FoundedPoint is reset to the start every time and shifted by the whole
                // accumulated distance, not by one step from the previous point.
                FoundedPoint.setTo(pStartPoint);
                FoundedPoint.shiftPointTo(LineAngle, AdvMath.round(Distance));
                pTempPoint = LeftSideBMModulesCoord[NumberBMInSide];
                pTempPoint.setTo(FoundedPoint);
            }//for

        // Preparation #2
        pStartPoint = pPointLD_3;
        pEndPoint = pPointLU_3;
        // The far end is measured on its own segment, so each end of the border uses its local
        // module size.
        float ModuleSizePatSecond = pStartPoint.getDistatanceTo(pEndPoint) / 7.0f;
        // opposite direction, used when walking back from the far end
        int LineAngle2 = LineAngle + 180;
        // The direction is turned by 180 and normalised, so the walk back from down's corner stays
        // on the line that LineAngle defines.
        LineAngle2 = Geometry.angleToStandardRange(LineAngle2);


        Distance = 0.0f;
        // Slot DataMatrixSize holds the far-end corner; the loop below fills DataMatrixSize-1 down
        // to DataMatrixSize-7.
        pTempPoint = LeftSideBMModulesCoord[DataMatrixSize];
        pTempPoint.setTo(pStartPoint);

        // second half of TP
        for (NumberBMInSide = DataMatrixSize - 1; NumberBMInSide > DataMatrixSize - 8; NumberBMInSide--) {
            Distance += ModuleSizePatSecond;
            FoundedPoint.setTo(pStartPoint);
            FoundedPoint.shiftPointTo(LineAngle2, AdvMath.round(Distance));
            pTempPoint = LeftSideBMModulesCoord[NumberBMInSide];
            pTempPoint.setTo(FoundedPoint);
        }//for

        int FirstBMPartNumber, SecondBMPartNumber; // in QR part of BM inside TP always located part BM that divides by middle of TP without BM under center of it
        // Between index 7 and index DataMatrixSize-7 lie DataMatrixSize-14 steps, split into two
        // halves. DataMatrixSize 20 gives 6 steps, split 3 and 3; an odd count puts the extra step
        // in the second half.
        FirstBMPartNumber = (DataMatrixSize - 14) / 2;
        SecondBMPartNumber = DataMatrixSize - 14 - FirstBMPartNumber;

        // Without usable measured proportions, the gap from LD to LU_3 is divided evenly;
        // otherwise each step takes its own share from TimingPatternVerticalProportions.
        if (!verticalProportionsIsGood) {

            // Preparation #3
            pStartPoint = pPointLD;
            pEndPoint = pPointLU_3;
            // This is one uniform step for the whole gap. With DataMatrixSize 20 and a 60-pixel
            // gap, it is 10 pixels per module.
            ModuleSizePatFirst = pStartPoint.getDistatanceTo(pEndPoint) / (FirstBMPartNumber + SecondBMPartNumber);

            Distance = 0.0f;

            // first BM inside TP without orientation square part
            for (NumberBMInSide = 0; NumberBMInSide < FirstBMPartNumber; NumberBMInSide++) {
                Distance += ModuleSizePatFirst;

                FoundedPoint.setTo(pStartPoint);
                FoundedPoint.shiftPointTo(LineAngle, AdvMath.round(Distance));
                // The forward run from LD fills slots 8 to FirstBMPartNumber+7. For DataMatrixSize
                // 20 these are slots 8, 9 and 10, at one, two and three steps.
                pTempPoint = LeftSideBMModulesCoord[NumberBMInSide + 8];
                pTempPoint.setTo(FoundedPoint);
            }//for


            // The backward run restarts at LU_3 and makes SecondBMPartNumber-1 steps. This fills
            // DataMatrixSize-8 down to FirstBMPartNumber+8, meeting the forward run exactly; for
            // DataMatrixSize 20 it writes slots 12 and 11.
            pStartPoint = pPointLU_3;
            Distance = 0.0f;

            // second BM inside TP without orientation square part
            for (NumberBMInSide = 0; NumberBMInSide < SecondBMPartNumber - 1; NumberBMInSide++) {
                Distance += ModuleSizePatFirst;

                FoundedPoint.setTo(pStartPoint);
                FoundedPoint.shiftPointTo(LineAngle2, AdvMath.round(Distance));
                pTempPoint = LeftSideBMModulesCoord[DataMatrixSize - NumberBMInSide - 8];
                pTempPoint.setTo(FoundedPoint);

            }//for
        } else {

            //Preparation #3
            float[] pTPProportion = TimingPatternVerticalProportions;
            pStartPoint = pPointLD;
            pEndPoint = pPointLU_3;
            Distance = 0.0f;
            float RealLineSizeOnSide = pStartPoint.getDistatanceTo(pEndPoint);
            // The proportions are totalled over TimingPatternSize entries. Through percentsCount
            // and percentsValue, each step below becomes RealLineSizeOnSide scaled by one entry's
            // percentage of that total, so a wider measured module gets a longer step.
            float Rercent, SummarySizeOfTPModules = Arrays.summ(pTPProportion, TimingPatternSize);

            // first BM inside TP
            for (NumberBMInSide = 0; NumberBMInSide < FirstBMPartNumber; NumberBMInSide++) {
                Rercent = AdvMath.percentsCount(SummarySizeOfTPModules, pTPProportion[NumberBMInSide]);
                ModuleSizePatFirst = AdvMath.percentsValue(RealLineSizeOnSide, Rercent);

                Distance += ModuleSizePatFirst;

                FoundedPoint.setTo(pStartPoint);
                FoundedPoint.shiftPointTo(LineAngle, AdvMath.round(Distance));
                pTempPoint = LeftSideBMModulesCoord[NumberBMInSide + 8];
                pTempPoint.setTo(FoundedPoint);
            }//for

            // second BM inside TP
            pStartPoint = pPointLU_3;
            Distance = 0.0f;
            for (NumberBMInSide = 0; NumberBMInSide < SecondBMPartNumber - 1; NumberBMInSide++) {
                // The backward walk reads proportions from the end of the DataMatrixSize-14
                // entries. For DataMatrixSize 20, k = 0 uses entry 5 and k = 1 uses entry 4, which
                // match the modules nearest LU_3.
                Rercent = AdvMath.percentsCount(SummarySizeOfTPModules, pTPProportion[DataMatrixSize - 14 - NumberBMInSide - 1]);
                ModuleSizePatFirst = AdvMath.percentsValue(RealLineSizeOnSide, Rercent);

                Distance += ModuleSizePatFirst;

                FoundedPoint.setTo(pStartPoint);
                FoundedPoint.shiftPointTo(LineAngle2, AdvMath.round(Distance));
                pTempPoint = LeftSideBMModulesCoord[DataMatrixSize - NumberBMInSide - 8];
                pTempPoint.setTo(FoundedPoint);
            }//for
        }//Preparation #3


        //---------------------------------------------------------------------------------------------------------[ UpSide ]--


        // Preparation
        LineAngle = pPointLU.GetAngleBetweenTwoPoint(pPointRU_2);

        // The top border follows the left-side scheme along the line from main's LU to right's
        // RU_2. Near steps come from LU to RU, and far steps come back from RU_2 to LU_2.
        pStartPoint = pPointLU;
        pEndPoint = pPointRU;
        ModuleSizePatFirst = pStartPoint.getDistatanceTo(pEndPoint) / 7.0f;

        Distance = 0.0f;

        // first BM from other side
        pTempPoint = UpSideBMModulesCoord[0];
        pTempPoint.setTo(pStartPoint);


        // first half of TP
       for (NumberBMInSide = 1; NumberBMInSide < 8; NumberBMInSide++) {
            Distance += ModuleSizePatFirst;
            FoundedPoint.setTo(pStartPoint);
            FoundedPoint.shiftPointTo(LineAngle, AdvMath.round(Distance));
            pTempPoint = UpSideBMModulesCoord[NumberBMInSide];
            pTempPoint.setTo(FoundedPoint);
        }//for

        // Preparation #2
        pStartPoint = pPointRU_2;
        pEndPoint = pPointLU_2;
        ModuleSizePatSecond = pStartPoint.getDistatanceTo(pEndPoint) / 7.0f;
        LineAngle2 = Geometry.angleToStandardRange(LineAngle + 180);

        Distance = 0.0f;
        pTempPoint = UpSideBMModulesCoord[DataMatrixSize];
        pTempPoint.setTo(pStartPoint);

        // second half of TP
        for (NumberBMInSide = DataMatrixSize - 1; NumberBMInSide > DataMatrixSize - 8; NumberBMInSide--) {
            Distance += ModuleSizePatSecond;
            FoundedPoint.setTo(pStartPoint);
            FoundedPoint.shiftPointTo(LineAngle2, AdvMath.round(Distance));
            pTempPoint = UpSideBMModulesCoord[NumberBMInSide];
            pTempPoint.setTo(FoundedPoint);
        }//for

       
        // These recomputed split counts are the same as for the left border, since both depend
        // only on DataMatrixSize.
        FirstBMPartNumber = (DataMatrixSize - 14) / 2;
        SecondBMPartNumber = DataMatrixSize - 14 - FirstBMPartNumber;

        // The horizontal proportions flag chooses between even spacing over RU to LU_2 and spacing
        // from TimingPatternHorizontalProportions.
        if (!horizontalProportionsIsGood) {
            // Preparation #3
            pStartPoint = pPointRU;
            pEndPoint = pPointLU_2;
            ModuleSizePatFirst = pStartPoint.getDistatanceTo(pEndPoint) / (FirstBMPartNumber + SecondBMPartNumber);

            Distance = 0.0f;

            // first BM inside TP
            for (NumberBMInSide = 0; NumberBMInSide < FirstBMPartNumber; NumberBMInSide++) {
                Distance += ModuleSizePatFirst;
                FoundedPoint.setTo(pStartPoint);
                FoundedPoint.shiftPointTo(LineAngle, AdvMath.round(Distance));
                pTempPoint = UpSideBMModulesCoord[NumberBMInSide + 8];
                pTempPoint.setTo(FoundedPoint);
            }

            // second BM inside TP
            pStartPoint = pPointLU_2;
            Distance = 0.0f;
            for (NumberBMInSide = 0; NumberBMInSide < SecondBMPartNumber - 1; NumberBMInSide++) {
                Distance += ModuleSizePatFirst;
                FoundedPoint.setTo(pStartPoint);
                FoundedPoint.shiftPointTo(LineAngle2, AdvMath.round(Distance));
                pTempPoint = UpSideBMModulesCoord[DataMatrixSize - NumberBMInSide - 8];
                pTempPoint.setTo(FoundedPoint);
            }//for
        } else {
            // Preparation #3
            float[] pTPProportion = TimingPatternHorizontalProportions;
            pStartPoint = pPointRU;
            pEndPoint = pPointLU_2;
            Distance = 0.0f;
            float RealLineSizeOnSide = pStartPoint.getDistatanceTo(pEndPoint);
            float Rercent, SummarySizeOfTPModules = Arrays.summ(pTPProportion, TimingPatternSize);

            // first  BM inside TP
            for (NumberBMInSide = 0; NumberBMInSide < FirstBMPartNumber; NumberBMInSide++) {
                Rercent = AdvMath.percentsCount(SummarySizeOfTPModules, pTPProportion[NumberBMInSide]);
                ModuleSizePatFirst = AdvMath.percentsValue(RealLineSizeOnSide, Rercent);

                Distance += ModuleSizePatFirst;

                FoundedPoint.setTo(pStartPoint);
                FoundedPoint.shiftPointTo(LineAngle, AdvMath.round(Distance));
                pTempPoint = UpSideBMModulesCoord[NumberBMInSide + 8];
                pTempPoint.setTo(FoundedPoint);
            }//for

            // second BM inside TP
            pStartPoint = pPointLU_2;
            Distance = 0.0f;
            for (NumberBMInSide = 0; NumberBMInSide < SecondBMPartNumber - 1; NumberBMInSide++) {
                Rercent = AdvMath.percentsCount(SummarySizeOfTPModules, pTPProportion[DataMatrixSize - 14 - NumberBMInSide - 1]);
                ModuleSizePatFirst = AdvMath.percentsValue(RealLineSizeOnSide, Rercent);

                Distance += ModuleSizePatFirst;

                FoundedPoint.setTo(pStartPoint);
                FoundedPoint.shiftPointTo(LineAngle2, AdvMath.round(Distance));
                pTempPoint = UpSideBMModulesCoord[DataMatrixSize - NumberBMInSide - 8];
                pTempPoint.setTo(FoundedPoint);
            }//for

        }//Preparation #3


//---------------------------------------------------------------------------------------------------[ RightSide BM modules ]--
//-------------------------------------------------------------------------------[ RightSide with only one Timing Pattern ]--


        // Preparation
        pStartPoint = pPointRU_2;
        // The angle covers the whole right border, from right's RU_2 to RightDownPoint_CornerP4.
        // pStartPoint is reassigned just below to the same point.
        pEndPoint = RightDownPoint_CornerP4;
        LineAngle = pStartPoint.GetAngleBetweenTwoPoint(pEndPoint);
        pStartPoint = pPointRU_2;
        pEndPoint = pPointRD_2;
        // Only this start segment, from RU_2 to RD_2, is split into seven equal steps.
        ModuleSizePatFirst = pStartPoint.getDistatanceTo(pEndPoint) / 7.0f;

         Distance = 0.0f;

        // first BM from the other side
        pTempPoint = RightSideBMModulesCoord[0];
        pTempPoint.setTo(pStartPoint);

        // half of TP
        for (NumberBMInSide = 1; NumberBMInSide < 8; NumberBMInSide++) {
            Distance += ModuleSizePatFirst;
            FoundedPoint.setTo(pStartPoint);
            FoundedPoint.shiftPointTo(LineAngle, AdvMath.round(Distance));
            pTempPoint = RightSideBMModulesCoord[NumberBMInSide];
            pTempPoint.setTo(FoundedPoint);
        }//for


        LineAngle2 = Geometry.angleToStandardRange(LineAngle + 180);

        // This border has a seven-step segment only at its start, so DataMatrixSize-7 steps remain
        // between RD_2 and the corner. DataMatrixSize 20 gives 13 steps, split 6 and 7.
        FirstBMPartNumber = (DataMatrixSize - 7) / 2;
        SecondBMPartNumber = DataMatrixSize - 7 - FirstBMPartNumber;

        // Preparation #2
        pStartPoint = pPointRD_2;
        pEndPoint = RightDownPoint_CornerP4;
        // The right border always uses uniform spacing here; no proportion table is consulted.
        ModuleSizePatFirst = pStartPoint.getDistatanceTo(pEndPoint) / (FirstBMPartNumber + SecondBMPartNumber);

        Distance = 0.0f;

        // first BM inside line
        for (NumberBMInSide = 0; NumberBMInSide < FirstBMPartNumber; NumberBMInSide++) {
            Distance += ModuleSizePatFirst;
            FoundedPoint.setTo(pStartPoint);
            FoundedPoint.shiftPointTo(LineAngle, AdvMath.round(Distance));
            // The forward run fills slots 8 to FirstBMPartNumber+7, which is 8 to 13 for
            // DataMatrixSize 20.
            pTempPoint = RightSideBMModulesCoord[NumberBMInSide + 8];
            pTempPoint.setTo(FoundedPoint);
        }//for


        // second BM inside line
        pStartPoint = RightDownPoint_CornerP4;
        Distance = 0.0f;


        // The lower-right corner itself becomes slot DataMatrixSize.
        pTempPoint = RightSideBMModulesCoord[DataMatrixSize];
        pTempPoint.setTo(pStartPoint);

        // SecondBMPartNumber-1 backward steps fill DataMatrixSize-1 down to FirstBMPartNumber+8.
        // For DataMatrixSize 20 that is slots 19 to 14, which meets the forward run with no gap or
        // overlap.
        for (NumberBMInSide = 0; NumberBMInSide < SecondBMPartNumber - 1; NumberBMInSide++) {
            Distance += ModuleSizePatFirst;
            FoundedPoint.setTo(pStartPoint);
            FoundedPoint.shiftPointTo(LineAngle2, AdvMath.round(Distance));
            pTempPoint = RightSideBMModulesCoord[DataMatrixSize - NumberBMInSide - 1];
            pTempPoint.setTo(FoundedPoint);
        }//for


//-----------------------------------------------------------------------------------------------[ DownSide BM modules ]--
//-------------------------------------------------------------------------------[ DownSide with only one Timing Pattern ]--


        // Preparation
        pStartPoint = pPointLD_3;
        // The bottom border mirrors the right one: it runs from down's LD_3 to the same corner
        // point, and down's RD_3 ends its seven-step segment.
        pEndPoint = RightDownPoint_CornerP4;
        LineAngle = pStartPoint.GetAngleBetweenTwoPoint(pEndPoint);
        pStartPoint = pPointLD_3;
        pEndPoint = pPointRD_3;
        ModuleSizePatFirst = pStartPoint.getDistatanceTo(pEndPoint) / 7.0f;

        Distance = 0.0f;

        // first BM from the other side
        pTempPoint = DownSideBMModulesCoord[0];
        pTempPoint.setTo(pStartPoint);

        // half of TP
        for (NumberBMInSide = 1; NumberBMInSide < 8; NumberBMInSide++) {
            Distance += ModuleSizePatFirst;
            FoundedPoint.setTo(pStartPoint);
            FoundedPoint.shiftPointTo(LineAngle, AdvMath.round(Distance));
            pTempPoint = DownSideBMModulesCoord[NumberBMInSide];
            pTempPoint.setTo(FoundedPoint);
        }//for


        LineAngle2 = Geometry.angleToStandardRange(LineAngle + 180);

        FirstBMPartNumber = (DataMatrixSize - 7) / 2;
        SecondBMPartNumber = DataMatrixSize - 7 - FirstBMPartNumber;

        // Preparation #2
        pStartPoint = pPointRD_3;
        pEndPoint = RightDownPoint_CornerP4;
        ModuleSizePatFirst = pStartPoint.getDistatanceTo(pEndPoint) / (FirstBMPartNumber + SecondBMPartNumber);

        Distance = 0.0f;

        // first BM inside line
        for (NumberBMInSide = 0; NumberBMInSide < FirstBMPartNumber; NumberBMInSide++) {
            Distance += ModuleSizePatFirst;
            FoundedPoint.setTo(pStartPoint);
            FoundedPoint.shiftPointTo(LineAngle, AdvMath.round(Distance));

            pTempPoint = DownSideBMModulesCoord[NumberBMInSide + 8];
            pTempPoint.setTo(FoundedPoint);
        }//for


        // second BM inside line
        pStartPoint = RightDownPoint_CornerP4;
        Distance = 0.0f;

        pTempPoint = DownSideBMModulesCoord[DataMatrixSize];
        pTempPoint.setTo(pStartPoint);

        for (NumberBMInSide = 0; NumberBMInSide < SecondBMPartNumber - 1; NumberBMInSide++) {
            Distance += ModuleSizePatFirst;
            FoundedPoint.setTo(pStartPoint);
            FoundedPoint.shiftPointTo(LineAngle2, AdvMath.round(Distance));
            pTempPoint = DownSideBMModulesCoord[DataMatrixSize - NumberBMInSide - 1];
            pTempPoint.setTo(FoundedPoint);
        }//for


        // The borrowed temporary point is returned here; every result was copied out with setTo,
        // so no array entry refers to it.
        pointsFactory.freePoint(FoundedPoint);        
    }//CalcBMModulesCoordOnEverySide
}
