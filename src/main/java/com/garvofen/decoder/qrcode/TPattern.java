/*
 * Represents one finder pattern as a square with four numbered sides (0..3) and four corners; each
 * corner has three points, with the outer one at index 2. Side midpoints and module sizes are
 * derived lazily from the outer corner points and cached per side, so reset must run before a
 * pattern is reused. Patterns are linked side to side. Once a centre pattern has two links,
 * setRightADownPatterns decides which neighbour is right and which is down, and recalculateCorners
 * rotates the per-side arrays of all three patterns so their side numbers agree. Scratch arrays
 * come from the owning PatternsOwner and are shared, so their contents last only for one call.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.tools.Geometry;
import com.garvofen.decoder.tools.TPoint;

/**
 * Поисковый паттерн QR Кода (квадрат 7x7 модулей). В процессе анализа 
 * изображения между паттернами устанавливаются связи. 
 * 
 * 
 */
class TPattern implements PatternAccess {

    /**
     * Координаты центра паттерна.
     */
    protected TPoint center;
    
    /**
     * Точки углов паттерна: для каждого из четырех углов по три точки. 
     * Внешняя точка угла хранится под индексом 2.
     */
    protected TPoint[][] corners;

    /**
     * Number of links to other patterns; setLinkWith raises it on both patterns and reset sets it
     * to zero.
     */
    protected int linksCount;

    /**
     * Связи с другими паттернами по каждой из четырех сторон. Если по 
     * стороне связи нет, элемент равен null.
     */
    protected TPattern[] links;

    
    /**
     * Midpoint cache where a null entry means not yet computed; a filled entry refers to the
     * object in the same slot of externalSideMiddlePointsBlank.
     */
    protected TPoint[] externalSideMiddlePoints;
    
    /**
     * Preallocated points that the cache writes into, so midpoints are computed without creating
     * new objects.
     */
    protected TPoint[] externalSideMiddlePointsBlank;

    /**
     * Вычисленные размеры модуля для каждой стороны паттерна. 
     * Значение -1 означает, что размер еще не вычислен.
     */
    protected float[] binaryModuleSizes;

    /**
     * Scratch arrays taken from the owner; the renumber methods overwrite objectBuffer and
     * floatBuffer, so their contents do not survive between calls.
     */
    protected int[] intBuffer;
    
    protected float[] floatBuffer;
    
    protected Object[] objectBuffer;
    
    /**
     * Neighbours chosen by setRightADownPatterns; rightSide and downSide hold the side of this
     * pattern that links to each one.
     */
    protected TPattern right, down;
    
    protected int rightSide, downSide;
    
    protected PatternsOwner parent;

    protected TPattern(PatternsOwner parent) {
        // The owner's buffers are kept as references and must hold at least four entries, one per
        // side, which the renumber methods rely on.
        this.intBuffer = parent.getIntBuffer();
        this.floatBuffer = parent.getFloatBuffer();
        this.objectBuffer = parent.getObjectBuffer();
        if(intBuffer.length < 4 || floatBuffer.length < 4 
                || objectBuffer.length < 4) 
        {
            throw new IllegalArgumentException("Buffers should be at " +
                    "least with length 4.");
        }
        // Every corner point object is created once here and then reused.
        this.corners = new TPoint[4][];
        for(int i = 0; i < corners.length; i++) {
            this.corners[i] = new TPoint[3];
            for(int j = 0; j < 3; j++) {
                corners[i][j] = new TPoint();
            }
        }
        this.links = new TPattern[4];
        this.externalSideMiddlePoints = new TPoint[4];
        externalSideMiddlePointsBlank = new TPoint[4];
        for(int i = 0; i < externalSideMiddlePointsBlank.length; i++) {
            externalSideMiddlePointsBlank[i] = new TPoint();
        }
        // Sizes start at 0 here rather than -1, so reset must run before
        // GetPatternBinaryModuleSizeTemp can rely on the -1 marker.
        this.binaryModuleSizes = new float[4];
        this.center = new TPoint();
    }
    
    /**
     * Clears the links, the midpoint cache and the module-size cache, but leaves corners, right,
     * down and their side numbers unchanged.
     */
    protected void reset() {
        linksCount = 0;
        for(int i = 0; i < links.length; i++) {
            links[i] = null;
        }
        for(int i = 0; i < externalSideMiddlePoints.length; i++) {
            externalSideMiddlePoints[i] = null;
        }
        for(int i = 0; i < binaryModuleSizes.length; i++) {
            // -1 marks a size as not yet computed; a real size is a distance divided by 7, so it
            // is never negative.
            binaryModuleSizes[i] = -1.0F;
        }
    }

    /**
     * Находит направление от середины противоположной стороны к середине 
     * заданной стороны.
     * 
     * @param SideNumber
     *  Номер стороны, который необходимо взять для поиска угла.
     * @return
     *  Угол направления в градусах.
     */
    private int getPerpendicularDirection(int SideNumber) {
        //Receive the coordinate of a half of a given pattern side.
        TPoint MiddlePoint = getExternalSideMiddlePoint(SideNumber);
        int SideNumberOpposite = GetNumberPatternSideOpposite(SideNumber);
        TPoint MiddlePoint_Opposite = getExternalSideMiddlePoint(SideNumberOpposite);

        //Calculate the directed angle between them.
        int TempAngle = MiddlePoint_Opposite.GetAngleBetweenTwoPoint(MiddlePoint);
        int ResultAngle = TempAngle;
        return ResultAngle;
    }

    /**
     * Side n spans corners n and n+1, with side 3 wrapping to corner 0. The angle is taken between
     * their outer points, using the same call as getPerpendicularDirection, from corner n+1 toward
     * corner n.
     */
    private int getSideAngle(int SideNumber) {
        int NumberInCorner1;
        int NumberInCorner2;
        
        switch(SideNumber) {
            case 0:
                NumberInCorner1 = 0;
                NumberInCorner2 = 1;
                break;
            case 1:
                NumberInCorner1 = 1;
                NumberInCorner2 = 2;
                break;
            case 2:
                NumberInCorner1 = 2;
                NumberInCorner2 = 3;
                break;
            case 3:
                NumberInCorner1 = 3;
                NumberInCorner2 = 0;
                break;
            default:
                throw new IllegalArgumentException("Side number should be " +
                            "in range [0..3]");
        }
            TPoint pPoint1InCorner = this.corners[NumberInCorner1][2];
            TPoint pPoint2InCorner = this.corners[NumberInCorner2][2];
            int pAngle = 
                pPoint2InCorner.GetAngleBetweenTwoPoint(pPoint1InCorner);
            return pAngle;
    }

    /**
     * Находит усредненный угол из перпендикулярного направления заданной 
     * стороны и угла следующей стороны. Если углы лежат по разные стороны 
     * от нуля, результат вычисляется через разницу между ними, иначе - как 
     * взвешенное среднее.
     * 
     * @return 
     *  Значение найденного угла.
     */
    protected int getAverageSideAngle(int SideNumber) {
        // Blends the outward normal of this side with the angle of the next side; with medianAngle
        // 100 and sideAngle 130, the weighted mean is round((200 + 130) / 3) = 110.
        int medianAngle = getPerpendicularDirection(SideNumber);
        
        int nextSideNumber = getNextPatternSide(SideNumber);
        int sideAngle = getSideAngle(nextSideNumber);
        
        int Difference = Geometry.GetDifferenceBetweenAngles(medianAngle, sideAngle);
        int result;
        // A plain mean breaks across the 0/360 seam: medianAngle 10 with sideAngle 350 would give
        // 123. Instead, the angle below 90 is moved back by half the difference; if that
        // difference is 20, the result is 10 - 10 = 0.
        if(medianAngle < 90 && sideAngle > 270) {
            medianAngle = Geometry.angleToStandardRange((medianAngle - (Difference >> 1)));
            result = medianAngle;
        } else {
            if(sideAngle < 90 && medianAngle > 270) {
                sideAngle = Geometry.angleToStandardRange(sideAngle - (Difference >> 1));
                result = sideAngle;
            } else {
                result = AdvMath.round((medianAngle * 2 + sideAngle) / 3.0F);
            }
        }
        
        return result;
    }

    /**
     * Возвращает середину внешней стороны паттерна. Вычисленные точки 
     * кешируются и повторно не пересчитываются.
     * 
     * @param SideNumber 
     *  Номер стороны для возвращения средней точки.
     * @return 
     *  Координата стороны. Нельзя изменять значение.
     */
    protected TPoint getExternalSideMiddlePoint(int SideNumber) {
        // Cached per side, so a midpoint reflects the corners as they were on the first request
        // until reset clears the cache.
        TPoint result = externalSideMiddlePoints[SideNumber];
        if(result == null) {
            int NumberInCorner1;
            int NumberInCorner2;
            //Compute the point.
            switch(SideNumber) {
                case 0:
                    NumberInCorner1 = 0;
                    NumberInCorner2 = 1;
                    break;
                case 1:
                    NumberInCorner1 = 1;
                    NumberInCorner2 = 2;
                    break;
                case 2:
                    NumberInCorner1 = 2;
                    NumberInCorner2 = 3;
                    break;
                case 3:
                    NumberInCorner1 = 3;
                    NumberInCorner2 = 0;
                    break;
                default:
                    throw new IllegalArgumentException("Side number shuld be" +
                    " in 0-3 range.");
            }
            TPoint pPoint1InCorner = this.corners[NumberInCorner1][2];
            TPoint pPoint2InCorner = this.corners[NumberInCorner2][2];
            //Determine the coordinate of a side.
            result = externalSideMiddlePointsBlank[SideNumber];
            result.GetMiddlePointOfLength(pPoint1InCorner, pPoint2InCorner);
            externalSideMiddlePoints[SideNumber] = result;
        }
        
        return result;
    }
    
    /**
     * True only when both this side and its opposite are unlinked; side 1, for example, needs
     * links[1] and links[3] to be null.
     */
    protected boolean isUnlinkedSide(int Side) {
        return links[Side] == null && links[GetNumberPatternSideOpposite(Side)] == null;
    }

    /**
     * Вычисляет размер модуля по расстоянию между серединами заданной и 
     * противоположной сторон. Результат кешируется.
     * 
     * @param SideNumber 
     *  Выбранная сторона для рассчетов, число между 0-3.
     * @return 
     *  Вычисленное значение размера модуля. 
     */
    protected float GetPatternBinaryModuleSizeTemp(int SideNumber) {
        float result = binaryModuleSizes[SideNumber];
        // The exact comparison with -1 works because the marker is assigned directly, not
        // computed.
        if(result == -1.0F) {
            //Receive the coordinate of a half of a given pattern side.
            TPoint MiddlePoint = getExternalSideMiddlePoint(SideNumber);
            int SideNumberOpposite = GetNumberPatternSideOpposite(SideNumber);
            TPoint MiddlePoint_Opposite =
                    getExternalSideMiddlePoint(SideNumberOpposite);
            
            //В QR-Кодах паттерны имеют размер 7x7 модулей.
            result = MiddlePoint.getDistatanceTo(MiddlePoint_Opposite) / 7.0F;
            // For example, midpoints 70 pixels apart give 10 pixels per module; the value is
            // cached only in this side's slot, not in the opposite one.
            binaryModuleSizes[SideNumber] = result;
        }

        return result;
    }
    
    /**
     * Links both ways in one call and raises both counts; linking the same pair twice counts the
     * link twice.
     */
    protected void setLinkWith(TPattern pattern, int linkedSide, int otherPatternLinkSide) {
        linksCount++;        
        links[linkedSide] = pattern;
        pattern.links[otherPatternLinkSide] = this;
        pattern.linksCount++;
    }

    /**
     * Определяет правый и нижний паттерны по связям центрального паттерна.
     */
    protected void setRightADownPatterns() {
        // Looks for two linked sides in a row. If side 0 is linked, down is side 1 when that is
        // linked; otherwise down is side 0 and right is side 3. If side 0 is unlinked, the first
        // linked side among 1 and 2 becomes right and the next side becomes down.
        TPattern curPattern = links[0];
        TPattern nextPattern = links[1];
        TPattern previousPattern;
        int lastLinkIndx = links.length - 1;
        
        // определение правого и нижнего паттернов
        
        if(curPattern == null) {
            for(int curSide = 1; curSide < lastLinkIndx; curSide++) {
                curPattern = links[curSide];
                if(curPattern != null) {
                    nextPattern = links[curSide + 1];
                    if(nextPattern == null) {
                        throw new IllegalStateException("Pattern is not center " +
                        "pattern");
                    }
                    rightSide = curSide;
                    right = curPattern;
                    down = nextPattern;
                    downSide = curSide+1;

                    return;
                }
            }
        } else {
            if(nextPattern == null) {
                previousPattern = links[lastLinkIndx];
                if(previousPattern == null) {
                    throw new IllegalStateException("Pattern is not center pattern");
                }
                right = previousPattern;
                rightSide = lastLinkIndx;
                down = curPattern;
                downSide = 0;
            } else {
                rightSide = 0;
                right = curPattern;
                down = nextPattern;
                downSide = 1;
            }
        
        }
    }
    
    /**
     * Циклически перенумеровывает элементы массива так, чтобы элемент с 
     * индексом indexNumber оказался на позиции fromIndex. Buffer используется 
     * для временного хранения старых значений.
     */
    protected static void renumberCornersArr(TPoint[][] source, Object[] buffer, 
            int fromIndex, int indexNumber) 
    {
        //Preserve the old corners array.        
        for(int i = 0; i < source.length; i++) {
            // The old rows are saved first because source is overwritten in place during the
            // rotation.
            buffer[i] = source[i];
        }
        //Change the array.
        int count = 0;
        // Four steps rotate the array so that old slot indexNumber lands in slot fromIndex and the
        // rest follow in side order; with fromIndex 0 and indexNumber 2, old slots 2, 3, 0, 1
        // become new slots 0, 1, 2, 3.
        while(count < 4) {
            source[fromIndex] = ((TPoint[])buffer[indexNumber]);
            indexNumber = getNextPatternSide(indexNumber);
            fromIndex = getNextPatternSide(fromIndex);
            count++;
        }
    }

    /**
     * The same rotation for midpoint arrays; null cache entries move along with their sides.
     */
    protected static void renumberMiddlePointsArr(TPoint[] source, Object[] buffer, 
            int fromIndex, int indexNumber) 
    {
        //Preserve the old array.        
        for(int i = 0; i < source.length; i++) {
            buffer[i] = source[i];
        }
        //Change the array.
        int count = 0;
        while(count < 4) {
            source[fromIndex] = ((TPoint)buffer[indexNumber]);
            indexNumber = getNextPatternSide(indexNumber);
            fromIndex = getNextPatternSide(fromIndex);
            count++;
        }
    }

    /**
     * Float version of the rotation, so a cached size or the -1 marker stays with its side.
     */
    protected static void renumberBinaryModuleSizesArr(float[] source, 
            float[] buffer, int fromIndex, int indexNumber) 
    {
        //Preserve the old array.        
        for(int i = 0; i < source.length; i++) {
            buffer[i] = source[i];
        }

        //Change the array.
        int count = 0;
        while(count < 4) {
            source[fromIndex] = buffer[indexNumber];
            indexNumber = getNextPatternSide(indexNumber);
            fromIndex = getNextPatternSide(fromIndex);
            count++;
        }
    }

    protected void recalculateCorners() {
        if(right == null || down == null) {
            throw new IllegalStateException("Pattern is not center pattern or right" +
                    " / down pattern has not been seted");
        }

        //Renumber the corners of the center pattern.
        int NumberSide = rightSide;
        // The side opposite the link to the right pattern becomes side 0; with rightSide 1, old
        // side 3 becomes side 0 and old side 1 becomes side 2.
        NumberSide = GetNumberPatternSideOpposite(NumberSide);
        renumberCornersArr(corners, objectBuffer, 0, NumberSide);
        renumberMiddlePointsArr(externalSideMiddlePoints, objectBuffer, 0, NumberSide);
        // The cache and its backing points are rotated with identical arguments, so each cached
        // entry still refers to the point in its own slot.
        renumberMiddlePointsArr(externalSideMiddlePointsBlank, objectBuffer, 0, NumberSide);
        renumberBinaryModuleSizesArr(binaryModuleSizes, floatBuffer, 0, NumberSide);

        //Renumber the corners of the right pattern.
        NumberSide = right.getLinkedSideNumber();
        renumberCornersArr(right.corners, objectBuffer, 0, NumberSide);
        renumberMiddlePointsArr(right.externalSideMiddlePoints, objectBuffer, 0, NumberSide);
        renumberMiddlePointsArr(right.externalSideMiddlePointsBlank, objectBuffer, 0, NumberSide);
        renumberBinaryModuleSizesArr(right.binaryModuleSizes, floatBuffer, 0, NumberSide);

        //Renumber the corners of the down pattern.
        NumberSide = down.getLinkedSideNumber();
        // The down pattern's linked side becomes side 1 rather than side 0.
        renumberCornersArr(down.corners, objectBuffer, 1, NumberSide);
        renumberMiddlePointsArr(down.externalSideMiddlePoints, objectBuffer, 1, NumberSide);
        renumberMiddlePointsArr(down.externalSideMiddlePointsBlank, objectBuffer, 1, NumberSide);
        renumberBinaryModuleSizesArr(down.binaryModuleSizes, floatBuffer, 1, NumberSide);
    }
    
    protected int getLinkedSideNumber() {
        // Returns the lowest-numbered linked side, which for a pattern with a single link is that
        // link's side.
        for(int i = 0; i < links.length; i++) {
            if(links[i] != null) {
                return i;
            }
        }
        throw new IllegalStateException("Pattern is not linked!");
    }

    /**
     * Get the next side.
     * @param Side - the current side (0..3).
     * @return The next side.
     */
    protected static int getNextPatternSide(int Side) {
        // Wraps 3 to 0; inputs outside 0..3 are not checked, so 5 returns 6.
        return Side < 3 ? Side + 1 : 0;
    }

    /**
     * Get the previous side.
     * @param Side - the current side (0..3).
     * @return The previous side.
     */
    protected static int getPreviousPatternSide(int Side) {
        // Wraps 0 to 3; any value above 0 is simply decremented.
        return Side > 0 ? Side - 1 : 3;
    }

    /**
     * Находит сторону, перпендикулярное направление которой противоположно 
     * заданному направлению с допустимым отклонением.
     * 
     * @param direction 
     *  Направление, используемое для поиска.
     * @param trustingRange 
     *  Допустимое отклонение угла.
     * @return 
     *  Номер найденной стороны или 0, если сторона не найдена.
     */
    protected int getSideWithPerpendicularDirectionOppositeTo(int direction, int trustingRange) {
        //Recalculate the vector angle.
        int ResultNumberSide = 0;
        // The window is centred on the reverse direction. If angleToStandardRange maps -150 to
        // 210, then direction 30 with trustingRange 20 accepts perpendicular angles from 190 to
        // 230.
        int VectorAngle = direction - 180;
        VectorAngle = Geometry.angleToStandardRange(VectorAngle);
        int VectorAngleMin = VectorAngle - trustingRange;
        int VectorAngleMax = VectorAngle + trustingRange;
        VectorAngleMin = Geometry.angleToStandardRange(VectorAngleMin);
        VectorAngleMax = Geometry.angleToStandardRange(VectorAngleMax);
        for(int Side = 0; Side < 4; Side++) {
            int RealAngle = getPerpendicularDirection(Side);
            //Проверка - находится ли угол в диапазоне между 
            //минимальным и максимальным?
            if(Geometry.IsAngleBetweenAngles(RealAngle, VectorAngleMin, VectorAngleMax)) {
                // The first matching side wins. The result is 0 both when side 0 matches and when
                // no side matches.
                ResultNumberSide = Side;
                break;
            }
        }

        return ResultNumberSide;
    }

    /**
     * Возвращает номер стороны, противоположной заданной.
     */
    protected static int GetNumberPatternSideOpposite(int NumSide) {
        // Opposite sides differ by two: 0 pairs with 2, and 1 pairs with 3.
        switch(NumSide) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 0;
            case 3:
                return 1;
            default:
                throw new IllegalArgumentException("Side number shuld be " +
                        "in 0-3 range.");
        }
    }
}
