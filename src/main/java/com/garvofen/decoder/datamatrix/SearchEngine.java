/*
 * Finds a DataMatrix symbol in the binarized picture and estimates how many modules wide it is.
 * findDataMatrix runs the inherited line and L-pattern search first. For each L-pattern it loads
 * three corners into p1..p3, then calls findFourPoint to derive p4, setDefaultOrderForPoints to
 * settle corner order, and adjustPoints to slide every edge onto the symbol border. It then calls
 * estimateModulesCount twice to count colour runs along two inner lines. The eight corner fields
 * are shared state that each step reads and overwrites, so the steps must run in that order on one
 * pattern. Points come from a PointsSession that is freed on every exit path.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.geometry.Line;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.compatibility.Arrays;
import com.garvofen.decoder.specifications.datamatrix.ECC200.CodeGeometry;
import com.garvofen.decoder.tools.Geometry;
import com.garvofen.decoder.tools.PointsSession;
import com.garvofen.decoder.tools.TPoint;

/**
 * Common search engine for DataMatrix searching.
 */
public class SearchEngine extends LPatternSearcher {

    /**
     * Holds the corners and module count of the last successful search; it is meaningful only
     * while hasResult is true, which getSearchResult enforces.
     */
    private MatrixSearchResult searchResult;
    private boolean hasResult;

    /**
     * Corner coordinates shared by all search steps: p1..p3 come from the current L-pattern,
     * findFourPoint fills p4, and setDefaultOrderForPoints and adjustPoints rewrite them in place.
     */
    protected int p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;

    @Override
    protected void init() {
        // The result is reset before the superclass initialises, so a fresh searcher never reports
        // a stale hit.
        hasResult = false;
        searchResult = new MatrixSearchResult();
        super.init();
    }

    /**
     * The method is used to find DataMatrix on photo
     *
     * @return		true if DataMatrix is found, else  false
     */
    protected boolean findDataMatrix() {

        // Supplies the four corner points below; it is returned to the factory once the pattern
        // loop ends, whether or not a match was found.
        PointsSession s = factory.getSession();

        hasResult = false;
        int searchAreaEdge = 3;

        // Lines are searched with a 3-pixel border excluded. The full picture is restored right
        // after, so the later corner probes and edge adjustment may reach the image edge.
        setSearchArea(searchAreaEdge, searchAreaEdge, width - searchAreaEdge, height - searchAreaEdge);
        findLines();

        setSearchArea(0, 0, width, height);
        determinateLinesAngles();
        extendLines();
        findLPatterns();
        oderPatternsForSearch();

        // These points are reused for every candidate pattern. Their labels follow the mapping
        // used below: p1 is upper-left, p4 upper-right, p3 lower-right and p2 lower-left.
        TPoint pPointLU = s.getPoint();   //P1
        TPoint pPointRU = s.getPoint();    //P4
        TPoint pPointRD = s.getPoint();   //P3
        TPoint pPointLD = s.getPoint();   //P2
        float maxSidesDiff = 3.0f;
        int maxAnglesDiff = 60;
        for (int i = 0; i < patternsCount; i++) {
            final LPattern curPattern = patternsBuffer[i];
            p1x = curPattern.p1x;  p1y = curPattern.p1y;//top
            p2x = curPattern.p2x;  p2y = curPattern.p2y;//left
            p3x = curPattern.p3x;  p3y = curPattern.p3y;//after

            // Patterns whose fourth corner cannot be constructed are skipped without further
            // checks.
            if (findFourPoint()) {

                // setDefaultOrderForPoints needs p4, so it must follow findFourPoint. adjustPoints
                // picks its slide directions from the corner order, so it must come after the
                // reorder.
                setDefaultOrderForPoints();

                adjustPoints();

                pPointLU.set(p1x, p1y);
                pPointRU.set(p4x, p4y);
                pPointRD.set(p3x, p3y);
                pPointLD.set(p2x, p2y);

                if (Geometry.IsSquareCorrect(pPointLU, pPointRU, pPointRD, pPointLD, maxAnglesDiff, maxSidesDiff)) {

                    // The first pass, with 0, probes 3 pixels inside the edges. If it yields a
                    // count, the second pass uses that count to probe half a module inside, and
                    // its result replaces the first. For example, a 200-pixel side and a count of
                    // 20 give an inset of 200 / 40 = 5 pixels.
                    int modulesCount = estimateModulesCount(0);

                    if (modulesCount != -1) {
                        modulesCount = estimateModulesCount(modulesCount);
                    }

                    // The first pattern that passes the square check and both estimates wins;
                    // later patterns are not examined.
                    if (modulesCount != -1) {
                        searchResult.setCorners(p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y);
                        searchResult.setModulesCount(modulesCount);
                        hasResult = true;
                        break;
                    }

                }

            }
        }

        factory.freeSession(s);
        return hasResult;
    }

    protected MatrixSearchResult getSearchResult() {
        // Callers must check the return value of findDataMatrix first; reading the result after a
        // failed or missing search throws instead of returning stale corners.
        if (!hasResult) {
            throw new IllegalStateException("Last search operation was not successful. Scanner does not have result.");
        }
        return searchResult;
    }

    /**
     * Builds the fourth corner from two probe rays. The first ray starts just beyond p3 on the
     * p2→p3 direction; the second starts just beyond p1 on the p2→p1 direction. Each ray is swept
     * one degree at a time until it crosses almost no black. The crossing point of the two rays
     * becomes p4. Returns false if a start point cannot be placed inside the search area, if
     * either sweep finds no clear ray, if the rays are parallel, or if the crossing lies outside
     * the area.
     */
    protected boolean findFourPoint() {
        final int _COLOR_BLACK = linesColor;
        // White is taken as the complement of the line colour in the low 8 bits, e.g. 0 pairs with
        // 255, so the picture must hold just these two values for the counts to add up.
        final int _COLOR_WHITE = _COLOR_BLACK ^ 0xff;

        PointsSession s = factory.getSession();

        TPoint StartPointCutToNext = s.getPoint();

        TPoint StartPointCutToPrec = s.getPoint();
        TPoint EndPointCurToNext_Jump = s.getPoint();
        TPoint EndPointCurToPrec_Jump = s.getPoint();
        TPoint p4 = s.getPoint();

        int SizeOfSide = 0;
        int StartAngle = 0;
        int EndAngle = 0;
        int CounterWhite = 0, CounterBlack = 0;
        float PercentBlack = 0.0f;
        int DifferenceBetweenAngles = 0;
        int Offset = 0;
        int AngleEdge = 0;
        int NumberOfSuccess = 0;

        int AnglePrecToNext = TPoint.getDirection(p1x, p1y, p3x, p3y); // angle prec to next
        int AngleNextToPrec = AnglePrecToNext + 180;                          // angle next to prec
        AngleNextToPrec = Geometry.angleToStandardRange(AngleNextToPrec);
        int AngleCurToNext = TPoint.getDirection(p2x, p2y, p3x, p3y); // angle cur   to next
        int AngleCurToPrec = TPoint.getDirection(p2x, p2y, p1x, p1y); // angle cur   to prec

        // The step past p3 is 1/40 of side p2–p3, with a floor of 4 pixels. For example, 200 px
        // gives 5, while 100 px gives 2.5, which rounds to 3 and is raised to 4.
        int Distance_Jump = AdvMath.round(Line.getLength(p2x, p2y, p3x, p3y));
        Distance_Jump = AdvMath.round(Distance_Jump / 40.0f);
        if (Distance_Jump < 4) Distance_Jump = 4;

        StartPointCutToNext.set(p3x, p3y);
        StartPointCutToNext.shiftPointTo(AngleCurToNext, Distance_Jump);
        boolean isInside = insideSearchArea(StartPointCutToNext);

        // Near the image border, the step is shortened one pixel at a time, down to 1. If even
        // that leaves the start outside, the pattern is rejected.
        while (!isInside && Distance_Jump > 1) {
            Distance_Jump--;
            StartPointCutToNext.set(p3x, p3y);
            StartPointCutToNext.shiftPointTo(AngleCurToNext, Distance_Jump);
            isInside = insideSearchArea(StartPointCutToNext);
        }
        if (!isInside) {
            factory.freeSession(s);
            return false;
        }

        // The ray length is 65% of side p2–p1, e.g. 120 px gives 78 px.
        SizeOfSide = AdvMath.round(Line.getLength(p2x, p2y, p1x, p1y));
        SizeOfSide = AdvMath.round(AdvMath.percentsValue(SizeOfSide, 65.0f));

        // Taking the middle twice places the starting angle a quarter of the way from
        // AngleNextToPrec toward AngleCurToPrec.
        StartAngle = Geometry.GetMiddleAngleBetweenAngles(AngleNextToPrec, AngleCurToPrec);
        StartAngle = Geometry.GetMiddleAngleBetweenAngles(AngleNextToPrec, StartAngle);

        DifferenceBetweenAngles = Geometry.GetDifferenceFromFirstAngle(StartAngle, AngleCurToPrec);

        // Offset sets the sweep direction by the sign of the difference. The end angle lies
        // |difference| + 30 degrees from AngleCurToPrec on that side. For example, a difference of
        // 30 gives an end angle 60 degrees past AngleCurToPrec.
        if (DifferenceBetweenAngles > 0) Offset = 1; else Offset = -1;
        AngleEdge = Offset * 15;
        DifferenceBetweenAngles += AngleEdge;
        EndAngle = AngleCurToPrec + (Math.abs(DifferenceBetweenAngles) + 15) * Offset;
        EndAngle = Geometry.angleToStandardRange(EndAngle);

        // StartAngle moves by one degree and is wrapped each step, so it reaches EndAngle because
        // both are kept in the standard range. Rays whose far end falls outside the search area
        // are skipped, not counted as failures.
        while (StartAngle != EndAngle) {
            EndPointCurToNext_Jump.set(StartPointCutToNext.Coordinate_X, StartPointCutToNext.Coordinate_Y);
            EndPointCurToNext_Jump.shiftPointTo(StartAngle, SizeOfSide);

            if (insideSearchArea(EndPointCurToNext_Jump)) {
                bwCounter.setUp(StartPointCutToNext, EndPointCurToNext_Jump);
                bwCounter.countColors();

                CounterBlack = bwCounter.getColorCount(_COLOR_BLACK);
                CounterWhite = bwCounter.getColorCount(_COLOR_WHITE);
                PercentBlack = AdvMath.percentsCount(CounterBlack + CounterWhite, CounterBlack);

                // A ray with under 1.75% black pixels is taken to lie outside the symbol, running
                // along its edge.
                if (PercentBlack < 1.75f) {
                    NumberOfSuccess++;
                    break;
                }
            }

            StartAngle = Geometry.angleToStandardRange(StartAngle + Offset);
        }


        // The second ray is tried only if the first sweep produced exactly one success.
        if (1 != NumberOfSuccess) {
            factory.freeSession(s);
            return false;
        }

        // The second start point mirrors the first: it is pushed past p1, away from p2, by 1/40 of
        // side p2–p1, again with a floor of 4.
        Distance_Jump = AdvMath.round(AdvMath.round(Line.getLength(p2x, p2y, p1x, p1y)) / 40.0f);
        if (Distance_Jump < 4) Distance_Jump = 4;

        StartPointCutToPrec.set(p1x, p1y);
        StartPointCutToPrec.shiftPointTo(AngleCurToPrec, Distance_Jump);
        isInside = insideSearchArea(StartPointCutToPrec);

        while (!isInside && Distance_Jump > 1) {
            Distance_Jump--;
            StartPointCutToPrec.set(p1x, p1y);
            StartPointCutToPrec.shiftPointTo(AngleCurToPrec, Distance_Jump);

            isInside = insideSearchArea(StartPointCutToPrec);
        }

        if (!isInside) {
            factory.freeSession(s);
            return false;
        }

        // This ray is 75% of side p2–p3, longer than the first ray's 65%.
        SizeOfSide = AdvMath.round(Line.getLength(p2x, p2y, p3x, p3y));
        SizeOfSide = AdvMath.round(AdvMath.percentsValue(SizeOfSide, 75.0f));

        // The start lies a quarter of the way from AnglePrecToNext toward AngleCurToNext, and the
        // end angle is built by the same rule as the first sweep.
        StartAngle  = Geometry.GetMiddleAngleBetweenAngles(AngleCurToNext, AnglePrecToNext);
        StartAngle  = Geometry.GetMiddleAngleBetweenAngles(AnglePrecToNext, StartAngle);

        DifferenceBetweenAngles = Geometry.GetDifferenceFromFirstAngle(StartAngle, AngleCurToNext);

        if (DifferenceBetweenAngles > 0) Offset = 1; else Offset = -1;
        AngleEdge  = Offset * 15;
        DifferenceBetweenAngles += AngleEdge;
        EndAngle = AngleCurToNext + (Math.abs(DifferenceBetweenAngles) + 15) * Offset;
        EndAngle = Geometry.angleToStandardRange(EndAngle);

        while (StartAngle != EndAngle) {
            EndPointCurToPrec_Jump.setTo(StartPointCutToPrec);
            EndPointCurToPrec_Jump.shiftPointTo(StartAngle, SizeOfSide);

            if (insideSearchArea(EndPointCurToPrec_Jump)) {
                bwCounter.setUp(StartPointCutToPrec, EndPointCurToPrec_Jump);
                bwCounter.countColors();
                CounterBlack = bwCounter.getColorCount(_COLOR_BLACK);
                CounterWhite = bwCounter.getColorCount(_COLOR_WHITE);
                PercentBlack = AdvMath.percentsCount(CounterBlack + CounterWhite, CounterBlack);

                if (PercentBlack < 1.75f) {
                    NumberOfSuccess++;
                    break;
                }
            }
            StartAngle = Geometry.angleToStandardRange(StartAngle + Offset);
        }

        // A count of 2 means both sweeps found a clear ray; parallel rays have no crossing, so
        // they are rejected before the intersection is computed.
        if (  2 == NumberOfSuccess &&
                !Line.isParallel(StartPointCutToNext, EndPointCurToNext_Jump, StartPointCutToPrec, EndPointCurToPrec_Jump)) {

            // Fills p4 with the crossing point of the two ray lines; its coordinates are then
            // copied into the shared fields.
            p4.GetLineFactors(StartPointCutToNext, EndPointCurToNext_Jump, StartPointCutToPrec, EndPointCurToPrec_Jump);

            p4x = p4.Coordinate_X;
            p4y = p4.Coordinate_Y;
            factory.freeSession(s);
            // The session is freed before the final bounds check, since only plain coordinates are
            // used after this point.
            return insideSearchArea(p4x, p4y);
        } else {
            factory.freeSession(s);
            return false;
        }
    }



    /**
     * Measures the directions from p1, p3 and p4 toward p2. If p4's direction does not fall
     * between the other two, p1 and p3 are swapped, so later code that labels p1 upper-left and p3
     * lower-right always sees one fixed order.
     */
    protected void setDefaultOrderForPoints(){
        int anglePoint1  = TPoint.getDirection(p1x, p1y, p2x, p2y);
        int anglePoint2  = TPoint.getDirection(p3x, p3y, p2x, p2y);
        int anglePoint3  = TPoint.getDirection(p4x, p4y, p2x, p2y);

        //P3 and P1 order
        boolean status = Geometry.IsAngleBetweenAngles(anglePoint3, anglePoint1, anglePoint2);

        if (!status) {
            //swap P1 and P3
            int x = p1x; int y = p1y;
            p1x = p3x; p1y = p3y;
            p3x = x; p3y = y;
        }
    }

    /**
     * Slides each of the four edges onto the symbol border. Each endpoint moves along the other
     * side that meets at that corner. Edges are adjusted in sequence on the same point objects, so
     * later edges start from corners an earlier edge has already moved. The two L sides use a 30%
     * black threshold and the two opposite sides use 5%.
     */
    protected void adjustPoints() {
        PointsSession s = factory.getSession();
        TPoint p1 = s.getPoint();
        TPoint p2 = s.getPoint();
        TPoint p3 = s.getPoint();
        TPoint p4 = s.getPoint();

        //in adjustPoints use variables:
        //
        // p1x,p1y,p2x,p2y,p3x,p3y,p4x,p4y

        p1.set(p1x, p1y);
        p2.set(p2x, p2y);
        p3.set(p3x, p3y);
        p4.set(p4x, p4y);

        //Adjust P1-P2 line
        int AngleForPoint1, AngleForPoint2;
        // p1 slides along the p4–p1 direction and p2 along the p3–p2 direction, so the edge keeps
        // its place at the corners while moving outward or inward.
        AngleForPoint1 = p4.GetAngleBetweenTwoPoint(p1);
        AngleForPoint2 = p3.GetAngleBetweenTwoPoint(p2);


        adjustLineEdges(p1, p2, AngleForPoint1, AngleForPoint2, 30.0f);

        //Adjust P3-P2 line
        AngleForPoint1 = p4.GetAngleBetweenTwoPoint(p3);
        AngleForPoint2 = p1.GetAngleBetweenTwoPoint(p2);

        adjustLineEdges(p3, p2, AngleForPoint1, AngleForPoint2, 30.0f);

        // In DataMatrix the two sides opposite the L alternate between dark and light modules, so
        // far less black is enough to show those edges still lie on the symbol.
        int InputPercent = 5;

        //Adjust P4-P3 line
        AngleForPoint1 = p2.GetAngleBetweenTwoPoint(p3);
        AngleForPoint2 = p1.GetAngleBetweenTwoPoint(p4);
        adjustLineEdges(p4, p3, AngleForPoint1, AngleForPoint2, InputPercent);

        //Adjust P4-P1 line
        AngleForPoint1 = p3.GetAngleBetweenTwoPoint(p4);
        AngleForPoint2 = p2.GetAngleBetweenTwoPoint(p1);
        adjustLineEdges(p4, p1, AngleForPoint1, AngleForPoint2, InputPercent);

        // The adjusted corners are written back to the shared fields that findDataMatrix and
        // estimateModulesCount read next.
        p1x = p1.Coordinate_X; p1y = p1.Coordinate_Y;
        p2x = p2.Coordinate_X; p2y = p2.Coordinate_Y;
        p3x = p3.Coordinate_X; p3y = p3.Coordinate_Y;
        p4x = p4.Coordinate_X; p4y = p4.Coordinate_Y;

        factory.freeSession(s);
    }


    /**
     * Moves both endpoints of an edge, in place, until each half of the edge just touches the
     * symbol. First it checks each half: over iPersent black means it lies on the symbol, so that
     * end moves outward along its angle; otherwise the angle is reversed and the end moves inward.
     * The loop then probes both ends one step further and advances a single end per pass. The
     * offsets never become zero, so the loop ends only through a break: when no move qualifies or
     * a probe leaves the search area.
     */
    protected void adjustLineEdges(TPoint startEdge, TPoint endEdge,
                                   int AnglePoint1, int AnglePoint2, float iPersent) {

        final int _COLOR_BLACK = linesColor;
        final int _COLOR_WHITE = _COLOR_BLACK ^ 0xff;

        PointsSession s = factory.getSession();

        int Step1 = 0, Step2 = 0;
        int CounterWhite, CounterBlack;
        float PercentBlack1, PercentBlack2;
        int offsetPoint1, offsetPoint2;

        TPoint StartPointNext1 = s.getPoint();
        TPoint StartPointNext2 = s.getPoint();
        TPoint NewPoint1 = s.getPoint();
        NewPoint1.setTo(startEdge);

        TPoint NewPoint2 = s.getPoint();
        NewPoint2.setTo(endEdge);

        TPoint TempPoint = s.getPoint();

        // The edge is split at its midpoint so that each endpoint is judged only by the half
        // nearest to it.
        TempPoint.GetMiddlePointOfLength(startEdge, endEdge);

        bwCounter.setUp(startEdge, TempPoint);
        bwCounter.countColors();
        CounterBlack = bwCounter.getColorCount(_COLOR_BLACK);
        CounterWhite = bwCounter.getColorCount(_COLOR_WHITE);

        // For example, 12 black out of 40 pixels is 30%, above a 5% threshold, so the first end
        // moves outward.
        if (AdvMath.percentsCount(CounterBlack + CounterWhite, CounterBlack) > iPersent) offsetPoint1 = 1;
        else {
            AnglePoint1 += 180;
            AnglePoint1 = Geometry.angleToStandardRange(AnglePoint1);
            offsetPoint1 = -1;
        }

        bwCounter.setUp(TempPoint, endEdge);
        bwCounter.countColors();
        CounterBlack = bwCounter.getColorCount(_COLOR_BLACK);
        CounterWhite = bwCounter.getColorCount(_COLOR_WHITE);

        if (AdvMath.percentsCount(CounterBlack + CounterWhite, CounterBlack) > iPersent) offsetPoint2 = 1;
        else {
            AnglePoint2 += 180;
            AnglePoint2 = Geometry.angleToStandardRange(AnglePoint2);
            offsetPoint2 = -1;
        }

        // Steps start at 0, so the first pass re-measures the original edge. NewPoint1 and
        // NewPoint2 keep the last accepted positions, not the last probes.
        while (offsetPoint1 != 0 || offsetPoint2 != 0) {
            StartPointNext1.setTo(startEdge);
            StartPointNext1.shiftPointTo(AnglePoint1, Step1);

            StartPointNext2.setTo(endEdge);
            StartPointNext2.shiftPointTo(AnglePoint2, Step2);

            if (!insideSearchArea(StartPointNext1) || !insideSearchArea(StartPointNext2)) break;

            TempPoint.GetMiddlePointOfLength(StartPointNext1, StartPointNext2);

            bwCounter.setUp(StartPointNext1, TempPoint);
            bwCounter.countColors();

            CounterBlack = bwCounter.getColorCount(_COLOR_BLACK);
            CounterWhite = bwCounter.getColorCount(_COLOR_WHITE);
            PercentBlack1 = AdvMath.percentsCount(CounterBlack + CounterWhite, CounterBlack);

            bwCounter.setUp(TempPoint, StartPointNext2);
            bwCounter.countColors();

            CounterBlack = bwCounter.getColorCount(_COLOR_BLACK);
            CounterWhite = bwCounter.getColorCount(_COLOR_WHITE);
            PercentBlack2 = AdvMath.percentsCount(CounterBlack + CounterWhite, CounterBlack);

            // When both ends move outward, the half with more black advances as long as either
            // half is still above the threshold.
            if ((1 == offsetPoint1) && (1 == offsetPoint2)) {
                if (PercentBlack2 > iPersent || PercentBlack1 > iPersent) {
                    if (PercentBlack2 > PercentBlack1) {
                        NewPoint2.setTo(StartPointNext2);
                        Step2++;
                    } else {
                        NewPoint1.setTo(StartPointNext1);
                        Step1++;
                    }
                } else break;
            }
            else if ((-1 == offsetPoint1) && (1 == offsetPoint2)) {
                if (PercentBlack1 < 5.0f) {
                    NewPoint1.setTo(StartPointNext1);
                    Step1++;
                } else if (PercentBlack2 > iPersent) {
                    NewPoint2.setTo(StartPointNext2);
                    Step2++;
                } else break;
            }
            else if ((1 == offsetPoint1) && (-1 == offsetPoint2)) {
                if (PercentBlack2 < 5.0f) {
                    NewPoint2.setTo(StartPointNext2);
                    Step2++;
                } else if (PercentBlack1 > iPersent) {
                    NewPoint1.setTo(StartPointNext1);
                    Step1++;
                } else break;
            }
            else if ((-1 == offsetPoint1) && (-1 == offsetPoint2)) {
                if (PercentBlack1 < 5.0f || PercentBlack2 < 5.0f) {
                    if (PercentBlack1 < PercentBlack2) {
                        NewPoint1.setTo(StartPointNext1);
                        Step1++;
                    } else {
                        NewPoint2.setTo(StartPointNext2);
                        Step2++;
                    }
                } else break;
            }
        }

        // The caller's points are overwritten here, which is how adjustPoints receives the new
        // corners.
        startEdge.setTo(NewPoint1);
        endEdge.setTo(NewPoint2);

        factory.freeSession(s);
    }


    /**
     * Walks from the start pixel toward the end pixel, one step per pixel of the longer axis, and
     * counts colour runs. Counting starts at the first black pixel when the initial value matches
     * neither colour. For example, W B B W B W gives three changes, plus one for the final run, so
     * 4. The end pixel itself is not read. If start equals end, the loop is skipped and 1 is
     * returned. Every visited pixel must lie inside the picture, since pictureMap is indexed
     * directly.
     */
    protected int VersionReadLine(int ipStartPointX, int ipStartPointY,
                                  int ipEndPointX, int ipEndPointY) {
        int dxx = 0, dyy = 0;
        int LastPixelColor = 170;//initial !

        int Step = 0;
        int iSize = 0;

        final int StartEndPointX = ipStartPointX - ipEndPointX;
        final int ModStartEndPointX = Math.abs(StartEndPointX);

        final int StartEndPointY  = ipStartPointY - ipEndPointY;
        final int ModStartEndPointY = Math.abs(StartEndPointY);

        int StartEndPointMax;
        if (ModStartEndPointX > ModStartEndPointY) StartEndPointMax = ModStartEndPointX;
        else  StartEndPointMax = ModStartEndPointY;

        // dx and dy are the start-minus-end deltas scaled so that the larger one is 1, so
        // subtracting the running offsets moves toward the end point.
        float dx = (float) StartEndPointX / StartEndPointMax;
        float dy = (float) StartEndPointY / StartEndPointMax;

        float dxxFloat = 0, dyyFloat = 0;

        int startPosition = ipStartPointX + width * ipStartPointY;
        final int _COLOR_BLACK = linesColor;
        final int _COLOR_WHITE = _COLOR_BLACK ^ 0xff;
        while (Step < StartEndPointMax) {
            // The index is taken before the offsets advance, so the first sample is the start
            // pixel itself.
            int currentPosition = startPosition - dxx - (width) * dyy;

            dxxFloat += dx;
            dyyFloat += dy;

            dxx = AdvMath.round(dxxFloat);
            dyy = AdvMath.round(dyyFloat);

            int CurrentPixelColor = pictureMap[currentPosition];
            Step++;

            if (LastPixelColor != CurrentPixelColor) {
                if (_COLOR_BLACK == LastPixelColor) {
                    LastPixelColor = CurrentPixelColor;
                    iSize++;
                } else if (_COLOR_WHITE == LastPixelColor) {
                    LastPixelColor = CurrentPixelColor;
                    iSize++;
                } else if (_COLOR_BLACK == CurrentPixelColor){

                    LastPixelColor = CurrentPixelColor;
                }
            }
        }
        // The last run has no closing change inside the loop, so it is counted here.
        iSize++;

        return iSize;
    }

    /**
     * Estimates the module count from two lines drawn just inside the sides opposite the L. One
     * runs from p3 toward p4, shifted in toward p2 and p1; the other runs from p1 toward p4,
     * shifted in toward p2 and p3. Each colour run on them should be one module. With version 0
     * the shift is 3 pixels. Otherwise it is half a module, side length / (2 × version), e.g. 180
     * px and 18 give 5 px. Returns -1 when the two counts disagree too much.
     */
    protected int estimateModulesCount(int version) {
        PointsSession s = factory.getSession();
        TPoint StartPoint = s.getPoint();
        TPoint EndPoint = s.getPoint();

        int[] VersionsList = CodeGeometry.SQUARE_MATRIX_SIZES;

        // Table lookups below consider only the first 15 entries of SQUARE_MATRIX_SIZES.
        int maxVersion = 15;

        int iStepJumpA;
        int iStepJumpB;
        if (version == 0) {
            iStepJumpA = 3;
            iStepJumpB = 3;
        } else {
            int SizeLineRight = (int) Line.getLength(p2x, p2y, p3x, p3y);
            iStepJumpA = SizeLineRight / (version * 2);

            SizeLineRight = (int) Line.getLength(p1x, p1y, p4x, p4y);
            iStepJumpB = SizeLineRight / (version * 2);
        }

        int AngleForPoint1 = TPoint.getDirection(p3x, p3y, p2x, p2y);
        int AngleForPoint2 = TPoint.getDirection(p4x, p4y, p1x, p1y);

        StartPoint.set(p3x, p3y);
        StartPoint.shiftPointTo(AngleForPoint1, iStepJumpA);

        EndPoint.set(p4x, p4y);
        EndPoint.shiftPointTo(AngleForPoint2, iStepJumpB);

        int VersionLineTop = VersionReadLine(StartPoint.Coordinate_X,
                StartPoint.Coordinate_Y, EndPoint.Coordinate_X,
                EndPoint.Coordinate_Y);


        if (version != 0) {
            int SizeLineTop = (int) Line.getLength(p2x, p2y, p1x, p1y);
            iStepJumpA = SizeLineTop / (version * 2);

            SizeLineTop = (int) Line.getLength(p3x, p3y, p4x, p4y);
            iStepJumpB = SizeLineTop / (version * 2);
        }

        AngleForPoint1 = TPoint.getDirection(p1x, p1y, p2x, p2y) ;
        AngleForPoint2 = TPoint.getDirection(p4x, p4y, p3x, p3y) ;

        StartPoint.set(p1x, p1y);
        StartPoint.shiftPointTo(AngleForPoint1, iStepJumpA);

        EndPoint.set(p4x, p4y);
        EndPoint.shiftPointTo(AngleForPoint2, iStepJumpB);

        int VersionLineRight = VersionReadLine(StartPoint.Coordinate_X,
                StartPoint.Coordinate_Y, EndPoint.Coordinate_X,
                EndPoint.Coordinate_Y);

        int TempVersionMax;
        int TempVersionMin;

        // When the two counts match, the nearest table size is returned. On the second pass,
        // counts under 8 are rejected.
        if (VersionLineRight == VersionLineTop) {
            TempVersionMax = Arrays.getClosestValue(VersionsList, maxVersion, VersionLineRight);
            if (0 != version && VersionLineRight < 8){
                TempVersionMax = -1;
            }

            factory.freeSession(s);
            return TempVersionMax;
        }

        if (VersionLineRight > VersionLineTop) {
            TempVersionMax = VersionLineRight;
            TempVersionMin = VersionLineTop;
        }
        else {
            TempVersionMax = VersionLineTop;
            TempVersionMin = VersionLineRight;
        }

        int MinDifference;

        // The first pass tolerates a gap of half the larger count; the second pass tolerates a
        // fifth. For example, counts of 20 and 18 on the second pass give a tolerance of 4, and
        // the gap of 2 passes.
        if (version == 0) MinDifference = AdvMath.round(TempVersionMax / 2.0f);
        else MinDifference = AdvMath.round(TempVersionMax / 5.0f);

        //if TempVersionMax is much bigger than TempVersionMin than the correct TempVersionMax is unknown
        int Difference = TempVersionMax - TempVersionMin;

        if (Difference > MinDifference) {
            factory.freeSession(s);
            return -1;
        } else {
            // The second pass also rejects an average count below 8. Otherwise the result is
            // capped at MAX_MATRIX_SIZE, kept if it is in the table, or replaced by the table size
            // nearest the average of the two counts.
            if (0 != version && ((TempVersionMax + TempVersionMin) / 2) < 8){
                TempVersionMax = -1;
                factory.freeSession(s);
            }
            else if (TempVersionMax > VersionLimitations.MAX_MATRIX_SIZE) {
                TempVersionMax = VersionLimitations.MAX_MATRIX_SIZE;
                factory.freeSession(s);
            } else if (Arrays.contains(VersionsList, maxVersion, TempVersionMax)) {
                factory.freeSession(s);
            } else {
                //find closest value
                TempVersionMax = Arrays.getClosestValue(VersionsList, maxVersion, (TempVersionMax + TempVersionMin) / 2);
                factory.freeSession(s);
            }
            return TempVersionMax;
        }
    }
}
