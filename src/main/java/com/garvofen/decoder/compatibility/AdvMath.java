/*
 * Math helpers for the CLDC-era scanner code: rounding, sign, percentages, an arctangent in
 * degrees and cosine/tangent tables indexed by whole degrees (0..360).
 */
package com.garvofen.decoder.compatibility;

public class AdvMath {

    /**
     * Cosine of each whole degree from 0 to 360; _COS[60] is 0.5.
     */
    public static final float[] _COS = new float[361];

    /**
     * Tangent of each whole degree from 0 to 360; _TAN[45] is 1.
     */
    public static final float[] _TAN = new float[361];

    static {
        for (int i = 0; i <= 360; i++) {
            double rad = Math.toRadians(i);
            _COS[i] = (float) Math.cos(rad);
            _TAN[i] = (float) Math.tan(rad);
        }
    }

    public static int round(float value) {
        return Math.round(value);
    }

    public static int sign(int value) {
        return (value > 0) ? 1 : ((value < 0) ? -1 : 0);
    }

    /**
     * Returns the given percentage of value; percentsValue(200, 15) is 30.
     */
    public static float percentsValue(float value, float percents) {
        return value * percents / 100.0f;
    }

    /**
     * Returns what percentage part is of total; percentsCount(200, 30) is 15.
     */
    public static float percentsCount(float total, float part) {
        return part * 100.0f / total;
    }

    /**
     * Arctangent in degrees, so atan(1) is 45.
     */
    public static float atan(float value) {
        return (float) Math.toDegrees(Math.atan(value));
    }
}
