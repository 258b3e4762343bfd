/*
 * Static helpers for integer angles on a 0..360 circle, treating angles just above 0 and just
 * below 360 as neighbours rather than a full turn apart. Wrap-around is handled by adding 360 to
 * the smaller angle when it lies in the first quadrant and the larger lies in the last one, so
 * differences and midpoints come out across zero. IsSquareCorrect combines side-length ratios with
 * GetDifferenceBetweenAngles to accept four corners only when their sides are near-equal and
 * opposite sides have near-equal angles.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.geometry.GeometryTools;

/**
 * Класс используется для проведения неких вычислений с углами.
 * Часто хочется получить формулу расчета разности двух углов между собой -
 * но простое их вычитание "в лоб" не всегда дает верный результат
 * (например, -5 и 355 "визуально" - это одно и то же, но стандартное
 * вычитание все равно покажет разность 360).
 */

public class Geometry
        extends
        GeometryTools {
    /**
     * Проверяет, находится ли указанный угол между заданными углами
     */
    public static boolean IsAngleBetweenAngles(int Angle,
                                               int AngleLeft,
                                               int AngleRight) {
        // When the range crosses zero (left above right), the right bound and any angle below the
        // left bound are lifted by 360. Example: 10 between 350 and 20 becomes 370 between 350 and
        // 380, so true. The bounds themselves are excluded.
        if (AngleLeft > AngleRight) {
            if (Angle < AngleLeft) {
                Angle += 360;
            }
            AngleRight += 360;
        }

        return Angle > AngleLeft &&
                Angle < AngleRight;
    }

    /**
     * Получить разность между двумя углами
     */
    public static int GetDifferenceBetweenAngles(int AngleFirst,
                                                 int AngleSecond) {
        int AngleMax;
        int AngleMin;
        if (AngleFirst > AngleSecond) {
            AngleMax = AngleFirst;
            AngleMin = AngleSecond;
        } else {
            AngleMax = AngleSecond;
            AngleMin = AngleFirst;
        }
        // Wrap applies only for a first-quadrant minimum paired with a last-quadrant maximum: 5
        // and 355 give 365 - 355 = 10, while 100 and 350 stay 250. The result is never negative.
        if (AngleMin >= 0 && AngleMin <= 90 &&
                AngleMax >= 270 && AngleMax <= 360) {
            AngleMin += 360;
        }

        return Math.abs(AngleMax - AngleMin);
    }

    /**
     * Убедиться в том, что 4 точки образуют прямоугольник (то есть,
     * что соотношение сторон и углов находится в эпсилон-окрестности).
     */
    public static boolean IsSquareCorrect(TPoint pPointLU,
                                          TPoint pPointRU,
                                          TPoint pPointRD,
                                          TPoint pPointLD,
                                          int maxDifferenceBetweenAngles,
                                          float maxDifferenceBetweenSides) {
        // Сравниваем длины сторон
        float SideSize1 = pPointLU.getDistatanceTo(pPointRU),
                SideSize2 = pPointRD.getDistatanceTo(pPointLD),
                SideSize3 = pPointRU.getDistatanceTo(pPointRD),
                SideSize4 = pPointLD.getDistatanceTo(pPointLU);
        // Both trackers start at the first side, so the else-if per side is enough: a value cannot
        // be a new maximum and a new minimum at once.
        float SideSizeMax = SideSize1,
                SideSizeMin = SideSize1;
        if (SideSize2 > SideSizeMax) {
            SideSizeMax = SideSize2;
        } else {
            if (SideSize2 < SideSizeMin) {
                SideSizeMin = SideSize2;
            }
        }
        if (SideSize3 > SideSizeMax) {
            SideSizeMax = SideSize3;
        } else {
            if (SideSize3 < SideSizeMin) {
                SideSizeMin = SideSize3;
            }
        }
        if (SideSize4 > SideSizeMax) {
            SideSizeMax = SideSize4;
        } else {
            if (SideSize4 < SideSizeMin) {
                SideSizeMin = SideSize4;
            }
        }

        // The ratio max/min is at least 1, so a maxDifferenceBetweenSides below 1 rejects every
        // shape; a zero-length side next to a non-zero one makes the ratio infinite and fails the
        // check.
        if (SideSizeMax / SideSizeMin > maxDifferenceBetweenSides) {
            return false;
        } else {
            // Сравниваем углы
            int HorizontalSideAngles1 = pPointLU.GetAngleBetweenTwoPoint(pPointRU),
                    HorizontalSideAngles2 = pPointLD.GetAngleBetweenTwoPoint(pPointRD),
                    VerticalSideAngles1 = pPointLU.GetAngleBetweenTwoPoint(pPointLD),
                    VerticalSideAngles2 = pPointRU.GetAngleBetweenTwoPoint(pPointRD);
            // Opposite sides are paired, each measured from the same end: top LU→RU with bottom
            // LD→RD, then left LU→LD with right RU→RD; the vertical pair is checked only if the
            // horizontal pair passes.
            int AnglesDifference = GetDifferenceBetweenAngles(HorizontalSideAngles1, HorizontalSideAngles2);
            if (AnglesDifference > maxDifferenceBetweenAngles) {
                return false;
            } else {
                AnglesDifference = GetDifferenceBetweenAngles(VerticalSideAngles1, VerticalSideAngles2);
                return AnglesDifference <= maxDifferenceBetweenAngles;
            }
        }
    }

    /**
     * Получить средний угол между двумя углами
     */
    public static int GetMiddleAngleBetweenAngles(int AngleFirst,
                                                  int AngleSecond) {
        int pMinAngleNumber,
                pMaxAngleNumber;
        if (AngleFirst > AngleSecond) {
            pMinAngleNumber = AngleSecond;
            pMaxAngleNumber = AngleFirst;
        } else {
            pMinAngleNumber = AngleFirst;
            pMaxAngleNumber = AngleSecond;
        }
        // Same wrap rule as GetDifferenceBetweenAngles, then integer halving and folding back: 10
        // and 350 give (350 + 370) / 2 = 360, returned as 0; 80 and 300 give 740 / 2 = 370,
        // returned as 10.
        if (pMinAngleNumber >= 0 && pMinAngleNumber <= 90 &&
                pMaxAngleNumber >= 270 && pMaxAngleNumber <= 360) {
            pMinAngleNumber += 360;
        }

        int ResultAngle = angleToStandardRange((pMaxAngleNumber + pMinAngleNumber) / 2);

        return ResultAngle;
    }

    /**
     * Получить разность между двумя углами (с указанием компоненты,
     * где первый угол больше легежащего после него, --- тогда будет
     * отрицательное число)
     */
    public static int GetDifferenceFromFirstAngle(int AngleFirst,
                                                  int AngleSecond) {
        int pMinAngleNumber,
                pMaxAngleNumber;
        boolean pMinAngleIsSecond;
        // pMinAngleIsSecond records which argument was smaller so the sign can be applied at the
        // end.
        if (AngleFirst > AngleSecond) {
            pMinAngleNumber = AngleSecond;
            pMaxAngleNumber = AngleFirst;
            pMinAngleIsSecond = true;
        } else {
            pMinAngleNumber = AngleFirst;
            pMaxAngleNumber = AngleSecond;
            pMinAngleIsSecond = false;
        }
        // The first-quadrant test here is < 90 rather than <= 90. When wrapping, the lifted angle
        // becomes the larger one, so min and max swap and the sign flag flips.
        if (pMinAngleNumber >= 0 && pMinAngleNumber < 90 &&
                pMaxAngleNumber >= 270 && pMaxAngleNumber <= 360) {
            int pAngleTemp;
            pMinAngleNumber += 360;
            pAngleTemp = pMaxAngleNumber;
            pMaxAngleNumber = pMinAngleNumber;
            pMinAngleNumber = pAngleTemp;
            if (pMinAngleIsSecond) {
                pMinAngleIsSecond = false;
            } else {
                pMinAngleIsSecond = true;
            }
        }

        // The result is AngleSecond minus AngleFirst taken across zero where the wrap applies: 30,
        // 50 gives 20; 50, 30 gives -20; 10, 350 wraps to 370 - 350 = 20, negated to -20.
        int ResultDifference = pMaxAngleNumber - pMinAngleNumber;
        if (pMinAngleIsSecond) {
            ResultDifference *= -1;
        }
        return ResultDifference;
    }

    /**
     * Представить угол в стандартной диапазоне (0-359).
     */
    public static int angleToStandardRange(int angle) {
        // Only a single 360 shift is made, so the result lands in 0..359 only for inputs from -360
        // to 719; for negatives 360 - (-angle) equals 360 + angle, e.g. -30 gives 330.
        if (angle >= 360) {
            angle -= 360;
        } else {
            if (angle < 0) {
                angle = 360 - (angle * -1);
            }
        }

        return angle;
    }
}
