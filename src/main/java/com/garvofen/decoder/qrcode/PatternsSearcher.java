package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ScanOperationFailedException;
import com.garvofen.decoder.common.geometry.GeometricException;
import com.garvofen.decoder.common.geometry.Line;
import com.garvofen.decoder.common.geometry.PreciseLine;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.compatibility.Arrays;
import com.garvofen.decoder.specifications.qrcode.CodeGeometry;
import com.garvofen.decoder.tools.BlackWhiteCounter;
import com.garvofen.decoder.tools.ColorSearcher;
import com.garvofen.decoder.tools.Geometry;
import com.garvofen.decoder.tools.LinesScanner;
import com.garvofen.decoder.tools.PointsSession;
import com.garvofen.decoder.tools.SessionalPointsFactory;
import com.garvofen.decoder.tools.TPoint;

/**
 * Abstract base class for searching the geometry of QR-Code corner patterns on an image.
 * This class orchestrates and validates results of operations provided by classes that implement
 * lower-level functionality such as color patterns search and lines traversal.
 * <p/>
 * Searching is made on an image that is represented as an array of black and white pixels.
 * A QR-Code has exactly 3 similar corner patterns, that can be found on an image separately
 * and that are used for locating other parts of the code (the fourth corner and direction lines).
 * A corner pattern consists of embedded square shapes of black and white colors.
 */

abstract class PatternsSearcher
        extends LinesScanner
        implements
        ScannerConfiguration,
        PatternsOwner,
        PatternAccess,
        CodeGeometry
{
    private static final int LINE_BUILDING_BUFFER_LENGTH = 100;
    /**
     * Currently found patterns.
     */
    protected TPattern[] patterns;
    /**
     * Index of the last found code corner pattern. Value = -1 is set before any pattern was found.
     *
     */
    protected int curPatternIndx;
    /**
     * ColorSearcher instance that implements primary color lookup along a line.
     *
     */
    protected ColorSearcher colorSearcher;
    /**
     * BlackWhiteColorSwitchesSearcher instance that finds color switches along a line.
     *
     */
    protected BlackWhiteColorSwitchesSearcher colorSwitchesSearcher;
    /**
     * HalfPatternSearcher instance that implements first step of code corner pattern searching operation.
     *
     */
    protected HalfPatternSearcher halfPatternSearcher;
    /**
     * BlackWhiteCounter instance that counts black and white points on a line segment.
     *
     */
    protected BlackWhiteCounter bwCounter;
    /**
     * Buffer to dynamically assign and reuse working TPoint objects.
     */
    protected SessionalPointsFactory pointsFactory;
    /**
     * Four-slot scratch arrays returned as they are by getIntBuffer, getFloatBuffer and
     * getObjectBuffer, so every caller receives the same instance and its contents last only until
     * the next caller writes them.
     */
    private int[] intBuffer = new int[4];
    private float[] floatBuffer = new float[4];
    private Object[] objectBuffer = new Object[4];
    /**
     * Allocated in init with 100 entries each; getPatternBorderAngle fills the first five points
     * and distances, and CorrectRightDownPoint uses pointsBuffer (as BetterPoints) and
     * distancesBuffer for up to 100 fitted points, which is why its walks stop at Step > 99.
     */
    private TPoint[] pointsBuffer;
    /**
     * Reused line fitter; each build call overwrites a, b and c, so callers copy the coefficients
     * before building the next line.
     */
    private PreciseLine lineBuffer;
    private int[] distancesBuffer;
    /**
     * Lengths of the 5 color runs in context of current on-going search operation.
     */
    private int[] colorSizes;
    /**
     * Right corner pattern. Initialized by {@link #determinatePatternsOrientation()}.
     *
     */
    protected TPattern right;
    /**
     * Down corner pattern. Initialized by {@link #determinatePatternsOrientation()}.
     *
     */
    protected TPattern down;
    /**
     * Main corner pattern, linked with both other patterns. Initialized by {@link #determinatePatternsOrientation()}.
     *
     */
    protected TPattern main;
    /**
     * Estimated fourth corner of the code, allocated in init, written by FindRightDownPoint and
     * CorrectRightDownPoint and read by IsPatternGeometryDataGood as the third point of the code
     * square.
     */
    protected TPoint RightDownPoint_CornerP4;
    /**
     * Modules per side, read from MODULES_PER_SIDE at index VersionTemp - 1 once
     * CalculateGeometricData has accepted the version.
     */
    protected int DataMatrixSize;
    /**
     * Version estimate from CalculateGeometricData; it lies within 1..40 whenever that method
     * returns normally.
     */
    protected int VersionTemp;
    /**
     * Angles from GetAngleBetweenTwoPoint: main centre to right centre, right pattern external
     * side 1 to side 3, main centre to down centre, and down pattern external side 0 to side 2;
     * FindRightDownPoint aims its first two lines along the two ToPat4 angles.
     */
    protected int AnglePat1ToPat2;
    protected int AnglePat2ToPat4;
    protected int AnglePat1ToPat3;
    protected int AnglePat3ToPat4;
    /**
     * Module sizes measured on pattern sides by GetPatternBinaryModuleSizeTemp and rounded; the
     * _divided pair holds half the size and gives FindRightDownPoint its step off the right and
     * down corners.
     */
    protected int ModuleSizePat1_ToPat2;
    protected int ModuleSizePat1_ToPat3;
    protected int ModuleSizePat2_ToPat1_divided;
    protected int ModuleSizePat3_ToPat1_divided;
    protected int ModuleSizePat2_ToPat4;
    protected int ModuleSizePat3_ToPat4;
    protected int ModuleSizePat2_ToPat1;
    protected int ModuleSizePat3_ToPat1;

    /**
     * Creates the helper searchers, the point pool and the three pattern slots; init calls it
     * first, and prepare and every search use these objects. Each TPattern receives this object,
     * which implements PatternAccess and the scratch buffer getters.
     */
    public void pattern_searcher_init()
    {
        // Goes straight to the LinesScanner version; calling init here would re-enter the override
        // below, which calls this method.
        super.init();
        pointsFactory = new SessionalPointsFactory();
        pointsFactory.init(128, 16, 8);
        // The five run lengths used as PatternLineBuffer by both FindFirstPatternReal and
        // MotionAlongLineTakeFull.
        colorSizes = new int[5];
        halfPatternSearcher = new HalfPatternSearcher();
        colorSearcher = new ColorSearcher();
        colorSwitchesSearcher = new BlackWhiteColorSwitchesSearcher();
        colorSwitchesSearcher.init();
        bwCounter = new BlackWhiteCounter();
        // Exactly three slots, one per finder pattern; curPatternIndx indexes the last filled
        // slot.
        patterns = new TPattern[3];
        for (int i = 0; i < patterns.length; i++)
        {
            patterns[i] = new TPattern(this);
        }
    }

    /**
     * Passes the same snapshot to the base scanner and to every helper, so all of them read one
     * image; this must happen before any search on a new image.
     */
    @Override
    protected void prepare(CodeSnapshot image)
    {
        super.prepare(image);
        halfPatternSearcher.prepare(image);
        colorSearcher.prepare(image);
        colorSwitchesSearcher.prepare(image);
        bwCounter.prepare(image);
    }

    /**
     * Reset code searching state and prepare internal structures to perform new searching operation.
     */
    protected void resetSearchState()
    {
        // -1 means no pattern yet, so checkAndSetUpPattern fills patterns[0] first and
        // foundPatternsCount reports 0.
        curPatternIndx = -1;
        for (int i = 0; i < patterns.length; i++)
        {
            patterns[i].reset();
        }
        // Returns all pooled points, so the new search starts with the full pool.
        pointsFactory.reset();
    }

    /**
     * Set searching algorithms to search for QR-Codes drawn with inversed color scheme (black color instead of white for background and otherwise).
     *
     * @param inversed to use inverse color scheme or not
     */
    @Override
    protected void setInversedColorMode(boolean inversed)
    {
        // Every helper that looks for a specific colour gets the same mode, so runs of an inverted
        // code are classified the same way throughout the search.
        super.setInversedColorMode(inversed);
        halfPatternSearcher.setInversedColorMode(inversed);
        colorSearcher.setInversedColorMode(inversed);
        colorSwitchesSearcher.setInversedColorMode(inversed);
    }

    /**
     * Disposes the helper searchers held by this object.
     */
    @Override
    protected void dispose()
    {
        // Releases the four helper searchers; prepare and the search methods use them, so no
        // search should follow.
        halfPatternSearcher.dispose();
        colorSearcher.dispose();
        colorSwitchesSearcher.dispose();
        bwCounter.dispose();
    }

    /**
     * Methods accomplish searching of the first QR-Code eye and checks its greater region as a potential pattern.
     *
     * @return Boolean representation of a searching result.
     */
    protected boolean FindFirstPatternReal()
    {
        // Scans until the first candidate is confirmed and returns true with curPatternIndx
        // advanced by checkAndSetUpPattern; false means the listed rows ran out.
        boolean FirstBlackPointFound = false; // Indicator of a first black pixel before found a white one
        int LastPointColor = 0; // COLOR_WHITE or COLOR_BLACK;
        int FirstBlackX = 0; // X, where the black sequence started
        int FirstBlackY = 0; // Y, where the black sequence started
        int SecondBlackX = 0; // X, where the second  black sequence started
        int OldBlackX = 0; //Local variable to store last value of a left black sequence
        int NumberOfStep = 0; // Number of search step use for a buffer array

        // Aliases colorSizes: indices 0..4 hold the lengths in pixels of the black, white, black,
        // white and black runs of the current window.
        int[] PatternLineBuffer = colorSizes; // Sequential array for sizes of colors

        for (int Temp = 0; Temp < 5; Temp++) // Zero fill of a data array
        {
            PatternLineBuffer[Temp] = 0;
        }
        // Every pixel of a row is read; rows come from getListOfScanLinesNumbers(height, 2) and
        // only the pointer into that list advances, so the row order is whatever that list holds.
        int StepInX = 1;
        int StepInY = 2;

        int[] ListOfScanLinesNumbers = getListOfScanLinesNumbers(height, StepInY);

        int CurrentX = 0;
        // The pointer starts at 1, so list entry 0 is never scanned.
        int CurrentYPointer = 1;
        int CurrentY = ListOfScanLinesNumbers[CurrentYPointer];
        int pLineStart = CurrentY * width;
        int CurrentPixelInfo; // Local working variable
        int CurrentColorInfo; // COLOR_WHITE or COLOR_BLACK

        CurrentPixelInfo = pictureMap[pLineStart + CurrentX];

        while (true)
        {
            // Before the first black pixel of a row white pixels are skipped; the first black
            // pixel opens run 0 and records where the window starts.
            if (!FirstBlackPointFound)
            {
                if (CurrentPixelInfo == COLOR_BLACK)
                {
                    CurrentColorInfo = LastPointColor = CurrentPixelInfo;
                    FirstBlackX = CurrentX;
                    FirstBlackY = CurrentY;
                    NumberOfStep = 0;
                    for (int Temp = 0; Temp < 5; Temp++) // Zero fill of a data array
                    {
                        PatternLineBuffer[Temp] = 0;
                    }
                    PatternLineBuffer[NumberOfStep]++;
                    FirstBlackPointFound = true;
                }
            }
            else    // If FirstBlackPointFound = true then filling of a data array buffer
            {
                // A pixel of the same colour lengthens the current run; a change opens the next
                // run.
                if (CurrentPixelInfo == LastPointColor)
                {
                    PatternLineBuffer[NumberOfStep]++;
                }
                else
                {
                    NumberOfStep++;
                    if (NumberOfStep < 5)
                    {
                        // SecondBlackX (start of the middle black run) and OldBlackX (start of the
                        // last black run) let the window slide by two runs without rescanning
                        // pixels.
                        if (NumberOfStep == 2)
                        {
                            SecondBlackX = CurrentX;
                        }
                        else if (NumberOfStep == 4)
                        {
                            OldBlackX = CurrentX;
                        }
                        PatternLineBuffer[NumberOfStep]++;
                    }
                    else
                    {
                        // NumberOfStep reaches 5 only on the colour change ending the fifth, black
                        // run, so CurrentX is the first white pixel after the window and
                        // LastBlackX - FirstBlackX is its full width.
                        if (CurrentPixelInfo == COLOR_WHITE)
                        {
                            int LastBlackX = CurrentX; // store X of a last black color
                            int LastBlackY = CurrentY; // store Y of a last black color
                            // Proportions are tested first because CheckPatternNew reads many
                            // pixels; the first candidate passing both ends the scan with the
                            // pattern recorded.
                            if (isPatternSequence(PatternLineBuffer))
                            {
                                if (CheckPatternNew(FirstBlackX, FirstBlackY, LastBlackX, LastBlackY))
                                {
                                    return true;
                                }
                            }
                            // Slides the window by two runs: the old middle black, white and last
                            // black runs become runs 0, 1 and 2, and the current white pixel opens
                            // run 3 with length 1. Example: [3,3,9,3,3] becomes [9,3,3,1,0], and
                            // FirstBlackX moves to where the 9-pixel run started.
                            CurrentColorInfo = CurrentPixelInfo;
                            LastPointColor = CurrentPixelInfo;
                            FirstBlackX = SecondBlackX;
                            FirstBlackY = CurrentY;
                            SecondBlackX = OldBlackX;
                            for (int Temp = 2; Temp < 5; Temp++) // shift of 2 elements (2 and 3 array numbers) to position of 0 and 1
                            {
                                PatternLineBuffer[Temp - 2] = PatternLineBuffer[Temp];
                            }
                            PatternLineBuffer[3] = 1;
                            PatternLineBuffer[4] = 0;
                            NumberOfStep = 3;
                        }
                    }
                }
            }
            // At the row end X wraps to 0 and the next listed row is taken; the scan fails once
            // the pointer passes height - 2.
            if (CurrentX < width - 1)
            {
                CurrentX = CurrentX + StepInX;
            }
            else
            {
                CurrentX = 0;
                CurrentYPointer++;
                if (CurrentYPointer > height - 1 - 1)
                {
                    return false;
                }
                else
                {
                    CurrentY = ListOfScanLinesNumbers[CurrentYPointer];
                    // A listed row outside the image ends the search with false instead of
                    // indexing outside pictureMap.
                    if (CurrentY > height - 1 || CurrentY < 0)
                    {
                        // Must be something wrong
                        return false;
                    }
                    pLineStart = CurrentY * width;
                    // Run state is cleared for each new row, so a window never spans two rows.
                    CurrentColorInfo = LastPointColor = COLOR_WHITE;  //White for beginning new
                    CurrentPixelInfo = COLOR_WHITE;
                    FirstBlackPointFound = false;
                }
            }
            // Keeps the colour just processed, which the same-colour test compares the next pixel
            // against.
            LastPointColor = CurrentPixelInfo;
            CurrentPixelInfo = pictureMap[pLineStart + CurrentX];
        }
    }

    /**
     * Checks vertically through the middle of a horizontal run that looks like a code pattern and, if the vertical
     * black run fits, checks the estimated center as a pattern center.
     *
     * @param pFirstBlackX X coordinate where the horizontal run starts
     * @param pFirstBlackY Y coordinate where the horizontal run starts
     * @param pLastBlackX  X coordinate where the horizontal run ends
     * @param pLastBlackY  Y coordinate where the horizontal run ends
     * @return True if new pattern was found
     */
    protected boolean CheckPatternNew(int pFirstBlackX, int pFirstBlackY, int pLastBlackX, int pLastBlackY)
    {
        boolean result = false;
        int CurrentX;
        int CurrentY;   //for working process.
        int UpBlack = 0;
        int DownBlack;
        int CounterBlackPointUp = 0;
        int CounterBlackPointDown;
        int HeightEdge;
        int CentreYTemp = 0;
        int PixelFromBuffer;   // pixel color (White or black)
        TPoint possibleCenter;
        boolean NotEndUp = true, NotEndDown = true;
        int pCurrentPixel;

        // Caps the vertical black run at five sevenths of the window width, dividing first: a
        // 70-pixel window gives 10 * 5 = 50, a 13-pixel window gives 1 * 5 = 5.
        int MaxLenght = ((pLastBlackX - pFirstBlackX) / 7) * 5;

        // Probes the column in the middle of the window, which lies inside the middle black run
        // when the proportions hold.
        CurrentX = pFirstBlackX + (pLastBlackX - pFirstBlackX) / 2;

        CurrentY = pFirstBlackY;    // check for up and down 
        pCurrentPixel = width * CurrentY + CurrentX;

        // Walks up from the window row counting consecutive black pixels; reaching row 0 still in
        // black rejects the candidate, and UpBlack ends as the topmost black row of the run.
        while (NotEndUp)  // Check up to white
        {
            if (CurrentY <= 0)
            {
                return false;
            }
            CurrentY = CurrentY - 1;
            pCurrentPixel -= width;
            PixelFromBuffer = pictureMap[pCurrentPixel];
            if (PixelFromBuffer == COLOR_BLACK)
            {
                CounterBlackPointUp++;
            }
            else
            {
                UpBlack = CurrentY + 1;
                NotEndUp = false;
                if (CounterBlackPointUp > MaxLenght)
                {
                    return false;
                }
            }
        }

        CurrentY = pFirstBlackY;
        pCurrentPixel = width * CurrentY + CurrentX;
        HeightEdge = height - 1;
        // The downward count continues from the upward one, so MaxLenght limits the whole vertical
        // run; the starting pixel itself is not counted.
        CounterBlackPointDown = CounterBlackPointUp;

        while (NotEndDown)  // Check down to white
        {
            if (CurrentY >= HeightEdge)
            {
                return false;
            }
            CurrentY = CurrentY + 1;
            pCurrentPixel += width;
            PixelFromBuffer = pictureMap[pCurrentPixel];
            if (PixelFromBuffer == COLOR_BLACK)
            {
                CounterBlackPointDown++;
                if (CounterBlackPointDown > MaxLenght)
                {
                    return false;
                }
            }
            else
            {
                DownBlack = CurrentY;
                NotEndDown = false;
                if (CounterBlackPointDown > 0)
                {
                    // The centre row lies midway between the top black row and the first white row
                    // below. Example: UpBlack 100 and DownBlack 121 give 100 + 10 = 110.
                    CentreYTemp = UpBlack + ((DownBlack - UpBlack) / 2);
                }
            }
        }

        // Turns the limit into the search radius for refinement, rounded down to a multiple of 15:
        // 50 gives 150, and 52 also gives 150.
        MaxLenght = (MaxLenght / 5) * 15;

        // A pooled point, returned to the pool on both outcomes before the method returns.
        possibleCenter = pointsFactory.getPoint();

        possibleCenter.set(CurrentX, CentreYTemp);

        // CheckTemporaryCentre moves possibleCenter to the refined centre only when it succeeds,
        // so checkAndSetUpPattern always receives the refined point.
        if (CheckTemporaryCentre(possibleCenter, MaxLenght))
        {
            result = checkAndSetUpPattern(possibleCenter, MaxLenght);
        }

        pointsFactory.freePoint(possibleCenter);
        return result;
    }

    /**
     * Method corrects all of raw pattern's parameters, according to their walking around the found center
     *
     * @param possiblePatternCenter coordinates where the pattern can be found
     * @param MaxLength             distance - maximum length that can be found
     * @return true if pattern was found near expected coordinates of center, false otherwise
     */
    protected boolean CheckTemporaryCentre(TPoint possiblePatternCenter, int MaxLength)
    {
        int pCentreX = possiblePatternCenter.Coordinate_X;
        int pCentreY = possiblePatternCenter.Coordinate_Y;
        boolean result = true;
        float CentreX_DX = 0;
        float CentreY_DY = 0;
        int NumberOfGoodLines = 0;
        int NumberOfNotGoodLines = 0;
        // Pooled end point reused for every probe ray and freed before returning.
        TPoint searchFinishPoint = pointsFactory.getPoint();
        int Angle;
        int CurrentAngle;
        int StartPositionOfSimbol;
        int EndPositionOfSimbol;
        int StartPositionOfSimbolX;
        int StartPositionOfSimbolY;
        int EndPositionOfSimbolX;
        int EndPositionOfSimbolY;

        float CentreAccuracyX, CentreAccuracyY;

        // limit of not good lines before the check fails
        int NumberOfNotGoodLines_STOP_DATA = 24;
        // The bad-line budget is computed once from 24 and 35.0 through AdvMath.percentsValue;
        // every direction pair whose cut fails the proportions adds 2 toward it.
        NumberOfNotGoodLines_STOP_DATA = AdvMath.round(AdvMath.percentsValue(NumberOfNotGoodLines_STOP_DATA, 35.0F));

        CentreAccuracyX = pCentreX; // initial data for point of check
        CentreAccuracyY = pCentreY;

        // Angle takes 0, 15, ..., 75 and each is also tried 90 degrees later, giving 12 line
        // directions from 0 to 165; each line is measured on both sides of the centre, the second
        // half at +180.
        for (Angle = 0; Angle < 90; Angle += 15)
        {
            for (int AnglePlus90 = 0; AnglePlus90 < 2; AnglePlus90++)
            {
                CurrentAngle = Angle + AnglePlus90 * 90;

                // Sets searchFinishPoint as the end of a ray from the current centre at
                // CurrentAngle, with the image size and MaxLength passed as limits.
                searchFinishPoint.FindMainLineCross(pCentreX, pCentreY, CurrentAngle, width, height, MaxLength);

                halfPatternSearcher.setUp(pCentreX, pCentreY, searchFinishPoint.Coordinate_X, searchFinishPoint.Coordinate_Y, MaxLength);

                // A half sequence runs from the centre outward through the centre black, the white
                // ring and the outer black; getImagePosition is a flat pictureMap index, split
                // into X and Y with % and / width.
                if (halfPatternSearcher.searchHalfPatternSequence())
                {
                    StartPositionOfSimbol = halfPatternSearcher.getImagePosition();
                    StartPositionOfSimbolX = StartPositionOfSimbol % width;
                    StartPositionOfSimbolY = StartPositionOfSimbol / width;

                    // run lengths of the first half: center part, white ring, outer black ring
                    int centreLength = halfPatternSearcher.black1;
                    int firstWhite = halfPatternSearcher.white;
                    int firstBlack = halfPatternSearcher.black2;
                    // The centre run of the full cut is black1 of both halves plus one.
                    centreLength++;

                    searchFinishPoint.FindMainLineCross(pCentreX, pCentreY, CurrentAngle + 180, width, height, MaxLength);

                    halfPatternSearcher.setUp(pCentreX, pCentreY, searchFinishPoint.Coordinate_X, searchFinishPoint.Coordinate_Y, MaxLength);

                    if (halfPatternSearcher.searchHalfPatternSequence())
                    {
                        EndPositionOfSimbol = halfPatternSearcher.getImagePosition();
                        EndPositionOfSimbolX = EndPositionOfSimbol % width;
                        EndPositionOfSimbolY = EndPositionOfSimbol / width;

                        centreLength += halfPatternSearcher.black1;
                        int secondWhite = halfPatternSearcher.white;
                        int secondBlack = halfPatternSearcher.black2;

                        // The two halves joined in order outer black, white, centre, white, outer
                        // black form one five-run cut through the whole pattern.
                        if (isPatternSequence(firstBlack, firstWhite, centreLength, secondWhite, secondBlack))
                        {
                            // check Y
                            CentreY_DY = CentreY_DY + GetCorrectionForTemporaryCentre(StartPositionOfSimbolY, EndPositionOfSimbolY, pCentreY);

                            // check X
                            CentreX_DX = CentreX_DX + GetCorrectionForTemporaryCentre(StartPositionOfSimbolX, EndPositionOfSimbolX, pCentreX);

                            // Good and bad counts both grow by 2 per direction pair; only the bad
                            // count is compared with the budget.
                            NumberOfGoodLines = NumberOfGoodLines + 2;
                        }
                        else
                        {
                            NumberOfNotGoodLines = NumberOfNotGoodLines + 2;
                        }
                    }
                    else
                    {
                        // Failing to find either half aborts the whole check at once, without
                        // touching the budget.
                        result = false;
                        break;
                    }
                }
                else
                {
                    result = false;
                    break;
                }
            }
            if (result == false)
            {
                break;
            }
            // After both perpendicular directions of one Angle, the centre moves by half the
            // summed corrections, i.e. the mean of two good lines. Example: X corrections +2 and
            // +4 move it by +3; a single good line of +4 moves it by +2.
            CentreAccuracyX = CentreAccuracyX + CentreX_DX / 2;   //  + data (or -)
            CentreAccuracyY = CentreAccuracyY + CentreY_DY / 2;

            CentreX_DX = 0;
            CentreY_DY = 0;

            // Later directions are measured from the moved centre, so the centre is refined step
            // by step rather than from one fixed point.
            pCentreX = AdvMath.round(CentreAccuracyX); // new centre X
            pCentreY = AdvMath.round(CentreAccuracyY); // new centre Y

            // The budget is tested after each Angle, so a candidate can fail before all 12
            // directions are probed.
            if (NumberOfNotGoodLines > NumberOfNotGoodLines_STOP_DATA)
            {
                result = false;
                break;
            }
        }

        pointsFactory.freePoint(searchFinishPoint);
        if (result)
        {
            // The caller's point changes only on success, which CheckPatternNew and
            // CheckPatternAlongLine rely on.
            possiblePatternCenter.set(pCentreX, pCentreY);
        }
        return result;
    }

    /**
     * Returns offset delta between two passed coordinates using additional coordinate to determine direction of offset. Used for center correction purposes.
     *
     * @param FirstCoord sourceCoord
     * @param EndCoord   endCoord
     * @param CentreCoord centerCoord
     * @return Correction for coordinates ( < 0  offset to the left, else > 0 offset to the right )
     */
    private float GetCorrectionForTemporaryCentre(int FirstCoord, int EndCoord, int CentreCoord)
    {
        // Returns the midpoint of the two end coordinates minus the current centre. Example:
        // FirstCoord 120, EndCoord 80, centre 98: TempData 40, half 20, 120 - 20 - 98 = +2, so the
        // measured middle, 100, lies 2 pixels further on.
        int TempData = FirstCoord - EndCoord;

        float ResultDeltaCoord = (float) TempData / 2;

        ResultDeltaCoord = FirstCoord - ResultDeltaCoord - CentreCoord;

        return ResultDeltaCoord;
    }

    /**
     * Method that finds pattern around found center
     * 1. Looks for the pixels with MaxDistance from Center and sets up coordinates to these pixels.
     * 2. Adjusts the pattern corners.
     * 3. Sets this square as the next found pattern.
     *
     * @param patternCenter coordinates where the pattern center can be found
     * @param MaxLenght     distance, maximum length that can be found
     * @return true if pattern was found near expected coordinates of center, false otherwise
     */
    protected boolean checkAndSetUpPattern(TPoint patternCenter, int MaxLenght)
    {
        // Every point taken from this session is released by freeSession on each return path.
        PointsSession s = pointsFactory.getSession();

        int pCentreX = patternCenter.Coordinate_X;
        int pCentreY = patternCenter.Coordinate_Y;

        int FirstGlobalAngle = 0;

        int MaxDistanceAngle, CoordPixelWithMaxDistanceX, CoordPixelWithMaxDistanceY;

        float TempDistance = 0, MaxDistance = 0, MinDistance;

        TPoint EndOfLineCoord = s.getPoint();   /// EndOfLineCoord == CurrentPoint to search
        TPoint CurrentCentre = s.getPoint();    /// centre found to set MiddlePoint for new search

        int PreviousPointX = 0, PreviousPointY = 0;

        boolean looked = false;
        boolean isAngleDivided = true;

        int LightPointsForMax0 = 0, LightPointsForMax1 = 0;

        // Writes into the slot after the last found pattern, so at most two patterns may exist
        // when this is called; the slot counts as found only once curPatternIndx is incremented at
        // the end.
        TPattern curPattern = patterns[curPatternIndx + 1];

        // Program section for setting up Corners --------------------------------------------------
        // to taking one corner and calculating other coordinates
        MaxLenght = MaxLenght / 3;
        // Corners are taken as the points of the square farthest from its centre: corner 0 is
        // sought in [0, 90), corners 1 to 3 within 30 degrees of FirstGlobalAngle + 90, 180 and
        // 270, where FirstGlobalAngle is the direction found for corner 0.
        for (int AngleNumber = 0; AngleNumber < 4; AngleNumber++)  // 0 - start, 1- 90, 2 - 180, 3 - 270
        {
            MaxDistance = 0;
            CoordPixelWithMaxDistanceX = pCentreX;  /// Assigning initial values from given coordinates
            CoordPixelWithMaxDistanceY = pCentreY;

            MaxDistanceAngle = FirstGlobalAngle + AngleNumber * 90;
            int CurrentAngleMin;
            int CurrentAngleMax;

            if (AngleNumber == 0)
            {
                CurrentAngleMin = 0;
                CurrentAngleMax = 90;
            }
            else
            {
                CurrentAngleMin = MaxDistanceAngle - 30;
                CurrentAngleMax = MaxDistanceAngle + 30;
            }
            // MinDistance starts at the full ray length, so the first measured distance replaces
            // it.
            MinDistance = MaxLenght;
            MinDistance = MinDistance * 3;

            // Rays every 4 degrees; angles below 0 or past 360 are wrapped by
            // angleToStandardRange.
            for (int TempDataAngle = CurrentAngleMin; TempDataAngle < CurrentAngleMax; TempDataAngle += 4)
            {
                int TempDataAngleCorrect = Geometry.angleToStandardRange(TempDataAngle);

                EndOfLineCoord.FindMainLineCross(pCentreX, pCentreY, TempDataAngleCorrect, width, height, MaxLenght * 3);

                // From the centre the searcher must see three colour switches ending on white,
                // i.e. cross the whole pattern; searchSuccessX/Y give where that happens, and
                // colorSwitchesPositions[0] and [1] are the flat positions of the first two
                // switches.
                colorSwitchesSearcher.setUp(patternCenter, EndOfLineCoord, 3, COLOR_WHITE);

                if (colorSwitchesSearcher.searchSwitches())
                {
                    int searchFinishX = colorSwitchesSearcher.searchSuccessX;
                    int searchFinishY = colorSwitchesSearcher.searchSuccessY;
                    TempDistance = Line.getLength(pCentreX, pCentreY, searchFinishX, searchFinishY);
                    // The first successful ray of the call is kept for the spacing test below.
                    if (MaxDistance == 0)
                    {
                        PreviousPointX = searchFinishX;
                        PreviousPointY = searchFinishY;
                    }

                    // On the second successful ray only (looked is never reset within the call),
                    // ends less than 2 pixels apart mean the 4-degree fan already lands on
                    // neighbouring pixels, and the finer pass below is skipped for all four
                    // corners.
                    if (MaxDistance != 0 && !looked)
                    {
                        // to determinate whether or not the Angle Must Be Divided
                        looked = true; // to run only once

                        int LengthBetweenTwoPoints = AdvMath.round(
                                Line.getLength(
                                        searchFinishX,
                                        searchFinishY,
                                        PreviousPointX,
                                        PreviousPointY));
                        if (LengthBetweenTwoPoints < 2)
                        {
                            isAngleDivided = false;
                        }
                    }
                    // <= lets a later ray of equal length win; the best ray also supplies the two
                    // inner switch points saved for this corner.
                    if (MaxDistance <= TempDistance)
                    {
                        MaxDistance = TempDistance;
                        MaxDistanceAngle = TempDataAngleCorrect;
                        CoordPixelWithMaxDistanceX = searchFinishX;
                        CoordPixelWithMaxDistanceY = searchFinishY;
                        LightPointsForMax0 = colorSwitchesSearcher.colorSwitchesPositions[0];
                        LightPointsForMax1 = colorSwitchesSearcher.colorSwitchesPositions[1];
                        if (AngleNumber == 0)
                        {
                            FirstGlobalAngle = MaxDistanceAngle;
                        }
                        // When the best ray is the last step of the range, the range grows by 8
                        // degrees so a corner on its border is not cut off. Example: range 0 to 90
                        // tests 0, 4, ..., 88; 88 > 85, so the range extends to 98 and 92 and 96
                        // are tested too.
                        if (TempDataAngle > (CurrentAngleMax - 4 - 1)) // to increase searching area
                        {
                            CurrentAngleMax = CurrentAngleMax + 8;   // to increase searching area
                        }
                    }
                    if (MinDistance > TempDistance)
                    {
                        MinDistance = TempDistance;
                    }
                    // A square's farthest and nearest edge points differ by about a factor of
                    // 1.41; a ratio above 3 means the shape is no finder pattern and the candidate
                    // is rejected.
                    if (MinDistance * 3 < MaxDistance)
                    {
                        pointsFactory.freeSession(s);
                        return false;
                    }
                }
                else
                {
                    // Any ray that does not cross the whole pattern rejects the candidate.
                    pointsFactory.freeSession(s);
                    return false;
                }

            }
            // Finer pass: from the midpoint of the best ray's first two switch positions, 13 rays
            // from MaxDistanceAngle - 13 to MaxDistanceAngle + 11 in steps of 2 look for two
            // switches ending on black, and the end farthest from the pattern centre becomes the
            // outer corner.
            if (isAngleDivided)
            {
                // to determinate and find direction of setting up the angle
                MaxDistance = 0;

                CurrentCentre.GetMiddlePointOfLength(LightPointsForMax0, LightPointsForMax1, width);

                for (int TempDataAngle = MaxDistanceAngle - 12 - 1; TempDataAngle < MaxDistanceAngle + 12 + 1; TempDataAngle += 2)
                {
                    int TempDataAngleCorrect = Geometry.angleToStandardRange(TempDataAngle);

                    EndOfLineCoord.FindMainLineCross(CurrentCentre, TempDataAngleCorrect, width, height, MaxLenght * 2);

                    colorSwitchesSearcher.setUp(CurrentCentre, EndOfLineCoord, 2, COLOR_BLACK);
                    if (colorSwitchesSearcher.searchSwitches())
                    {
                        int searchFinishX = colorSwitchesSearcher.searchSuccessX;
                        int searchFinishY = colorSwitchesSearcher.searchSuccessY;
                        TempDistance = Line.getLength(pCentreX, pCentreY, searchFinishX, searchFinishY);
                        if (MaxDistance <= TempDistance)
                        {
                            MaxDistance = TempDistance;
                            CoordPixelWithMaxDistanceX = searchFinishX;
                            CoordPixelWithMaxDistanceY = searchFinishY;
                        }
                    }
                    else
                    {
                        pointsFactory.freeSession(s);
                        return false;
                    }
                }
            }

            // Each corner keeps three points on its diagonal: [2] the outer corner, [1] and [0]
            // the second and first switch positions of the best first-pass ray.
            TPoint corner = curPattern.corners[AngleNumber][2];
            corner.set(CoordPixelWithMaxDistanceX, CoordPixelWithMaxDistanceY);

            corner = curPattern.corners[AngleNumber][1];
            corner.setToPosition(LightPointsForMax1, width);

            corner = curPattern.corners[AngleNumber][0];
            corner.setToPosition(LightPointsForMax0, width);
        }

        // The index moves only after all four corners are set, so a rejected candidate leaves the
        // count unchanged and its slot is overwritten by the next attempt.
        curPatternIndx++;

        curPattern.center.setTo(patternCenter);

        adjustPatternCorners(curPattern);

        pointsFactory.freeSession(s);
        return true;
    }

    /**
     * Moves the outer corners of each pattern side away from the pattern center while the side line stays mostly black.
     *
     * @param pattern pattern object containing four corners sides for a detected code pattern
     */
    protected void adjustPatternCorners(TPattern pattern)
    {
        TPoint patternCenter = pattern.center;

        PointsSession s = pointsFactory.getSession();

        TPoint UR = s.getPoint();
        TPoint UR_Prev = s.getPoint();
        TPoint DR = s.getPoint();
        TPoint DR_Prev = s.getPoint();
        TPoint MiddlePoint = s.getPoint();
        int AngleBetweenPointAndCenter1;

        int Percent, CounterBlack, CounterWhite;
        // The sample limit passed to bwCounter is a quarter of the image height.
        int max = height / 4;
        for (int AngleNumber = 0; AngleNumber < 4; AngleNumber++)  // 0 - start, 1- 90, 2 - 180, 3 - 270
        {
            // Side k runs from outer corner k to outer corner k+1; & 3 wraps side 3 back to corner
            // 0.
            UR.setTo(pattern.corners[AngleNumber & 3][2]);
            DR.setTo(pattern.corners[(AngleNumber + 1) & 3][2]);
            UR_Prev.setTo(UR);
            DR_Prev.setTo(DR);
            Percent = 100;

            MiddlePoint.GetMiddlePointOfLength(UR, DR);

            // Direction from the pattern centre to the side middle, along which both side ends are
            // pushed outward one pixel at a time.
            AngleBetweenPointAndCenter1 = patternCenter.GetAngleBetweenTwoPoint(MiddlePoint);

            // At most 25 moves; a side with no black at all stops at once.
            for (int k = 0; (Percent != 0) && (k < 25); k++)
            {
                bwCounter.setUp(UR, DR, max);

                bwCounter.countColors();
                CounterBlack = bwCounter.getColorCount(COLOR_BLACK);
                CounterWhite = bwCounter.getColorCount(COLOR_WHITE);

                Percent = AdvMath.round(AdvMath.percentsCount(CounterBlack + CounterWhite, CounterBlack));
                // When the black share along the side drops below 40, the pattern's outer corners
                // take the positions before the last move and the side is finished; the pattern's
                // corners are written only on this branch.
                if (Percent < 40)
                {
                    pattern.corners[AngleNumber & 3][2].setTo(UR_Prev);
                    pattern.corners[(AngleNumber + 1) & 3][2].setTo(DR_Prev);
                    break;
                }
                // move both corners alternately
                if (k % 2 == 0)
                {
                    UR_Prev.setTo(UR);
                    UR.shiftPointTo(AngleBetweenPointAndCenter1, 1);
                }
                else
                {
                    DR_Prev.setTo(DR);
                    DR.shiftPointTo(AngleBetweenPointAndCenter1, 1);
                }
            }
        }
        pointsFactory.freeSession(s);
    }

    /**
     * Implementation of Bresenham algorithm for line traversing. Checks line segment for containing fixed sequence of code pattern sides and checks each such sequence with {@link #CheckPatternAlongLine}.
     *
     * @param startPointX Coordinate X of a source point of line traverse
     * @param startPointY Coordinate Y of a source point of line traverse
     * @param endPointX   Coordinate X of a result point of line traverse
     * @param endPointY   Coordinate Y of a result point of line traverse
     * @param Angle       Direction angle of line traverse
     * @return true if a code pattern was found on the line
     */
    public boolean MotionAlongLineTakeFull(int startPointX, int startPointY, int endPointX, int endPointY, int Angle)
    {
        // Returns true at the first window along the segment confirmed as a new pattern, false
        // when the segment end is reached.
        boolean FirstBlackPointFound = false; // Indicator of a first black pixel before found a white one
        int CurrentPointColor = 0; // COLOR_WHITE or COLOR_BLACK;
        int LastPointColor = 0; // COLOR_WHITE or COLOR_BLACK;
        int FirstBlack = 0; // position, where the black sequence started
        int SecondBlack = 0; // position, where the second  black sequence started
        int OldBlack = 0; //Local variable to store last value of a left black sequence
        int NumberOfStep = 0; // Number of search step use for a buffer array
        int imagePosition; // position in a pictureMap array
        int imageEndPosition; // position in a pictureMap array
        int[] PatternLineBuffer = colorSizes;

        int CountA, CountB;
        int imageStep;
        int offsetX, offsetY;
        int counterStep;
        int mode;

        Arrays.fill(PatternLineBuffer, 0);

        // Bresenham set-up on flat indices: CountB becomes |dx| and CountA |dy|, offsetY already
        // includes the row stride, and imageStep moves one pixel diagonally.
        counterStep = 0;
        CountB = endPointX - startPointX;
        CountA = endPointY - startPointY;
        offsetX = AdvMath.sign(CountB);
        offsetY = AdvMath.sign(CountA) * width;
        imageStep = offsetX + offsetY;
        CountB = Math.abs(CountB);
        CountA = Math.abs(CountA);
        imagePosition = startPointX + width * startPointY; //position of start point of line
        imageEndPosition = endPointX + width * endPointY;  // position of end point of line

        // A zero-length segment returns false without reading any pixel.
        if (CountB != 0 || CountA != 0)  // if it's not a point
        {
            // Mode 0 is an exact 45-degree line stepping diagonally, mode 1 steps in X with
            // occasional row steps, mode 2 steps in Y with occasional column steps.
            if (CountA == CountB)
            {
                mode = 0;
            }
            else if (CountB > CountA)
            {
                mode = 1;
            }
            else
            {
                mode = 2;
            }

            while (true)
            {
                switch (mode)
                {
                    case 0:   // diagonal line
                        // The end is tested before each step, so the start pixel is never read and
                        // the end pixel is the last one read.
                        if (imagePosition == imageEndPosition)
                        {
                            return false;
                        }
                        imagePosition += imageStep;
                        CurrentPointColor = pictureMap[imagePosition];
                        break;
                    case 1:   // X is the main axis
                        if (imagePosition == imageEndPosition)
                        {
                            return false;
                        }
                        imagePosition += offsetX;
                        // Error accumulator: each X step adds |dy|, and a row step is taken when
                        // it reaches |dx|. Example: dx 10, dy 4 gives row steps on X steps 3, 5, 8
                        // and 10, four in all.
                        counterStep += CountA;
                        if (counterStep >= CountB)
                        {
                            counterStep -= CountB;
                            imagePosition += offsetY;
                        }
                        CurrentPointColor = pictureMap[imagePosition];
                        break;
                    case 2:   // Y is the main axis
                        if (imagePosition == imageEndPosition)
                        {
                            return false;
                        }
                        imagePosition += offsetY;
                        counterStep += CountB;
                        if (counterStep >= CountA)
                        {
                            counterStep -= CountA;
                            imagePosition += offsetX;
                        }
                        CurrentPointColor = pictureMap[imagePosition];
                        break;
                }

                int Temp;
                // The same five-run window as FindFirstPatternReal, tracked by flat positions so
                // it works along any direction.
                if (!FirstBlackPointFound)
                {
                    if (CurrentPointColor == COLOR_BLACK)
                    {
                        LastPointColor = CurrentPointColor;
                        FirstBlack = imagePosition;
                        NumberOfStep = 0;
                        for (Temp = 0; Temp < 5; Temp++) // Zero fill of a data array
                        {
                            PatternLineBuffer[Temp] = 0;
                        }
                        PatternLineBuffer[NumberOfStep]++;
                        FirstBlackPointFound = true;
                    }
                }
                else    // If FirstBlackPointFound = true then filling of a data array buffer
                {
                    if (CurrentPointColor == LastPointColor)
                    {
                        PatternLineBuffer[NumberOfStep]++;
                    }
                    else
                    {
                        NumberOfStep++;
                        if (NumberOfStep < 5)
                        {
                            if (NumberOfStep == 2)
                            {
                                SecondBlack = imagePosition;
                            }
                            else if (NumberOfStep == 4)
                            {
                                OldBlack = imagePosition;
                            }
                            PatternLineBuffer[NumberOfStep]++;
                        }
                        else
                        {
                            if (CurrentPointColor == COLOR_WHITE)
                            {
                                // LastBlack is the first white pixel after the window, the far end
                                // passed on with FirstBlack.
                                int LastBlack = imagePosition; // store position of a last black color
                                if (isPatternSequence(PatternLineBuffer))
                                {
                                    if (CheckPatternAlongLine(FirstBlack, LastBlack, Angle))
                                    {
                                        return true;
                                    }
                                }
                                // Slides the window by two runs as in FindFirstPatternReal, with
                                // the current white pixel opening run 3.
                                CurrentPointColor = COLOR_WHITE;
                                LastPointColor = CurrentPointColor;
                                FirstBlack = SecondBlack;
                                SecondBlack = OldBlack;
                                for (Temp = 2; Temp < 5; Temp++) // shift of 2 elements (2 and 3 array numbers) to position of 0 and 1
                                {
                                    PatternLineBuffer[Temp - 2] = PatternLineBuffer[Temp];
                                }
                                PatternLineBuffer[3] = 1;
                                PatternLineBuffer[4] = 0;
                                NumberOfStep = 3;
                            }
                        }
                    }
                }

                LastPointColor = CurrentPointColor;
            }
        }
        return false;
    }

    /**
     * Takes a segment returned by {@link #MotionAlongLineTakeFull} call, finds the middle of the pattern across it
     * and checks that point as a new pattern center.
     *
     * @param pFirstBlack First found intersection with line segments of a next following code pattern
     * @param pLastBlack  Last found intersection with line segments of a next following code pattern
     * @param Angle       Direction angle of line traverse
     * @return true if a new pattern was found
     */
    protected boolean CheckPatternAlongLine(int pFirstBlack, int pLastBlack, int Angle)
    {
        boolean result = false;
        TPoint StartPoint;
        TPoint EndPoint;
        TPoint MiddlePoint;
        TPoint correctedCenter;
        int MaxLenght;
        int Angle1, Angle2;
        int pFirstBlackX;
        int pFirstBlackY;
        int pLastBlackX;
        int pLastBlackY;
        StartPoint = pointsFactory.getPoint();
        EndPoint = pointsFactory.getPoint();
        MiddlePoint = pointsFactory.getPoint();
        correctedCenter = pointsFactory.getPoint();

        // The two directions perpendicular to the scan line, one on each side of it.
        Angle1 = Angle + 90;
        Angle1 = Geometry.angleToStandardRange(Angle1);
        Angle2 = Angle - 90;
        Angle2 = Geometry.angleToStandardRange(Angle2);

        // A fixed search radius independent of the window size: 200 here, 600 for
        // CheckTemporaryCentre and checkAndSetUpPattern, which divides it back to 200.
        MaxLenght = 200;

        // The window ends arrive as flat indices and are split into X and Y.
        pFirstBlackY = pFirstBlack / width;
        pFirstBlackX = pFirstBlack % width;
        pLastBlackY = pLastBlack / width;
        pLastBlackX = pLastBlack % width;

        // Middle of the window on the scan line, normally inside the centre square of the pattern.
        MiddlePoint.GetMiddlePointOfLength(pFirstBlackX, pFirstBlackY, pLastBlackX, pLastBlackY);

        // From that middle, the first white pixel on each perpendicular side marks the centre
        // square's edges across the scan line; their midpoint becomes the candidate centre.
        StartPoint.FindMainLineCross(MiddlePoint, Angle1, width, height);

        colorSearcher.setUp(MiddlePoint, StartPoint, COLOR_WHITE);
        if (colorSearcher.searchForColor())
        {
            int patternSquareRight = colorSearcher.getImagePosition();
            int patternSquareRightY = patternSquareRight / width;
            int patternSquareRightX = patternSquareRight % width;
            EndPoint.FindMainLineCross(MiddlePoint, Angle2, width, height);
            colorSearcher.setUp(MiddlePoint, EndPoint, COLOR_WHITE);
            if (colorSearcher.searchForColor())
            {
                int patternSquareLeft = colorSearcher.getImagePosition();
                int patternSquareLeftY = patternSquareLeft / width;
                int patternSquareLeftX = patternSquareLeft % width;

                MiddlePoint.GetMiddlePointOfLength(patternSquareRightX, patternSquareRightY, patternSquareLeftX, patternSquareLeftY);

                MaxLenght = MaxLenght * 3;

                if (CheckTemporaryCentre(MiddlePoint, MaxLenght))
                {

                    result = checkAndSetUpPattern(MiddlePoint, MaxLenght);

                }
            }
        }

        // All four pooled points are returned whatever the outcome.
        pointsFactory.freePoint(StartPoint);
        pointsFactory.freePoint(EndPoint);
        pointsFactory.freePoint(MiddlePoint);
        pointsFactory.freePoint(correctedCenter);
        return result;

    }

    /**
     * Proceeds to detecting the rest of the three corner patterns on a code image, starting from the pattern found last.
     *
     * @return true if all three code patterns was found
     */
    public boolean FindRestPatterns()
    {
        // Requires at least one found pattern, since curPatternIndx -1 would index outside
        // patterns.
        TPattern curPattern = patterns[curPatternIndx];

        boolean result = FindNextPatternReal(curPattern);

        // FindNextPatternReal returns true only after at least one new pattern; if two are then
        // known, one more search starts from the last one. Trace: the first call finds both others
        // (index 2) and returns true; finds one (index 1) and the second call decides; finds none
        // and returns false. So true means all three are found.
        if (result && (curPatternIndx < 2))
        {

            curPattern = patterns[curPatternIndx];

            result = FindNextPatternReal(curPattern);
        }

        return result;
    }

    /**
     * Returns count of code corner patterns found on current image.
     */
    protected int foundPatternsCount()
    {
        return curPatternIndx + 1;
    }

    /**
     * Proceeds to detect code corner patterns directly adjacent to sides of a source pattern.
     *
     * @param curPattern code pattern used as a source
     * @return true if additional codecorner pattern was found
     */
    private boolean FindNextPatternReal(TPattern curPattern)
    {
        // Becomes true once any side produces a new pattern.
        boolean result = false;

        for (int DirectionFromSide = 0; DirectionFromSide < 4; DirectionFromSide++)
        {
            // Direction of the search from this side, taken from the pattern's own geometry.
            int AngleForSearch = curPattern.getAverageSideAngle(DirectionFromSide);

            if (IsSideGoodForSearch(curPattern, DirectionFromSide, AngleForSearch))
            {
                int AngleForSearchTemp = Geometry.angleToStandardRange(AngleForSearch);
                // Tries the side angle, then offsets +1, -1, +2, -2, +4 and -4 degrees, stopping
                // at the first success; AngleForSearchTemp keeps the angle that succeeded.
                boolean localSearchResult = StartScanAlongAngle(curPattern, AngleForSearchTemp, DirectionFromSide);

                if (!localSearchResult)
                {
                    AngleForSearchTemp = Geometry.angleToStandardRange(AngleForSearch + 1);
                    localSearchResult = StartScanAlongAngle(curPattern, AngleForSearchTemp, DirectionFromSide);
                    if (!localSearchResult)
                    {
                        AngleForSearchTemp = Geometry.angleToStandardRange(AngleForSearch - 1);
                        localSearchResult = StartScanAlongAngle(curPattern, AngleForSearchTemp, DirectionFromSide);
                        if (!localSearchResult)
                        {
                            AngleForSearchTemp = Geometry.angleToStandardRange(AngleForSearch + 2);
                            localSearchResult = StartScanAlongAngle(curPattern, AngleForSearchTemp, DirectionFromSide);
                            if (!localSearchResult)
                            {
                                AngleForSearchTemp = Geometry.angleToStandardRange(AngleForSearch - 2);
                                localSearchResult = StartScanAlongAngle(curPattern, AngleForSearchTemp, DirectionFromSide);
                                if (!localSearchResult)
                                {
                                    AngleForSearchTemp = Geometry.angleToStandardRange(AngleForSearch + 4);
                                    localSearchResult = StartScanAlongAngle(curPattern, AngleForSearchTemp, DirectionFromSide);
                                    if (!localSearchResult)
                                    {
                                        AngleForSearchTemp = Geometry.angleToStandardRange(AngleForSearch - 4);
                                        localSearchResult = StartScanAlongAngle(curPattern, AngleForSearchTemp, DirectionFromSide);
                                    }
                                }
                            }
                        }
                    }
                }
                if (localSearchResult)
                {
                    result = true;
                    // checkAndSetUpPattern has just advanced curPatternIndx, so that slot holds
                    // the new pattern.
                    TPattern pFoundedPattern = patterns[curPatternIndx];
                    // The found pattern's facing side is the one whose perpendicular is opposite
                    // the search angle within 30 degrees; both patterns are linked through these
                    // two sides.
                    int otherPatternLinkedSide = pFoundedPattern.getSideWithPerpendicularDirectionOppositeTo(AngleForSearchTemp, 30);
                    curPattern.setLinkWith(pFoundedPattern, DirectionFromSide, otherPatternLinkedSide);
                    // With all three found the remaining sides are not searched.
                    if (curPatternIndx == 2)
                    {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks if code pattern side is suitable to perform looking for following corner detection operation
     *
     * @param pPattern        Pattern for which a side is checked
     * @param NumSide         Number of checked side
     * @param AngleForSearch  Averaged side angle value calculated by {@link #FindNextPatternReal}
     * @return True if pattern side is good to perform detection operation
     */
    private boolean IsSideGoodForSearch(TPattern pPattern, int NumSide, int AngleForSearch)
    {
        boolean result = false;

        // Sides already linked to another pattern are never searched again.
        if (pPattern.isUnlinkedSide(NumSide))
        {
            TPoint FinishPoint = pointsFactory.getPoint();
            TPoint patternCenter = pPattern.center;
            int BinaryModuleSizeTemporal;
            int MinSizeForScaningLine, RealSizeOfScaningLine;

            // FinishPoint ends a ray from the centre at the search angle, limited by the image
            // size.
            FinishPoint.FindMainLineCross(patternCenter, AngleForSearch, width, height);

            BinaryModuleSizeTemporal = AdvMath.round(pPattern.GetPatternBinaryModuleSizeTemp(NumSide));
            // The room along that ray must be at least 16 module sizes. Example: a module size of
            // 4 requires 64 pixels.
            MinSizeForScaningLine = BinaryModuleSizeTemporal * 16;

            RealSizeOfScaningLine = AdvMath.round(patternCenter.getDistatanceTo(FinishPoint));

            if (RealSizeOfScaningLine >= MinSizeForScaningLine)
            {
                result = true;
            }

            pointsFactory.freePoint(FinishPoint);
        }

        return result;
    }

    /**
     * Wraps up operation of code pattern detection on a line segment starting from a code pattern side.
     *
     * @param pPattern        code pattern used as a source of detection operation
     * @param AngleForSearch  direction angle of searched corner pattern of a code image
     * @param SideNumber      number of a side of source pattern corresponding to the found corner pattern
     * @return true if additional codecorner pattern was found
     */
    private boolean StartScanAlongAngle(TPattern pPattern, int AngleForSearch, int SideNumber)
    {
        TPoint searchStart = pointsFactory.getPoint();
        TPoint endPoint = pointsFactory.getPoint();
        int BinaryModuleSizeTemporal = AdvMath.round(pPattern.GetPatternBinaryModuleSizeTemp(SideNumber));
        boolean Result;

        // The scan starts 8 module sizes from the source centre (24 pixels for a module size of 3)
        // and runs to the end point FindMainLineCross gives from there at the same angle.
        searchStart.setTo(pPattern.center); // Initializing line search coordinates
        searchStart.shiftPointTo(AngleForSearch, BinaryModuleSizeTemporal * 8);
        endPoint.FindMainLineCross(searchStart, AngleForSearch, width, height);

        Result = MotionAlongLineTakeFull(searchStart.Coordinate_X, searchStart.Coordinate_Y, endPoint.Coordinate_X, endPoint.Coordinate_Y, AngleForSearch);
        pointsFactory.freePoint(searchStart);
        pointsFactory.freePoint(endPoint);
        return Result;
    }

    /**
     * Determines absolute code corner pattern position within a code image. Original placement could have any position depending on actual picture orientation user have taken,
     * and must be forced to have certain placement additionally known by a decoding algorithm.
     */
    protected void determinatePatternsOrientation()
    {
        for (int i = 0; i < patterns.length; i++)
        {
            TPattern curPattern = patterns[i];
            // The pattern linked to both others becomes main; if none has two links, main, right
            // and down keep their previous values.
            if (curPattern.linksCount == 2)
            {
                // the pattern linked with both others is the main one
                curPattern.setRightADownPatterns();
                main = curPattern;
                right = curPattern.right;
                down = curPattern.down;
            }
        }
    }

    /**
     * Checks whether 5 color run lengths correspond to a cut through a code pattern.
     *
     * @param size0 Length of 1st run
     * @param size1 Length of 2nd run
     * @param size2 Length of 3rd run
     * @param size3 Length of 4th run
     * @param size4 Length of 5th run
     * @return true if color pattern defined by passed values corresponds to a code pattern
     */
    protected static boolean isPatternSequence(int size0, int size1, int size2, int size3, int size4)
    {
        boolean result = false;
        int Sum = size0 + size1 + size2 + size3 + size4;
        // The mean run length must be at least 1.5 pixels, so any sum below 11 fails.
        if (Sum / 7f < 1.5f)
        {
            return result;
        }
        // The centre run must lie between a quarter of the sum and the sum divided by 1.3.
        if (size2 < Sum / 4f)
        {
            return result;
        }
        if (size2 > Sum / 1.3f)
        {
            return result;
        }
        float MaxData;
        float MinData;
        // Outer black runs, then the two white runs, may differ by at most a factor of 2; this is
        // float division, so a zero run against a non-zero one gives infinity and fails. Example:
        // [3,3,9,3,3], sum 21: mean 3, 9 lies between 5.25 and 16.15, both ratios are 1, so it
        // passes; [4,4,4,4,4] fails since 4 < 20 / 4.
        if (size0 > size4)
        {
            MaxData = size0;
            MinData = size4;
        }
        else
        {
            MaxData = size4;
            MinData = size0;
        }

        if (MaxData / MinData > 2.0f)
        {
            return result;
        }

        if (size1 > size3)
        {
            MaxData = size1;
            MinData = size3;
        }
        else
        {
            MaxData = size3;
            MinData = size1;
        }

        if (MaxData / MinData > 2.0f)
        {
            return result;
        }
        return true;
    }

    protected static boolean isPatternSequence(int LineBuffer[])
    {
        return isPatternSequence(LineBuffer[0], LineBuffer[1], LineBuffer[2], LineBuffer[3], LineBuffer[4]);
    }

    @Override
    public int[] getIntBuffer()
    {
        return intBuffer;
    }

    @Override
    public float[] getFloatBuffer()
    {
        return floatBuffer;
    }

    @Override
    public Object[] getObjectBuffer()
    {
        return objectBuffer;
    }

    /**
     * Initializes the Scanner.
     */
    @Override
    public void init() {
        // The helper set-up runs first; the 100-entry buffers bound how many points
        // CorrectRightDownPoint can collect per side.
        pattern_searcher_init();
        distancesBuffer = new int[100];
        pointsBuffer = new TPoint[100];
        for (int i = 0; i < pointsBuffer.length; i++) {
            pointsBuffer[i] = new TPoint();
        }
        lineBuffer = new PreciseLine();
        RightDownPoint_CornerP4 = new TPoint();
    }

    /**
     * Method conducts calculation of geometrical data such as angles between corner patterns, module sizes and code version.
     */
    protected void CalculateGeometricData() throws ScanOperationFailedException
    {
        TPattern pCurrentPatternMain, pCurrentPatternRight, pCurrentPatternDown;

        // Requires determinatePatternsOrientation to have set main, right and down.
        pCurrentPatternMain = main;
        pCurrentPatternRight = right;
        pCurrentPatternDown = down;

        TPoint Centre1 = pCurrentPatternMain.center;
        TPoint Centre2 = pCurrentPatternRight.center;
        AnglePat1ToPat2 = Centre1.GetAngleBetweenTwoPoint(Centre2);

        TPoint Centre3 = pCurrentPatternDown.center;
        AnglePat1ToPat3 = Centre1.GetAngleBetweenTwoPoint(Centre3);

        // Middle points of the right pattern's external sides 1 and 3 give the direction from the
        // right pattern toward the fourth corner; the down pattern uses its sides 0 and 2.
        TPoint MiddlePoint = pCurrentPatternRight.getExternalSideMiddlePoint(1);
        TPoint MiddlePoint_Opposite = pCurrentPatternRight.getExternalSideMiddlePoint(3);

        AnglePat2ToPat4 = MiddlePoint.GetAngleBetweenTwoPoint(MiddlePoint_Opposite);

        MiddlePoint = pCurrentPatternDown.getExternalSideMiddlePoint(0);
        MiddlePoint_Opposite = pCurrentPatternDown.getExternalSideMiddlePoint(2);

        AnglePat3ToPat4 = MiddlePoint.GetAngleBetweenTwoPoint(MiddlePoint_Opposite);

        // Module sizes are paired as the version formula uses them: main side 0 with right side 0
        // for the main to right distance, main side 1 with down side 1 for the main to down
        // distance.
        float ModuleSizePat1_ToPat2_float = pCurrentPatternMain.GetPatternBinaryModuleSizeTemp(0);
        ModuleSizePat1_ToPat2 = AdvMath.round(ModuleSizePat1_ToPat2_float);
        float ModuleSizePat1_ToPat3_float = pCurrentPatternMain.GetPatternBinaryModuleSizeTemp(1);
        ModuleSizePat1_ToPat3 = AdvMath.round(ModuleSizePat1_ToPat3_float);

        float ModuleSizePat2_ToPat1_float = pCurrentPatternRight.GetPatternBinaryModuleSizeTemp(0);
        float ModuleSizePat3_ToPat1_float = pCurrentPatternDown.GetPatternBinaryModuleSizeTemp(1);

        ModuleSizePat2_ToPat1_divided = AdvMath.round(ModuleSizePat2_ToPat1_float / 2);
        ModuleSizePat3_ToPat1_divided = AdvMath.round(ModuleSizePat3_ToPat1_float / 2);
        ModuleSizePat2_ToPat1 = AdvMath.round(ModuleSizePat2_ToPat1_float);
        ModuleSizePat3_ToPat1 = AdvMath.round(ModuleSizePat3_ToPat1_float);

        ModuleSizePat2_ToPat4 = AdvMath.round(pCurrentPatternRight.GetPatternBinaryModuleSizeTemp(1));
        ModuleSizePat3_ToPat4 = AdvMath.round(pCurrentPatternDown.GetPatternBinaryModuleSizeTemp(0));

        float SizeLine_P1P2 = Centre1.getDistatanceTo(Centre2);
        float SizeLine_P1P3 = Centre1.getDistatanceTo(Centre3);

        // A version v code is 4v + 17 modules wide and finder centres sit 3.5 modules in from the
        // edges, so centres are 4v + 10 modules apart; each axis gives (modules - 10) / 4 and the
        // two are averaged. Example: 210 pixels with module sizes 5 and 5 is 42 modules, 8 per
        // axis, version 8.
        VersionTemp = AdvMath.round((((SizeLine_P1P2 / ((ModuleSizePat1_ToPat2_float + ModuleSizePat2_ToPat1_float) / 2) - 10) / 4) + ((SizeLine_P1P3 / ((ModuleSizePat1_ToPat3_float + ModuleSizePat3_ToPat1_float) / 2) - 10) / 4)) / 2);
        // Out-of-range versions throw before MODULES_PER_SIDE is indexed.
        if (VersionTemp < 1 || VersionTemp > 40)
        {
            throw new ScanOperationFailedException("Can't determinate code version while calculating code geometry data.");
        }
        DataMatrixSize = MODULES_PER_SIDE[VersionTemp-1];
    }

    /**
     * Search method used to calculate intersection point (corner #4) of 2 previously detected corners of a current QR-Code and returns correct or incorrect status.
     *
     * @return True if found intersection point is good for interpolation and returns false otherwise.
     */
    protected boolean FindRightDownPoint()
    {
        boolean result = true;

        PointsSession s = pointsFactory.getSession();

        TPoint StartPointPatternRight_New = s.getPoint();
        TPoint EndPointPatternRight = s.getPoint();
        TPoint StartPointPatternDown_New = s.getPoint();
        TPoint EndPointPatternDown = s.getPoint();

        boolean NotFound = true;
        int NumberTry = 10;
        int CurrentAngle;
        boolean AngleGrow = false;
        int LastAngle = 0;

        int JumpAngle;
        int JumpSize;
        int MaxSizeLine;
        int MaxSizeLine2;
        int CounterBlack;
        int CounterWhite;
        int PercentBlack;

        TPoint Point1Temp = s.getPoint();

        boolean SearchEmptyLine = true;
        int ResultAngleP2P4 = -1;
        int ResultAngleP3P4 = -1;
        boolean ChangesWAS = false;

        int StartPointPatternRight_AngleP2P4;
        int StartPointPatternDown_AngleP3P4;

        // First estimate: lines from right corner 3 along AnglePat2ToPat4 and from down corner 3
        // along AnglePat3ToPat4 cross at Point1Temp, whose distance to each start sets the probe
        // line lengths below.
        TPoint pStartPointPatternRight = right.corners[3][2];
        EndPointPatternRight.FindMainLineCross(pStartPointPatternRight, AnglePat2ToPat4, width, height);

        TPoint pStartPointPatternDown = down.corners[3][2];
        EndPointPatternDown.FindMainLineCross(pStartPointPatternDown, AnglePat3ToPat4, width, height);

        Point1Temp.GetLineFactors(pStartPointPatternRight, EndPointPatternRight, pStartPointPatternDown,
                EndPointPatternDown);

        MaxSizeLine = AdvMath.round(pStartPointPatternRight.getDistatanceTo(Point1Temp));
        MaxSizeLine2 = AdvMath.round(pStartPointPatternDown.getDistatanceTo(Point1Temp));

        // Check for right corner rotation
        pStartPointPatternRight = right.corners[2][2];
        TPoint pStartPointPatternRight2 = right.corners[3][2];
        // Probing starts along the right pattern's side from corner 2 to corner 3.
        StartPointPatternRight_AngleP2P4 = pStartPointPatternRight.GetAngleBetweenTwoPoint(pStartPointPatternRight2);

        CurrentAngle = StartPointPatternRight_AngleP2P4;
        // The probe origin steps off corner 3 by half a module along the diagonal from corner 1 to
        // corner 3; a step of 1 becomes 2 and a step of 0 becomes 1.
        JumpSize = AdvMath.round(ModuleSizePat2_ToPat1_divided);
        if (JumpSize < 2)
        {
            JumpSize++;
        }

        pStartPointPatternRight = right.corners[1][2];
        pStartPointPatternRight2 = right.corners[3][2];
        JumpAngle = pStartPointPatternRight.GetAngleBetweenTwoPoint(pStartPointPatternRight2);
        StartPointPatternRight_New.setTo(pStartPointPatternRight2);
        StartPointPatternRight_New.shiftPointTo(JumpAngle, JumpSize);

        // Without a start inside the image no probe can be made.
        if (!StartPointPatternRight_New.isInside(width, height))
        {
            pointsFactory.freeSession(s);
            return false;
        }

        // NotFound is never cleared; the loop ends only through break, at the latest after 10
        // probes.
        while (NotFound)
        {
            EndPointPatternRight.setTo(StartPointPatternRight_New);
            EndPointPatternRight.shiftPointTo(CurrentAngle, MaxSizeLine);

            // A probe leaving the image fails the estimate, but the down side is still probed.
            if (!EndPointPatternRight.isInside(width, height))
            {
                result = false;
                break;
            }

            bwCounter.setUp(StartPointPatternRight_New, EndPointPatternRight, MaxSizeLine);

            bwCounter.countColors();
            CounterBlack = bwCounter.getColorCount(COLOR_BLACK);
            CounterWhite = bwCounter.getColorCount(COLOR_WHITE);

            PercentBlack = AdvMath.round(AdvMath.percentsCount(CounterBlack + CounterWhite, CounterBlack));
            // The first probe sets the direction: 3% black or more means the line cuts into the
            // code, so the angle turns downward until the line is almost empty; less means it
            // turns upward until black appears. Example: 10% first, then a probe at 2% gives its
            // angle as the result.
            if (NumberTry == 10)
            {
                if (PercentBlack >= 3)
                {
                    SearchEmptyLine = true;
                    AngleGrow = false;
                    ChangesWAS = true;
                }
                else
                {
                    SearchEmptyLine = false;
                    AngleGrow = true;
                    ChangesWAS = true;
                }
            }
            else
            {
                if (!SearchEmptyLine)  // Looking for black
                {
                    if (PercentBlack >= 3)
                    {
                        // When looking for black, the angle before the one that hit black is the
                        // last clear one.
                        ResultAngleP2P4 = LastAngle;
                        break;
                    }
                }
                else  // Looking for white
                {
                    if (PercentBlack <= 3)
                    {
                        if (ChangesWAS)
                        {
                            ResultAngleP2P4 = CurrentAngle;
                        }
                        break;
                    }
                }
            }
            LastAngle = CurrentAngle;

            if (AngleGrow)
            {
                CurrentAngle++;
            }
            else
            {
                CurrentAngle--;
            }
            CurrentAngle = Geometry.angleToStandardRange(CurrentAngle);

            NumberTry--;
            // After 10 probes without the change, the next angle in the turning direction is used.
            if (NumberTry == 0)
            {
                if (NotFound)
                {
                    ResultAngleP2P4 = CurrentAngle;
                    break;
                }
            }
        } //end while

        // Check for down corner rotation
        pStartPointPatternDown = down.corners[0][2];
        TPoint pStartPointPatternDown2 = down.corners[3][2];
        // The down pattern mirrors this, probing along its side from corner 0 to corner 3.
        StartPointPatternDown_AngleP3P4 = pStartPointPatternDown.GetAngleBetweenTwoPoint(pStartPointPatternDown2);

        CurrentAngle = StartPointPatternDown_AngleP3P4;

        JumpSize = AdvMath.round(ModuleSizePat3_ToPat1_divided);
        // Here only a step of 1 is raised, to 2.
        if (JumpSize == 1)
        {
            JumpSize++;
        }

        pStartPointPatternDown = down.corners[1][2];
        pStartPointPatternDown2 = down.corners[3][2];
        JumpAngle = pStartPointPatternDown.GetAngleBetweenTwoPoint(pStartPointPatternDown2);
        StartPointPatternDown_New.setTo(pStartPointPatternDown2);
        StartPointPatternDown_New.shiftPointTo(JumpAngle, JumpSize);

        NumberTry = 10;
        while (NotFound)
        {
            EndPointPatternDown.setTo(StartPointPatternDown_New);
            EndPointPatternDown.shiftPointTo(CurrentAngle, MaxSizeLine2);

            if (!EndPointPatternDown.isInside(width, height))
            {
                result = false;
                break;
            }

            bwCounter.setUp(StartPointPatternDown_New, EndPointPatternDown, MaxSizeLine);

            bwCounter.countColors();
            CounterBlack = bwCounter.getColorCount(COLOR_BLACK);
            CounterWhite = bwCounter.getColorCount(COLOR_WHITE);

            PercentBlack = AdvMath.round(AdvMath.percentsCount(CounterBlack + CounterWhite, CounterBlack));
            // Mirrored choice: an almost empty first line (3% black or less) turns the angle
            // downward looking for black; otherwise it turns upward looking for an empty line.
            if (NumberTry == 10)
            {
                if (PercentBlack <= 3)
                {
                    SearchEmptyLine = false;
                    AngleGrow = false;
                    ChangesWAS = true;
                }
                else
                {
                    SearchEmptyLine = true;
                    AngleGrow = true;
                    ChangesWAS = true;
                }
            }
            else
            {
                if (!SearchEmptyLine)  // Looking for black
                {
                    if (PercentBlack >= 3)
                    {
                        ResultAngleP3P4 = LastAngle;
                        break;
                    }
                }
                else  // Looking for white
                {
                    if (PercentBlack <= 3)
                    {
                        if (ChangesWAS)
                        {
                            ResultAngleP3P4 = CurrentAngle;
                        }
                        break;
                    }
                }
            }
            LastAngle = CurrentAngle;

            if (AngleGrow)
            {
                CurrentAngle++;
            } else
            {
                CurrentAngle--;
            }
            CurrentAngle = Geometry.angleToStandardRange(CurrentAngle);

            NumberTry--;

            if (NumberTry == 0)
            {
                if (NotFound)
                {
                    ResultAngleP3P4 = CurrentAngle;
                    break;
                }
            }
        } //end while

        // TO Calculate line for RightDownPoint_CornerP4
        if (result)
        {
            // Fourth corner estimate: the crossing of the lines from both stepped-off start points
            // at the chosen angles; a crossing outside the image fails.
            EndPointPatternRight.FindMainLineCross(StartPointPatternRight_New, ResultAngleP2P4, width, height);
            EndPointPatternDown.FindMainLineCross(StartPointPatternDown_New, ResultAngleP3P4, width, height);
            RightDownPoint_CornerP4.GetLineFactors(StartPointPatternRight_New, EndPointPatternRight, StartPointPatternDown_New, EndPointPatternDown);
            if (!RightDownPoint_CornerP4.isInside(width, height))
            {
                result = false;
            }
        }

        // The correction always runs and receives this result; the method returns true if either
        // step succeeded.
        result |= CorrectRightDownPoint(result);
        pointsFactory.freeSession(s);
        return result;
    }

    /**
     * Finds horizontal or vertical corner pattern border angle value.
     *
     * @param pattern detected code pattern to find corner border angle for.
     * @param SideNumber - Number of side for determination a border angle
     * @return Angle of horizontal or vertical corner pattern border in range [0, 360)
     */
    protected int getPatternBorderAngle(TPattern pattern, int SideNumber)
            throws IncorrectPatternException
    {
        TPoint Point_RU1, Point_RD1, Point_RU2, Point_RD2;

        switch (SideNumber)
        {
            // Side 2 uses corners 3 and 2, side 3 uses corners 3 and 0; the outer points [2] are
            // projected on the fitted line and the inner points [1] bound the fan of rays.
            case 2:
                Point_RD1 = pattern.corners[3][2];
                Point_RU1 = pattern.corners[2][2];

                Point_RD2 = pattern.corners[3][1];
                Point_RU2 = pattern.corners[2][1];
                break;

            case 3:
                Point_RD1 = pattern.corners[3][2];
                Point_RU1 = pattern.corners[0][2];

                Point_RD2 = pattern.corners[3][1];
                Point_RU2 = pattern.corners[0][1];
                break;

            default:
                throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Calculation of border angle for side " + SideNumber + " are not supported yet.");
        }

        PointsSession s = pointsFactory.getSession();

        TPoint TempResultPoint = s.getPoint();

        int length = AdvMath.round(Point_RD1.getDistatanceTo(Point_RU1));
        int TempAngle;
        // Rays reach twice the side length so they cross the whole pattern.
        int MaxSize = length << 1;

        TPoint pCentre = pattern.center;

        TempAngle = pCentre.GetAngleBetweenTwoPoint(Point_RU2);
        int Angle2 = pCentre.GetAngleBetweenTwoPoint(Point_RD2);
        int JumpAngle;

        // JumpAngle is a sixth of the signed angular span between the two inner points, taken the
        // short way round. Example: 350 and 20 give (20 + 360 - 350) / 6 = 5, so rays go at 355,
        // 0, 5, 10 and 15.
        if ((Angle2 - TempAngle) > 180)
        {
            JumpAngle = AdvMath.round((360 - Angle2 + TempAngle) * -1 / 6.f);
        }
        else if ((Angle2 - TempAngle) < -180)
        {
            JumpAngle = AdvMath.round((Angle2 + 360 - TempAngle) / 6.f);
        }
        else
        {
            JumpAngle = AdvMath.round((Angle2 - TempAngle) / 6.f);
        }

        TempAngle = TempAngle + JumpAngle;

        int Step;
        // Five rays at one to five sixths of the span; each must show three switches ending on
        // white, and the midpoint of the second switch and the end gives one sample point near the
        // side's border.
        for (Step = 0; Step < 5; Step++)
        {
            TempAngle = Geometry.angleToStandardRange(TempAngle);
            TempResultPoint.setTo(pCentre);
            TempResultPoint.shiftPointTo(TempAngle, MaxSize);
            colorSwitchesSearcher.setUp(pCentre, TempResultPoint, 3, COLOR_WHITE);

            // A failed ray means the corners do not describe a pattern on the image; the session
            // is freed before throwing.
            if (!colorSwitchesSearcher.searchSwitches())
            {
                pointsFactory.freeSession(s);
                throw new IncorrectPatternException("Could not determinate pattern border angle, pattern object does not describes correct pattern on image.");
            }

            pointsBuffer[Step].GetMiddlePointOfLength(
                    colorSwitchesSearcher.colorSwitchesPositions[1],
                    colorSwitchesSearcher.getImagePosition(),
                    width);

            // All five points get the same weight in the fit.
            distancesBuffer[Step] = MaxSize;

            TempAngle += JumpAngle;
        }

        // build of line from set of 5 points
        lineBuffer.build(pointsBuffer, distancesBuffer, Step);

        // The fitted line is a·x + b·y + c = 0, as the solving below shows.
        float a = lineBuffer.a;
        float b = lineBuffer.b;
        float c = lineBuffer.c;
        TPoint Ltemp = s.getPoint();
        TPoint Rtemp = s.getPoint();

        // With a near zero the line is close to horizontal, so Y is solved from the corners' X;
        // otherwise X is solved from their Y, avoiding division by a tiny a.
        if (Math.abs(a) < 0.0005f)    // a, b, c
        {
            Ltemp.Coordinate_X = Point_RU1.Coordinate_X;
            Rtemp.Coordinate_X = Point_RD1.Coordinate_X;

            Ltemp.Coordinate_Y = AdvMath.round(((-c) - (Point_RU1.Coordinate_X * a)) / (b));
            Rtemp.Coordinate_Y = AdvMath.round(((-c) - (Point_RD1.Coordinate_X * a)) / (b));
        }
        else
        {
            Ltemp.Coordinate_Y = Point_RU1.Coordinate_Y;
            Rtemp.Coordinate_Y = Point_RD1.Coordinate_Y;

            Ltemp.Coordinate_X = AdvMath.round(((-c) - (Point_RU1.Coordinate_Y * b)) / (a));
            Rtemp.Coordinate_X = AdvMath.round(((-c) - (Point_RD1.Coordinate_Y * b)) / (a));
        }

        // The result is the direction between the two outer corners projected onto the fitted
        // line.
        int result = Ltemp.GetAngleBetweenTwoPoint(Rtemp);

        pointsFactory.freeSession(s);

        return result;
    }

    /**
     * Performs correction for an intersection point (corner #4) of 2 previously detected corners of a current QR-Code by measuring black-white areas around and preparing line for interpolation it.
     *
     * @param PreviousResult if previous search algorithms was successful
     * @return returns true if found intersection point is good for interpolation and returns false otherwise.
     */
    protected boolean CorrectRightDownPoint(boolean PreviousResult)
    {
        int Angle1, Angle2;
        try
        {
            // Both border angles must be measurable; otherwise the corner is not refined and false
            // is returned.
            Angle1 = getPatternBorderAngle(right, 2);
            Angle2 = getPatternBorderAngle(down, 3);
        }
        catch (IncorrectPatternException e)
        {
            return false;
        }

        PointsSession s = pointsFactory.getSession();

        int ColorBlack = COLOR_BLACK;
        int ColorWhite = COLOR_WHITE;

        TPoint[] BetterPoints = pointsBuffer;
        // FLAG stays true; both walks end only through break or return.
        boolean FLAG = true;

        TPoint TempPoint = s.getPoint();
        TPoint TempEndPoint = s.getPoint();
        TPoint TempResultPoint = s.getPoint();
        TPoint EndPoint = s.getPoint();
        TPoint StartPoint1 = s.getPoint();
        TPoint StartPoint2 = s.getPoint();
        TPoint First1 = s.getPoint();
        TPoint First2 = s.getPoint();
        TPoint PointOnDistance1 = s.getPoint();
        TPoint PointOnDistance2 = s.getPoint();
        TPoint CurrentPoint = s.getPoint();
        int Step = 0;  // for Array
        TPoint MiddlePoint = s.getPoint();
        // ======== right pattern side =======================
        TPoint RD = right.corners[3][2];
        First1.setTo(RD);
        TPoint LD = right.corners[0][2];
        // JumpSize1 is a fourteenth of the right pattern's side from corner 3 to corner 0; the
        // walk starts one jump along that side, then one jump along the border angle. Example:
        // side 70 gives jump 5, MinJumpSize 3 and MaxJumpSize 8.
        int Distance = AdvMath.round(RD.getDistatanceTo(LD));
        int JumpSize1 = AdvMath.round(Distance / 14.f);
        int AngleForSide1 = RD.GetAngleBetweenTwoPoint(LD);
        TempPoint.setTo(RD);
        TempPoint.shiftPointTo(AngleForSide1, JumpSize1);
        AngleForSide1 = Angle1;
        StartPoint1.setTo(TempPoint);
        StartPoint1.shiftPointTo(AngleForSide1, JumpSize1);
        int MinJumpSize = AdvMath.round(JumpSize1 * 0.6f);
        if (MinJumpSize < 1)
        {
            MinJumpSize = 1;
        }

        int MaxJumpSize = AdvMath.round(JumpSize1 * 1.6f);

        // ========= down pattern side ========================================
        RD = down.corners[3][2];
        First2.setTo(RD);
        LD = down.corners[2][2];
        Distance = AdvMath.round(RD.getDistatanceTo(LD));
        int JumpSize2 = AdvMath.round(Distance / 14.f);
        int AngleForSide2 = RD.GetAngleBetweenTwoPoint(LD);
        TempPoint.setTo(RD);
        TempPoint.shiftPointTo(AngleForSide2, JumpSize2);
        AngleForSide2 = Angle2;
        StartPoint2.setTo(TempPoint);
        StartPoint2.shiftPointTo(AngleForSide2, JumpSize2);

        // The first EndPoint is the crossing of the two border lines, one from each start point.
        PointOnDistance1.FindMainLineCross(StartPoint1, AngleForSide1, width, height);
        PointOnDistance2.FindMainLineCross(StartPoint2, AngleForSide2, width, height);
        try
        {
            EndPoint.GetLineFactors(StartPoint2, PointOnDistance2, StartPoint1, PointOnDistance1);
        }
        catch (GeometricException e)
        {
            if (debugMode)
            {
                System.out.println(e.getMessage());
            }
            pointsFactory.freeSession(s);
            return false;
        }

        TempPoint.setTo(StartPoint1);
        // The outer corner is the first fitted point, weighted by the side length.
        BetterPoints[Step].setTo(First1);
        distancesBuffer[Step] = Distance;

        Step++;

        while (FLAG)
        {
            // Stops before pointsBuffer and distancesBuffer, sized 100, would overflow.
            if (Step > 99)
            {
                pointsFactory.freeSession(s);
                return false;
            }

            //      %%%%%%%%%%%%%%%%%%%%%%%%%%%   look for black %%%%%%%%%%%%%%%%%
            int ColorForSearch = ColorBlack;

            // Each turn finds the next black and then the next white pixel toward EndPoint, i.e.
            // one black run along the border.
            colorSearcher.setUp(TempPoint, EndPoint, ColorForSearch);
            if (!colorSearcher.searchForColor())
            {
                break;
            }
            TempResultPoint.setToPosition(colorSearcher.getImagePosition(), width);
            CurrentPoint.setTo(TempResultPoint);
            TempPoint.setTo(TempResultPoint);
            // %%%%%%%%%%%%%%%%%%%%%%%%%%%   look for white  %%%%%%%%%%%%%%%%%
            ColorForSearch = ColorWhite;
            colorSearcher.setUp(TempPoint, EndPoint, ColorForSearch);
            if (!colorSearcher.searchForColor())
            {
                break;
            }
            TempResultPoint.setToPosition(colorSearcher.getImagePosition(), width);
            TempPoint.setTo(TempResultPoint);
            // Reaching EndPoint ends the walk.
            if ((TempPoint.Coordinate_X == EndPoint.Coordinate_X) && (TempPoint.Coordinate_Y == EndPoint.Coordinate_Y))
            {
                break;
            }
            // Runs shorter than a jump, by Manhattan length, are skipped without adding a point.
            if (Math.abs(TempResultPoint.Coordinate_X - CurrentPoint.Coordinate_X) + Math.abs(TempResultPoint.Coordinate_Y - CurrentPoint.Coordinate_Y) < JumpSize1)
            {
                continue;
            }

            // From the run middle, the first white pixel along the down side's border angle gives
            // a point on the code edge and its distance from the walk.
            MiddlePoint.GetMiddlePointOfLength(CurrentPoint, TempResultPoint);

            TempEndPoint.setTo(MiddlePoint);
            TempEndPoint.shiftPointTo(AngleForSide2, Distance);

            colorSearcher.setUp(MiddlePoint, TempEndPoint, ColorForSearch);

            // No white along that probe rejects the correction.
            if (!colorSearcher.searchForColor())
            {
                pointsFactory.freeSession(s);
                return false;
            }

            TempResultPoint.setToPosition(colorSearcher.getImagePosition(), width);

            int TempDistance = AdvMath.round(MiddlePoint.getDistatanceTo(TempResultPoint));

            BetterPoints[Step].setTo(TempResultPoint);
            distancesBuffer[Step] = TempDistance;

            try
            {

                // The walk is kept about one jump inside the edge: too close moves it back by
                // JumpSize1 - distance + 1, too far moves it outward by distance - JumpSize1.
                if (TempDistance <= MinJumpSize)
                {
                    int TempAngle = AngleForSide2 + 180;
                    TempAngle = Geometry.angleToStandardRange(TempAngle);
                    TempResultPoint.setTo(TempPoint);
                    TempResultPoint.shiftPointTo(TempAngle, JumpSize1 - TempDistance + 1);
                    TempPoint.setTo(TempResultPoint);
                }
                else if (TempDistance >= MaxJumpSize)
                {
                    int TempAngle = AngleForSide2;

                    TempAngle = Geometry.angleToStandardRange(TempAngle);
                    TempResultPoint.setTo(TempPoint);
                    TempResultPoint.shiftPointTo(TempAngle, TempDistance - JumpSize1);
                    TempPoint.setTo(TempResultPoint);
                }

                // EndPoint is re-aimed from the corrected walk point, so later runs are sought
                // toward the updated crossing.
                PointOnDistance1.FindMainLineCross(TempPoint,
                        AngleForSide1,
                        width,
                        height);

                EndPoint.GetLineFactors(StartPoint2, PointOnDistance2, TempPoint, PointOnDistance1);
                Step++;
            }
            catch (GeometricException e)
            {
                System.out.println(e.getMessage());
                pointsFactory.freeSession(s);
                return false;
            }
        }

        PointOnDistance1.setTo(EndPoint);

        // At least three points are needed to fit the right side's line.
        if (Step > 2)
        {
            lineBuffer.build(BetterPoints, distancesBuffer, Step);

            float a1 = lineBuffer.a;
            float b1 = lineBuffer.b;
            float c1 = lineBuffer.c;

            //=================================   look around for new POINTS for DOWN =======================
            Step = 0;
            // The down side is walked the same way toward the EndPoint left by the right walk,
            // with JumpSize2 and the roles of the two border angles swapped.
            TempPoint.setTo(StartPoint2);
            BetterPoints[Step].setTo(First2);
            distancesBuffer[Step] = Distance;
            Step++;
            MinJumpSize = AdvMath.round(JumpSize2 * 0.6f);
            if (MinJumpSize < 1)
            {
                MinJumpSize = 1;
            }

            MaxJumpSize = AdvMath.round(JumpSize2 * 1.6f);

            while (FLAG)
            {
                if (Step > 99)
                {
                    pointsFactory.freeSession(s);
                    return false;
                }

                //		%%%%%%%%%%%%%%%%%%%%%%%%%%%   look for black %%%%%%%%%%%%%%%%%
                int ColorForSearch = ColorBlack;

                colorSearcher.setUp(TempPoint, EndPoint, ColorForSearch);

                if (!colorSearcher.searchForColor())
                {
                    break;
                }
                TempResultPoint.setToPosition(colorSearcher.getImagePosition(), width);

                // On this side EndPoint is also checked right after the black search.
                if ((TempPoint.Coordinate_X == EndPoint.Coordinate_X) && (TempPoint.Coordinate_Y == EndPoint.Coordinate_Y))
                {
                    break;
                }
                CurrentPoint.setTo(TempResultPoint);
                TempPoint.setTo(TempResultPoint);

                ColorForSearch = ColorWhite;
                colorSearcher.setUp(TempPoint, EndPoint, ColorForSearch);
                if (!colorSearcher.searchForColor())
                {
                    break;
                }
                TempResultPoint.setToPosition(colorSearcher.getImagePosition(), width);
                TempPoint.setTo(TempResultPoint);

                if ((TempPoint.Coordinate_X == EndPoint.Coordinate_X) && (TempPoint.Coordinate_Y == EndPoint.Coordinate_Y))
                {
                    break;
                }
                if (Math.abs(TempResultPoint.Coordinate_X - CurrentPoint.Coordinate_X) + Math.abs(TempResultPoint.Coordinate_Y - CurrentPoint.Coordinate_Y) < JumpSize2)
                {
                    continue;
                }

                MiddlePoint.GetMiddlePointOfLength(CurrentPoint, TempResultPoint);
                TempEndPoint.setTo(MiddlePoint);
                TempEndPoint.shiftPointTo(AngleForSide1, Distance);

                colorSearcher.setUp(MiddlePoint, TempEndPoint, ColorForSearch);
                if (!colorSearcher.searchForColor())
                {
                    pointsFactory.freeSession(s);
                    return false;
                }

                TempResultPoint.setToPosition(colorSearcher.getImagePosition(), width);

                int TempDistance = AdvMath.round(MiddlePoint.getDistatanceTo(TempResultPoint));

                BetterPoints[Step].setTo(TempResultPoint);
                distancesBuffer[Step] = TempDistance;

                // The backward correction here is JumpSize2 - distance, one less than on the right
                // side.
                if (TempDistance <= MinJumpSize)
                {
                    int TempAngle = AngleForSide1 + 180;
                    TempAngle = Geometry.angleToStandardRange(TempAngle);
                    TempResultPoint.setTo(TempPoint);
                    TempResultPoint.shiftPointTo(TempAngle, JumpSize2 - TempDistance);
                    TempPoint.setTo(TempResultPoint);
                }
                else if (TempDistance >= MaxJumpSize)
                {
                    int TempAngle = AngleForSide1;
                    TempAngle = Geometry.angleToStandardRange(TempAngle);
                    TempResultPoint.setTo(TempPoint);
                    TempResultPoint.shiftPointTo(TempAngle, TempDistance - JumpSize2);
                    TempPoint.setTo(TempResultPoint);
                }

                PointOnDistance2.FindMainLineCross(TempPoint, AngleForSide2, width, height);

                try
                {
                    EndPoint.GetLineFactors(TempPoint, PointOnDistance2, StartPoint1, PointOnDistance1);
                }
                catch (GeometricException e)
                {
                    System.out.println(e.getMessage());
                    pointsFactory.freeSession(s);
                    return false;
                }

                Step++;
            }

            if (Step > 2)
            {

                lineBuffer.build(BetterPoints, distancesBuffer, Step);

                float a2 = lineBuffer.a;
                float b2 = lineBuffer.b;
                float c2 = lineBuffer.c;

                // Solves the two fitted lines a·x + b·y + c = 0 by substitution, dividing by b1.
                float y = (-c2 + b2 * c1 / b1) / (a2 - a1 * b2 / b1);
                float x = (-c1 - (a1 * y)) / b1;

                // The solved y is stored as the X coordinate and x as the Y coordinate, and the
                // bounds test pairs them the same way, x against height and y against width.
                if (PreviousResult == false)
                {
                    if ((x > 1) && (y > 1) && (x < height) && (y < width))
                    {
                        RightDownPoint_CornerP4.Coordinate_X = AdvMath.round(y);
                        RightDownPoint_CornerP4.Coordinate_Y = AdvMath.round(x);
                    }
                    else
                    {
                        pointsFactory.freeSession(s);
                        return false;
                    }
                }
                else  // PreviousResult == true
                {
                    // take the new point only if it is not farther than the previous one from the line through the main pattern corners
                    TPoint RD1 = main.corners[1][2];
                    TPoint LD1 = main.corners[3][2];
                    // A, B and C describe the line through main corners 1 and 3; Distance1 and
                    // Distance2 are unnormalised, which is enough because only their magnitudes
                    // for the same line are compared.
                    float A = RD1.Coordinate_Y - LD1.Coordinate_Y;
                    float B = -(RD1.Coordinate_X - LD1.Coordinate_X);
                    float C = -A * RD1.Coordinate_X - RD1.Coordinate_Y * B;
                    float Distance1 = A * y + B * x + C;
                    float Distance2 = A * RightDownPoint_CornerP4.Coordinate_X + B * RightDownPoint_CornerP4.Coordinate_Y + C;

                    if ((x > 1) && (y > 1) && (x < height) && (y < width))
                    {
                        if (Math.abs(Distance1) <= Math.abs(Distance2))
                        {
                            RightDownPoint_CornerP4.Coordinate_X = AdvMath.round(y);
                            RightDownPoint_CornerP4.Coordinate_Y = AdvMath.round(x);
                        }
                    }
                    else
                    {
                        pointsFactory.freeSession(s);
                        return false;
                    }
                }
            }
            else
            {
                pointsFactory.freeSession(s);
                return false;
            }
        }
        else
        {
            pointsFactory.freeSession(s);
            return false;
        }

        pointsFactory.freeSession(s);

        return true;
    }

    /**
     * Method that checks resulted geometric data. To check if all of 3 patterns have geometric parameters and if 4 calculated corners has good angles.
     *
     * @return boolean true if geometric data is good.
     */
    protected boolean IsPatternGeometryDataGood()
    {
        boolean CheckingResult = true;
        TPoint pPointLU, pPointRU, pPointRD, pPointLD;
        float CentreAccuracy = 60;    //  Angle check accuracy  60
        float FactorAccuracy = 3;
        TPattern pCurrentPattern;

        // The code's four corners in order: main corner 1, right corner 2, the estimated fourth
        // corner and down corner 0.
        pPointLU = main.corners[1][2];
        pPointRU = right.corners[2][2];
        pPointRD = RightDownPoint_CornerP4;
        pPointLD = down.corners[0][2];

        //Check QR code
        CheckingResult = Geometry.IsSquareCorrect(pPointLU, pPointRU, pPointRD, pPointLD, (int) CentreAccuracy, FactorAccuracy);

        if (!CheckingResult)
        {
            return CheckingResult;
        }

        // Each pattern's outer corners are then tested in order 1, 2, 3, 0 with the same limits;
        // the first failing square returns false.
        for (int PatternNumber = 1; PatternNumber <= 3; PatternNumber++)
        {
            switch (PatternNumber)
            {
                case 1:
                    pCurrentPattern = main;
                    break;
                case 2:
                    pCurrentPattern = right;
                    break;
                case 3:
                    pCurrentPattern = down;
                    break;
                default:
                    pCurrentPattern = null;
                    break;
            }

            //Check pattern
            pPointLU = pCurrentPattern.corners[1][2];
            pPointRU = pCurrentPattern.corners[2][2];
            pPointRD = pCurrentPattern.corners[3][2];
            pPointLD = pCurrentPattern.corners[0][2];

            CheckingResult = Geometry.IsSquareCorrect(pPointLU, pPointRU, pPointRD, pPointLD, (int) CentreAccuracy, FactorAccuracy);

            if (!CheckingResult)
            {
                return false;
            }
        }
        return CheckingResult;
    }
}
