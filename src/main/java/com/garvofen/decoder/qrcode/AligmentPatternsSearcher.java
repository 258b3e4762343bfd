/*
 * Locates alignment patterns in a black-and-white module picture. findAlligmentPatterns resets
 * APList from the version's position table and visits every grid slot except three corners. For
 * each slot it derives a search square from the module grid lines and scans it row by row for a
 * white-black-white run with plausible proportions. It confirms each candidate vertically and then
 * along twelve lines through its centre using HalfAlligmentPatternSearcher. The helper must see
 * the same image and colour mode, so prepare, setInversedColorMode and dispose forward to it. init
 * must run first to allocate APList and the helper.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.tools.PointsSession;
import com.garvofen.decoder.tools.TPoint;

abstract class AligmentPatternsSearcher extends CommonGridCalculator {

    protected TPoint finalGrid;
    protected TAlignmentPattern[] APList;
    protected int APSize;
    protected int[] colorSizes;
    private HalfAlligmentPatternSearcher halfAlligmentPatternSearcher;


    @Override
    public void init() {
        super.init();
        int maxAlignmentPattern = VersionLimitations.MAX_ALLIGMENT_PATTERNS_IN_LINE;
        // APList is sized for the largest square grid and reused. InitAPList resets only the first
        // APSize*APSize entries for the current version.
        APList = new TAlignmentPattern[maxAlignmentPattern * maxAlignmentPattern];
        for (int i = 0; i < APList.length; i++) {
            APList[i] = new TAlignmentPattern();
        }
        halfAlligmentPatternSearcher = new HalfAlligmentPatternSearcher();
        // Holds the lengths of the white, black and second white runs that
        // FindAlignmentPatternReal counts.
        colorSizes = new int[3];

    }

    @Override
    protected void prepare(CodeSnapshot image) {
        super.prepare(image);
        halfAlligmentPatternSearcher.prepare(image);
    }

    @Override
    protected void setInversedColorMode(boolean inversed) {
        super.setInversedColorMode(inversed);
        halfAlligmentPatternSearcher.setInversedColorMode(inversed);
    }

    @Override
    protected void dispose() {
        super.dispose();
        halfAlligmentPatternSearcher.dispose();

    }

    private void InitAPList() {
        // Both tables are indexed by VersionTemp - 1. Coordinates are read from index 1 onward, so
        // slot x uses entry x + 1.
        APSize = ALIGNMENT_PATTERNS_IN_LINE[VersionTemp - 1];
        int[] apVirtualCorrds = ALIGNMENT_PATTERNS_POSITIONS[VersionTemp - 1];
        int listPosition = 0;
        for (int y = 0; y < APSize; y++) {
            for (int x = 0; x < APSize; x++) {
                TAlignmentPattern pAPTemp = APList[listPosition];
                pAPTemp.found = false;
                pAPTemp.APCoordVirtual.set(apVirtualCorrds[x + 1], apVirtualCorrds[y + 1]);
                listPosition++;
            }
        }
    }

    protected void findAlligmentPatterns() {
        InitAPList();

        // One pooled point is reused as the output for every slot and returned once the loop ends.
        TPoint APCentre = pointsFactory.getPoint();
        for (int APNumberY = 0; APNumberY < APSize; APNumberY++) {
            for (int APNumberX = 0; APNumberX < APSize; APNumberX++) {
                // Skips the top-left, top-right and bottom-left slots. The index APSize * Y + X
                // matches the order in which InitAPList filled the list.
                if (!((APNumberX == 0 && APNumberY == 0) || (APNumberY == 0 && APNumberX == APSize - 1) ||
                        (APNumberX == 0 && APNumberY == APSize - 1))) {
                    if (FindAlignmentPattern(APNumberX, APNumberY, APCentre)) {
                        TAlignmentPattern pAPTemp = APList[APSize * APNumberY + APNumberX];
                        pAPTemp.APCoord.setTo(APCentre);
                        pAPTemp.found = true;
                    }
                }
            }
        }
        pointsFactory.freePoint(APCentre);
    }

    private boolean FindAlignmentPattern(int APNumberX, int APNumberY,
                                         TPoint opAPCentreFounded) {

        // All points taken from this session are released together by freeSession before
        // returning.
        PointsSession s = pointsFactory.getSession();

        TPoint BMLeftUpCorner = s.getPoint();
        TPoint BMRightDownCorner = s.getPoint();
        TPoint APVirtualCoordinate = s.getPoint();
        TPoint APStartCheckingCentre = s.getPoint();

        int[] apVirtualCorrds = ALIGNMENT_PATTERNS_POSITIONS[VersionTemp - 1];
        APVirtualCoordinate.set(apVirtualCorrds[APNumberX + 1], apVirtualCorrds[APNumberY + 1]);

        int APVirtualCoordinateX = APVirtualCoordinate.Coordinate_X;
        int APVirtualCoordinateY = APVirtualCoordinate.Coordinate_Y;
        // By a Modules' Grid coordinates we get a Grid lines' intersection
        BMLeftUpCorner.GetLineFactors(LeftSideBMModulesCoord[APVirtualCoordinateY],
                RightSideBMModulesCoord[APVirtualCoordinateY],
                UpSideBMModulesCoord[APVirtualCoordinateX],
                DownSideBMModulesCoord[APVirtualCoordinateX]);

        BMRightDownCorner.GetLineFactors(LeftSideBMModulesCoord[APVirtualCoordinateY + 1],
                RightSideBMModulesCoord[APVirtualCoordinateY + 1],
                UpSideBMModulesCoord[APVirtualCoordinateX + 1],
                DownSideBMModulesCoord[APVirtualCoordinateX + 1]);

        int LineSize = AdvMath.round(BMLeftUpCorner.getDistatanceTo(BMRightDownCorner));

        // Get an Alignment Pattern centre
        APStartCheckingCentre.GetMiddlePointOfLength(BMLeftUpCorner,
                BMRightDownCorner);

        // The square reaches three LineSizes each way from the module middle. For example, a
        // middle at (100, 80) with LineSize 5 gives x from 85 to 115 and y from 65 to 95.
        int APCheckAreaLU_Coordinate_X = APStartCheckingCentre.Coordinate_X - LineSize * 3;
        int APCheckAreaLU_Coordinate_Y = APStartCheckingCentre.Coordinate_Y - LineSize * 3;
        int APCheckAreaRD_Coordinate_X = APStartCheckingCentre.Coordinate_X + LineSize * 3;
        int APCheckAreaRD_Coordinate_Y = APStartCheckingCentre.Coordinate_Y + LineSize * 3;

        // Check an Area for a boundaries
        if (APCheckAreaLU_Coordinate_X < 1) {
            APCheckAreaLU_Coordinate_X = 1;
        }
        if (APCheckAreaLU_Coordinate_Y < 1) {
            APCheckAreaLU_Coordinate_Y = 1;
        }
        if (APCheckAreaRD_Coordinate_X > width - 1) {
            APCheckAreaRD_Coordinate_X = width - 1;
        }
        if (APCheckAreaRD_Coordinate_Y > height - 1) {
            APCheckAreaRD_Coordinate_Y = height - 1;
        }

        boolean result;
        if (FindAlignmentPatternReal(APCheckAreaLU_Coordinate_X,
                APCheckAreaLU_Coordinate_Y,
                APCheckAreaRD_Coordinate_X,
                APCheckAreaRD_Coordinate_Y,
                opAPCentreFounded))
            result = true;
        else
            result = false;

        pointsFactory.freeSession(s);
        return result;
    }
    // Find an Alignment Pattern on the Black Module Picture in the Area from
    // (ipStartCordinate_X, ipStartCordinate_Y) to
    // (ipEndCordinate_X, ipEndCordinate_Y)
    private boolean FindAlignmentPatternReal(int ipStartCoordinate_X,
                                             int ipStartCoordinate_Y,
                                             int ipEndCoordinate_X,
                                             int ipEndCoordinate_Y,
                                             TPoint opAPFoundCentre) {

        // A run-length state machine. NumberOfStep 0 counts a white run, 1 the following run, and
        // 2 the run after that. The third colour change closes the second white run and triggers
        // the checks. FirstBlackX is the first pixel of the middle run, and LastBlackX is the
        // first pixel after it.
        boolean FirstWhitePointFound = false;
        int LastPointColor = 0;
        int FirstBlackX = 0;
        int LastBlackX = 0;
        int NumberOfStep = 0;
        int PatternLineBuffer[] = colorSizes;

        boolean ScanIsActive = true;

        int CurrentX = ipStartCoordinate_X;
        int CurrentY = ipStartCoordinate_Y;
        // pLineStart caches the offset of the current row in pictureMap and is refreshed whenever
        // CurrentY changes.
        int pLineStart = CurrentY * width;
        int CurrentPointColor = pictureMap[pLineStart + CurrentX];

        int EndCordinateX = ipEndCoordinate_X - 1;

        // Scanning pixels line by line
        while (ScanIsActive) {
            // If we find the first White Pixel we start the new pattern checking
            if (!FirstWhitePointFound) {
                // Counting starts only at a white pixel, so a row that begins in black skips that
                // black run.
                if (CurrentPointColor == COLOR_WHITE) {
                    FirstWhitePointFound = true;
                    NumberOfStep = 0;
                    // Erase the Pattern Storage for starting out the new pattern checking
                        for (int Temp = 0; Temp < 3; Temp++) {
                            PatternLineBuffer[Temp] = 0;
                        }
                    PatternLineBuffer[NumberOfStep]++;
                }
            }
            else {
                if (CurrentPointColor == LastPointColor) {
                    PatternLineBuffer[NumberOfStep]++;
                }
                else {
                    NumberOfStep++;
                    if (NumberOfStep == 1) {
                            FirstBlackX = CurrentX;
                        PatternLineBuffer[NumberOfStep]++;
                    }
                    else if (NumberOfStep == 2) {
                            LastBlackX = CurrentX;
                        PatternLineBuffer[NumberOfStep]++;
                    }

                    else if (NumberOfStep == 3) {
                        // Check the patterns' proportions
                        if (CheckProportionForAP(PatternLineBuffer[0],
                                                            PatternLineBuffer[1], PatternLineBuffer[2])) {
                            // On rejection, scanning resumes right after LastBlackX. The second
                            // white run becomes the first white run of the next candidate, with a
                            // count of 1, so patterns lying side by side are not missed.
                            if (!CheckAlignmentPattern(FirstBlackX, LastBlackX, CurrentY, opAPFoundCentre)) {
                                // If the pattern is incorrect we remeber the last pixel as the next start
                                CurrentPointColor = COLOR_WHITE;
                                CurrentX = LastBlackX;
                                for (int Temp = 1; Temp < 3; Temp++) {
                                    PatternLineBuffer[Temp] = 0;
                                }
                                PatternLineBuffer[0] = 1;
                                NumberOfStep = 0;
                            }
                            else {
                                return true;
                            }
                        } else {
                            // If the pattern is incorrect we remeber the last pixel as the next start
                            CurrentPointColor = COLOR_WHITE;
                            CurrentX = LastBlackX;
                            for (int Temp = 1; Temp < 3; Temp++) {
                                PatternLineBuffer[Temp] = 0;
                            }
                            PatternLineBuffer[0] = 1;
                            NumberOfStep = 0;
                        }
                    }
                }
            }
            // If the right side of the area is reached we return the pointer back to the left
            if (CurrentX < EndCordinateX) {
                CurrentX++;
            }
            else {
                if (CurrentY < ipEndCoordinate_Y) {
                    CurrentY++;
                    pLineStart = CurrentY * width;
                        CurrentX = ipStartCoordinate_X;
                    FirstWhitePointFound = false;
                }
                else {
                    ScanIsActive = false;
                }
            }
            // LastPointColor takes CurrentPointColor, which may have been forced to white by a
            // rejection. The next comparison therefore treats the restart pixel as white.
            LastPointColor = CurrentPointColor;
            CurrentPointColor = (pictureMap[pLineStart + CurrentX]);
        }
        // If Alignment Pattern hasn't been found
        return false;
    }


    protected boolean CheckAlignmentPattern(int pFirstBlackX,
                                            int pLastBlackX,
                                            int pBlackY,
                                            TPoint opAPCentre) {

        boolean NotEndUp = true;
        boolean NotEndDown = true;
        int UpBlack = 0;
        int DownBlack = 0;
        int CounterBlackPoint = 1;
        // The middle black run spans pLastBlackX - pFirstBlackX pixels. The vertical black run
        // through its centre may be at most twice that long, counting the centre once.
        int MaxLenght = (pLastBlackX - pFirstBlackX) * 2;

        int centerX = AdvMath.round((pFirstBlackX + pLastBlackX) / 2.0f);

        int centerY = pBlackY;
        int centerPosition = centerX + (width * pBlackY);

        // Search a vertical pattern up.
        int positionUp = centerPosition;
        while (NotEndUp) {
            // Stops with failure when the next step up would leave the image's first row. UpBlack
            // ends as the row of the first non-black pixel above the centre.
            if (positionUp > width) {
                positionUp -= width;

                int PixelFromBuffer = pictureMap[positionUp];
                if (PixelFromBuffer == COLOR_BLACK) {
                    CounterBlackPoint++;
                    if (CounterBlackPoint > MaxLenght) {
                        return false;
                    }
                } else {
                    UpBlack = centerY - CounterBlackPoint;
                    NotEndUp = false;
                }
            } else {
                return false;
            }
        }

        // Search a vertical pattern down.
        int positionDown = centerPosition;
        int lastImageLinePosition = width * (height - 1);
        // Both directions share one budget. For example, a black width of 4 gives MaxLenght 8; if
        // the upward count is 3 (the centre plus 2), restLength is 6. The downward counter,
        // restarting at 1 for the centre, then allows 5 more rows, for 8 in total.
        int restLength = MaxLenght - CounterBlackPoint + 1;
        CounterBlackPoint = 1;

        while (NotEndDown) {
            if (positionDown < lastImageLinePosition) {
                positionDown += width;

                int PixelFromBuffer = pictureMap[positionDown];
                if (PixelFromBuffer == COLOR_BLACK) {
                    CounterBlackPoint++;
                    if (CounterBlackPoint > restLength) {
                        return false;
                    }
                } else {
                    DownBlack = centerY + CounterBlackPoint;
                    NotEndDown = false;
                }
            } else {
                return false;
            }
        }

        // Compute an Alignment Pattern centre
        int centreY = AdvMath.round((DownBlack + UpBlack) / 2.0f);
        // Tripling gives rays of six times the black width for the radial check.
        MaxLenght *= 3;
        if (CheckTemporaryCentreForAP(centerX, centreY, MaxLenght)) {
            opAPCentre.set(centerX, centreY);
            return true;
        }
        return false;
    }

    protected boolean CheckTemporaryCentreForAP(int pCentreX,
                                                       int pCentreY,
                                                       int MaxLenght) {
        // Checks twelve full lines through the centre: angles 0 to 75 in steps of 15, each also
        // turned by 90 degrees, and each line measured as two opposite half rays. Each line scores
        // 2 toward the good or the bad total.
        boolean result = true;
        int PercentGoodLines = 0;
        int PercentNotGoodLines = 0;

        TPoint EndOfLineCoord = pointsFactory.getPoint();
        for (int Angle = 0; Angle < 90; Angle += 15) {
            for (int AnglePlus90 = 0; AnglePlus90 < 2; AnglePlus90++) {
                int CurrentAngle = Angle + AnglePlus90 * 90;

                EndOfLineCoord.FindMainLineCross(pCentreX,
                        pCentreY, CurrentAngle, width, height,
                        MaxLenght);
                halfAlligmentPatternSearcher.setUp(pCentreX,
                        pCentreY, EndOfLineCoord.Coordinate_X,
                        EndOfLineCoord.Coordinate_Y, MaxLenght);

                // The helper reports the black run and the white run after it along one half ray.
                // center++ counts the centre pixel once when the two black halves are added.
                if (halfAlligmentPatternSearcher.searchHalfPatternSequence()) {
                    int center = halfAlligmentPatternSearcher.black;
                    int white1 = halfAlligmentPatternSearcher.white;
                    center++;

                    EndOfLineCoord.FindMainLineCross(pCentreX,
                            pCentreY, CurrentAngle + 180, width,
                            height, MaxLenght);
                    halfAlligmentPatternSearcher.setUp(pCentreX,
                            pCentreY, EndOfLineCoord.Coordinate_X,
                            EndOfLineCoord.Coordinate_Y, MaxLenght);
                    if (halfAlligmentPatternSearcher.searchHalfPatternSequence()) {
                        center += halfAlligmentPatternSearcher.black;
                        int white2 = halfAlligmentPatternSearcher.white;
                        if (CheckProportionForAP(white1, center,
                                                 white2)) {
                            PercentGoodLines += 2;
                        }
                        else {
                            PercentNotGoodLines += 2;
                        }
                    }
                    else {
                        // If either half ray lacks the black-then-white sequence, the whole check
                        // fails at once, whatever the scores.
                        result = false;
                        break;
                    }
                }
                else {
                    result = false;
                    break;
                }

            }

            if (!result) {
                break;
            }

            // After each pair of angles, two bad lines are enough to reject.
            if (PercentNotGoodLines >= 4) {
                result = false;
                break;
            }
        }
        // The best possible score is 12 lines times 2, which is 24. Requiring 22 allows at most
        // one line with bad proportions.
        if (PercentGoodLines < 22) {
            result = false;
        }

        pointsFactory.freePoint(EndOfLineCoord);
        return result;
    }

    /**
     * Accepts when the larger white run is at most 1.8 times the smaller, and the mean white run
     * divided by the centre run lies between 0.2 and 6.0. For example, whites 3 and 5 with centre
     * 4 give a ratio of about 1.67 and a mean ratio of 1.0, so they are accepted; whites 2 and 4
     * give a ratio of 2 and are rejected.
     */
    private boolean CheckProportionForAP(int white1, int center, int white2) {
        boolean result = false;
        float MaxData;
        float MinData;
        if (white1 > white2) {
            MaxData = white1;
            MinData = white2;
        }
        else {
            MaxData = white2;
            MinData = white1;
        }

        // A zero smaller run with a nonzero larger one makes the ratio infinite, which is
        // rejected.
        float DivisionIndex = MaxData / MinData;
        if (DivisionIndex > 1.8d) {

        } else {
            float DivisionIndex2 = (MaxData + MinData) / 2;
            float DivisionIndex1 = DivisionIndex2 / center;
            if (DivisionIndex1 < .2d) {

            } else {
                if (DivisionIndex1 > 6.0) {
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

}
