/*
 * Array helpers for the CLDC-era scanner code: fills, a float sum, and searches within the first
 * entries of an int array.
 */
package com.garvofen.decoder.compatibility;

public class Arrays {

    public static void fill(int[] array, int value) {
        java.util.Arrays.fill(array, value);
    }

    public static void fill(float[] array, float value) {
        java.util.Arrays.fill(array, value);
    }

    /**
     * Sets the first count entries to value.
     */
    public static void fill(int[] array, int value, int count) {
        java.util.Arrays.fill(array, 0, count, value);
    }

    /**
     * Sets the entries from fromIndex up to, but not including, toIndex to value.
     */
    public static void fill(int[] array, int fromIndex, int toIndex, int value) {
        java.util.Arrays.fill(array, fromIndex, toIndex, value);
    }

    /**
     * Sum of the first count entries.
     */
    public static float summ(float[] array, int count) {
        float sum = 0;
        for (int i = 0; i < count; i++) sum += array[i];
        return sum;
    }

    /**
     * Index of the first entry equal to value, or -1.
     */
    public static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) return i;
        }
        return -1;
    }

    /**
     * True if one of the first length entries equals value.
     */
    public static boolean contains(int[] array, int length, int value) {
        for (int i = 0; i < length; i++) {
            if (array[i] == value) return true;
        }
        return false;
    }

    /**
     * The one of the first length entries nearest to value; on a tie the earlier entry wins.
     */
    public static int getClosestValue(int[] array, int length, int value) {
        int closest = array[0];
        for (int i = 1; i < length; i++) {
            if (Math.abs(array[i] - value) < Math.abs(closest - value)) closest = array[i];
        }
        return closest;
    }
}
