/*
 * Finds L-shaped finder pattern candidates among the straight edges that the inherited line search
 * leaves in linesBuffer. The steps share state and must run in order after prepare.
 * determinateLinesAngles records in linesAngles which perpendicular side of each line is darker,
 * and extendLines lengthens usable lines through the dark region. findLPatterns pairs lines into
 * corners kept in patternsBuffer, and oderPatternsForSearch sorts them largest first. A line
 * marked -1 in linesAngles is skipped by every later step, and temporary points come from a pooled
 * factory and are returned at the end of each method.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.geometry.Line;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.tools.BlackWhiteCounter;
import com.garvofen.decoder.tools.Geometry;
import com.garvofen.decoder.tools.ImageLinesSearcher;
import com.garvofen.decoder.tools.PointsSession;
import com.garvofen.decoder.tools.SessionalPointsFactory;
import com.garvofen.decoder.tools.TPoint;

/**
 * This class is used to scan images acording to the requred properties
 * and using algorithms of work with the pixels of the pictures
 */
public class LPatternSearcher extends ImageLinesSearcher implements ScannerConfiguration {

    /**
     * Indexed like linesBuffer: for line i it holds the direction towards the darker side, or -1
     * once the line is rejected.
     */
    protected int[] linesAngles;
    protected SessionalPointsFactory factory;
    protected BlackWhiteCounter bwCounter;
    /**
     * Filled once in init; addLPattern overwrites entries through set, and only the first
     * patternsCount entries are valid.
     */
    protected LPattern[] patternsBuffer;
    protected int patternsCount;
    /**
     * Refers to the stored entry with the smallest square, so a full buffer can decide quickly
     * whether a new pattern is worth keeping.
     */
    protected LPattern minPattern;

    @Override
    protected void init() {
        super.init(32, 12);
        // Every slot is created up front because addLPattern writes into existing objects.
        patternsBuffer = new LPattern[16];
        for (int i = 0; i < patternsBuffer.length; i++) {
            patternsBuffer[i] = new LPattern();
        }
        setMinSearchLineSize(10);
        linesAngles = new int[32];

        factory = new SessionalPointsFactory();
        factory.init(128, 16, 8);

        bwCounter = new BlackWhiteCounter();
    }

    @Override
    protected void prepare(CodeSnapshot img) {
        super.prepare(img);
        // bwCounter must see the same snapshot as the line search, since it counts pixel colours
        // along probe segments.
        bwCounter.prepare(img);
    }

    @Override
    protected void setUp(int minLineSize) {
        super.setUp(minLineSize);
    }

    /**
     * For each found line this method stores the direction towards its side
     * with more black color, or -1 if a side lies outside the search area.
     */
    protected void determinateLinesAngles() {
        PointsSession s = factory.getSession();
        TPoint StartCenterPoint = s.getPoint();
        TPoint EndCenterPoint = s.getPoint();
        TPoint StartPoint = s.getPoint();
        TPoint EndPoint = s.getPoint();
        // Lines are traced in linesColor, which is treated as black; white is its byte complement,
        // so 0 gives 255.
        final int _COLOR_BLACK = linesColor;
        final int _COLOR_WHITE = _COLOR_BLACK ^ 0xFF;

        for (int i = 0; i < linesCount; i++) {
            int StepAngleDetectDouble = 4;
            int StepAngleDetect = 2;
            Line line = linesBuffer[i];

            int Angle = TPoint.getDirection(line.startX, line.startY, line.endX, line.endY);
            // These are the two perpendiculars of the line, one on each side, each brought into
            // the standard angle range.
            int AngleA = Angle - 90;
            AngleA = Geometry.angleToStandardRange(AngleA);
            int AngleB = Angle + 90;
            AngleB = Geometry.angleToStandardRange(AngleB);

            StartCenterPoint.set(line.startX, line.startY);
            EndCenterPoint.set(line.endX, line.endY);

            StartPoint.setTo(StartCenterPoint);
            StartPoint.shiftPointTo(AngleA, StepAngleDetectDouble);
            EndPoint.setTo(EndCenterPoint);
            EndPoint.shiftPointTo(AngleA, StepAngleDetectDouble);
            if (!insideSearchArea(StartPoint.Coordinate_X, StartPoint.Coordinate_Y)) {
                StartPoint.setTo(StartCenterPoint);
                StartPoint.shiftPointTo(AngleA, StepAngleDetect);
                if (!insideSearchArea(StartPoint.Coordinate_X, StartPoint.Coordinate_Y)) {
                    linesAngles[i] = -1;
                    continue;
                }
            }
            if (!insideSearchArea(EndPoint.Coordinate_X, EndPoint.Coordinate_Y)) {
                EndPoint.setTo(EndCenterPoint);
                EndPoint.shiftPointTo(AngleA, StepAngleDetect);
                if (!insideSearchArea(EndPoint.Coordinate_X, EndPoint.Coordinate_Y)) {
                    linesAngles[i] = -1;
                    continue;
                }
            }
            // Counts colours along the probe; the black share on side A is then compared with the
            // same share on side B.
            bwCounter.setUp(StartPoint, EndPoint);
            bwCounter.countColors();

            int CounterBlack = bwCounter.getColorCount(_COLOR_BLACK);
            int CounterWhite = bwCounter.getColorCount(_COLOR_WHITE);

            float PercentBlackA = AdvMath.percentsCount(CounterBlack + CounterWhite, CounterBlack);

            StartPoint.setTo(StartCenterPoint);
            StartPoint.shiftPointTo(AngleB, StepAngleDetectDouble);
            EndPoint.setTo(EndCenterPoint);
            EndPoint.shiftPointTo(AngleB, StepAngleDetectDouble);
            if (!insideSearchArea(StartPoint.Coordinate_X, StartPoint.Coordinate_Y)) {
                StartPoint.setTo(StartCenterPoint);
                StartPoint.shiftPointTo(AngleB, StepAngleDetect);
                if (!insideSearchArea(StartPoint.Coordinate_X, StartPoint.Coordinate_Y)) {
                    linesAngles[i] = -1;
                    continue;
                }
            }
            if (!insideSearchArea(EndPoint.Coordinate_X, EndPoint.Coordinate_Y)) {
                EndPoint.setTo(EndCenterPoint);
                EndPoint.shiftPointTo(AngleB, StepAngleDetect);
                if (!insideSearchArea(EndPoint.Coordinate_X, EndPoint.Coordinate_Y)) {
                    linesAngles[i] = -1;
                    continue;
                }
            }
            bwCounter.setUp(StartPoint, EndPoint);
            bwCounter.countColors();

            CounterBlack = bwCounter.getColorCount(_COLOR_BLACK);
            CounterWhite = bwCounter.getColorCount(_COLOR_WHITE);

            float PercentBlackB = AdvMath.percentsCount(CounterBlack
                    + CounterWhite, CounterBlack);

            // The side with the higher black share wins, and a tie picks side A; for example 30%
            // on A and 80% on B stores AngleB.
            if (PercentBlackA < PercentBlackB) {
                linesAngles[i] = AngleB;
            } else {
                linesAngles[i] = AngleA;
            }
        }
        // Returns all four points to the pool, so they must not be used after this.
        factory.freeSession(s);
    }

    /**
     * If some line was defined as a black side of the finder pattern
     * their length wasn't calculate as its ends are limited by the finder pattern's contour
     *
     * This method performs the lines extencing while they go in the black color
     */
    protected void extendLines() {
        PointsSession s = factory.getSession();
        TPoint StartPoint = s.getPoint();
        TPoint EndPoint = s.getPoint();
        TPoint TempPoint = s.getPoint();
        TPoint TempPoint2 = s.getPoint();
        TPoint p = s.getPoint();

        final int _COLOR_BLACK = linesColor;
        for (int i = 0; i < linesCount; i++) {
            // Only lines with a known dark side are extended; rejected lines keep -1.
            int blackColorAngle = linesAngles[i];
            if (blackColorAngle >= 0) {
                Line line = linesBuffer[i];
                int Angle = TPoint.getDirection(line.startX, line.startY, line.endX, line.endY);

                //realization of extending the line
                int Step = 0;

                // EndPoint and StartPoint are the line's ends moved 1 px towards the dark side;
                // they start a second track used once the line itself leaves black.
                p.set(line.endX, line.endY);
                EndPoint.setTo(p);
                EndPoint.shiftPointTo(blackColorAngle, 1);
                StartPoint.set(line.startX, line.startY);
                StartPoint.shiftPointTo(blackColorAngle, 1);

                // Walks forward from the end along the line while pixels stay black, keeping the
                // last black point in p; reaching the image border rejects the line.
                while (true) {
                    ++Step;
                    TempPoint.set(line.endX, line.endY);
                    TempPoint.shiftPointTo(Angle, Step);
                    if (!TempPoint.isInside(width, height)) {
                        blackColorAngle = -1;
                        break;
                    }
                    // pictureMap is row-major, so pixel (x, y) is at x + y*width.
                    if (_COLOR_BLACK != pictureMap[TempPoint.Coordinate_X + TempPoint.Coordinate_Y
                            * width]) {
                        break;
                    }
                    p.setTo(TempPoint);
                }

                if (blackColorAngle == -1) { // check if line was unsuccessful
                    linesAngles[i] = -1;
                    continue;
                }

                // Step continues from where the first walk stopped, now on the track 1 px into the
                // dark side, and here the border just ends the walk. If the line is black for 3
                // steps past its end and not at step 4, this walk tests the shifted track from
                // step 5 onwards and moves p there while it stays black.
                while (true) {
                    ++Step;
                    TempPoint2.setTo(EndPoint);
                    TempPoint2.shiftPointTo(Angle, Step);
                    if (!TempPoint2.isInside(width, height)) {
                        break;
                    }
                    if (_COLOR_BLACK != pictureMap[TempPoint2.Coordinate_X + TempPoint2.Coordinate_Y
                            * width]) {
                        break;
                    }
                    p.setTo(TempPoint2);
                }

                // The new end may lie 1 px off the original line if the second walk moved it.
                line.setEndPoint(p);

                // extending

                p.set(line.startX, line.startY);
                // Resets Step and reverses the direction so the start is extended the same way;
                // Angle was computed before the end moved, so both ends follow the original
                // direction.
                Step = 0;
                Angle += 180;
                Angle = Geometry.angleToStandardRange(Angle);

                while (true) {
                    ++Step;
                    TempPoint.set(line.startX, line.startY);
                    TempPoint.shiftPointTo(Angle, Step);
                    if (!TempPoint.isInside(width, height)) {
                        blackColorAngle = -1;
                        break;
                    }
                    if (_COLOR_BLACK != pictureMap[TempPoint.Coordinate_X + TempPoint.Coordinate_Y
                            * width]) {
                        break;
                    }
                    p.setTo(TempPoint);
                }

                // Rejects the line when the backward walk reached the border, even though its end
                // point was already updated.
                if (blackColorAngle == -1) {
                    linesAngles[i] = -1;
                    continue;
                }

                while (true) {
                    ++Step;
                    TempPoint2.setTo(StartPoint);
                    TempPoint2.shiftPointTo(Angle, Step);
                    if (!TempPoint2.isInside(width, height)) {
                        break;
                    }
                    if (_COLOR_BLACK != pictureMap[TempPoint2.Coordinate_X + TempPoint2.Coordinate_Y
                            * width]) {
                        break;
                    }
                    p.setTo(TempPoint2);
                }

                line.setStartPoint(p);
            }
        }

        factory.freeSession(s);
    }

    /**
     * This method addes a new finder pattern.
     * When the buffer is full, the pattern replaces the smallest one if it is bigger.
     * @param p1x X of the far end of the first side
     * @param p1y Y of the far end of the first side
     * @param p2x X of the corner where the sides cross
     * @param p2y Y of the corner where the sides cross
     * @param p3x X of the far end of the second side
     * @param p3y Y of the far end of the second side
     * @param square its square, it is isn't acurate
     */
    protected void addLPattern(int p1x, int p1y, int p2x, int p2y, int p3x, int p3y, float square) {
        // While slots are free, the pattern is appended and minPattern updated. When the buffer is
        // full, a larger pattern overwrites the current smallest and the buffer is rescanned, and
        // a pattern no larger than the smallest is dropped. For example, with smallest 50, a new
        // 80 replaces it and the scan picks the next smallest, say 60.
        if (patternsCount < patternsBuffer.length) {
            patternsBuffer[patternsCount].set(p1x, p1y, p2x, p2y, p3x, p3y, square);

            if (square < minPattern.square) {
                minPattern = patternsBuffer[patternsCount];
            }
            patternsCount++;
        } else if (minPattern.square < square) {
            minPattern.set(p1x, p1y, p2x, p2y, p3x, p3y, square);
            LPattern newMinPattern = minPattern;
            // The rescan starts from the new pattern itself, so it stays the minimum if nothing
            // smaller remains.
            float minSquare = square;

            for (int i = 0, bufferLength = patternsBuffer.length; i < bufferLength; i++) {
                if (patternsBuffer[i].square < minSquare) {
                    newMinPattern = patternsBuffer[i];
                    minSquare = newMinPattern.square;
                }
            }
            minPattern = newMinPattern;
        }
    }

    /**
     * This method checks whether the middles of the two lines come closer
     * when both are shifted towards their black sides.
     * @param ipDoubleA first line
     * @param ipDubleAcolorAngle direction to the black side of the first line
     * @param ipDoubleB second line
     * @param ipDubleBcolorAngle direction to the black side of the second line
     * @return true if the shifted middles are closer than the original ones
     */
    protected boolean IsCode_DM(Line ipDoubleA, int ipDubleAcolorAngle, Line ipDoubleB,
                                int ipDubleBcolorAngle) {
        PointsSession s = factory.getSession();
        TPoint PointA = s.getPoint();
        TPoint PointB = s.getPoint();

        PointA.GetMiddlePointOfLength(ipDoubleA.startX, ipDoubleA.startY, ipDoubleA.endX,
                ipDoubleA.endY);
        PointB.GetMiddlePointOfLength(ipDoubleB.startX, ipDoubleB.startY, ipDoubleB.endX,
                ipDoubleB.endY);

        // This is the squared distance between the two midpoints, compared below with the distance
        // after each is moved 5 px towards its dark side.
        int SizeA = PointA.getSquaredDistanseTo(PointB);

        PointA.shiftPointTo(ipDubleAcolorAngle, 5);
        PointB.shiftPointTo(ipDubleBcolorAngle, 5);

        int SizeB = PointA.getSquaredDistanseTo(PointB);

        factory.freeSession(s);
        // True when the dark sides face each other: midpoints 10 px apart, each shifted 5 px
        // towards the other, go from 100 to 0.
        return (SizeA > SizeB);
    }

    /**
     * This method is used to find the finder pattern
     */
    protected void findLPatterns() {
        // Starts a fresh search; minPattern is reset to the first slot, which addLPattern compares
        // against.
        patternsCount = 0;
        minPattern = patternsBuffer[0];

        int minDist;
        int ang;

        // The side length ratio must lie between min1 and min0, and the folded angle between the
        // sides between min2 and min3 degrees.
        final float min0 = 3.0f;
        final float min1 = 0.3f;
        final float min2 = 40.0f;
        final float min3 = 160.0f;

        TPoint crossPoint = factory.getPoint();

        // A squared gap of 225 means two line ends up to 15 px apart count as meeting at the
        // corner.
        minDist = 225;
        // Each unordered pair of usable lines is tested once, with j starting after i.
        for (int i = 0, t = linesCount - 1, linesCount = this.linesCount; i < t; i++) {
            if (linesAngles[i] == -1) {
                continue;
            }
            Line iLine = linesBuffer[i];
            for (int j = i + 1; j < linesCount; j++) {
                if (linesAngles[j] == -1) {
                    continue;
                }
                Line jLine = linesBuffer[j];
                // Lengths 60 and 40 give 1.5 and pass, while 200 and 40 give 5 and are skipped.
                float ratio = linesBuffer[i].length / linesBuffer[j].length;

                if (ratio > min0 || ratio < min1) {
                    continue;
                }

                int angleI = TPoint.getDirection(iLine.startX, iLine.startY, iLine.endX, iLine.endY);
                int angleJ = TPoint.getDirection(jLine.startX, jLine.startY, jLine.endX, jLine.endY);
                // Directions can differ by up to 360, and subtracting 180 once folds the
                // difference. So 10 and 100 give 90 and pass, while 10 and 200 give 190, then 10,
                // and are skipped.
                ang = Math.abs(angleI - angleJ);

                if (ang > 180) {
                    ang -= 180;
                }
                if (ang < min2 || ang > min3) {
                    continue;
                }

                if (!IsCode_DM(iLine, linesAngles[i], jLine, linesAngles[j])) {
                    continue;
                }

                // Parallel lines have no crossing point, so they are filtered out before the
                // crossing is computed.
                if (iLine.isParallel(jLine)) {
                    continue;
                }

                // The crossing becomes the pattern corner p2 and must lie inside the image.
                crossPoint.setToSegmentsCrossPoint(iLine, jLine);

                if (!crossPoint.isInside(width, height)) {
                    continue;
                }

                // The two nearest ends meet at the corner, so the opposite ends become p1 and p3.
                // The four tests cover every pairing of ends and the first match wins, and the
                // square is the product of the side lengths, e.g. 60*40 = 2400.
                if (Line.getSquaredLength(iLine.startX, iLine.startY, jLine.startX, jLine.startY) <= minDist) {
                    addLPattern(iLine.endX, iLine.endY, crossPoint.Coordinate_X, crossPoint.Coordinate_Y,
                            jLine.endX, jLine.endY, iLine.length * jLine.length);
                    continue;
                }

                if (Line.getSquaredLength(iLine.startX, iLine.startY, jLine.endX, jLine.endY) <= minDist) {
                    addLPattern(iLine.endX, iLine.endY, crossPoint.Coordinate_X, crossPoint.Coordinate_Y,
                            jLine.startX, jLine.startY, iLine.length * jLine.length);
                    continue;
                }

                if (Line.getSquaredLength(iLine.endX, iLine.endY, jLine.startX, jLine.startY) <= minDist) {
                    addLPattern(iLine.startX, iLine.startY, crossPoint.Coordinate_X, crossPoint.Coordinate_Y,
                            jLine.endX, jLine.endY, iLine.length * jLine.length);
                    continue;
                }

                if (Line.getSquaredLength(iLine.endX, iLine.endY, jLine.endX, jLine.endY) <= minDist) {
                    addLPattern(iLine.startX, iLine.startY, crossPoint.Coordinate_X, crossPoint.Coordinate_Y,
                            jLine.startX, jLine.startY, iLine.length * jLine.length);
                }
            }
        }
        // crossPoint was taken singly rather than through a session, so it is returned with
        // freePoint.
        factory.freePoint(crossPoint);
    }

    /**
     * This method forms patterns to search in a special turn.
     * The first is the biggest square.
     */
    protected void oderPatternsForSearch() {
        // Exchange sort into descending square over the valid entries only; 10, 30, 20 becomes 30,
        // 20, 10. minPattern still refers to the same object, which now sits at the end, up to
        // ties.
        for (int i = 0, t = patternsCount - 1; i < t; i++) {
            for (int j = i + 1; j < patternsCount; j++) {
                if (patternsBuffer[i].square < patternsBuffer[j].square) {
                    LPattern Temp = patternsBuffer[i];
                    patternsBuffer[i] = patternsBuffer[j];
                    patternsBuffer[j] = Temp;
                }
            }
        }
    }

    @Override
    protected void dispose() {
        super.dispose();
    }

    protected void reset() {
        factory.reset();
    }
}
