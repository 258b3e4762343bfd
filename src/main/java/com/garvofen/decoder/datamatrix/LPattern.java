/*
 * Holds one candidate L-shaped finder pattern: the far ends of its two sides, the corner between
 * them, and a size estimate used for ranking.
 */
package com.garvofen.decoder.datamatrix;

/**
 * A utility class for writing result points of finder patterns.
 */
class LPattern {
    protected int p1x, p1y;
    protected int p2x, p2y;
    protected int p3x, p3y;
    /**
     * Used only for ordering and replacement; equals ignores it and compares just the six
     * coordinates.
     */
    protected float square;

    protected void set(int p1x, int p1y, int p2x, int p2y, int p3x, int p3y, float square) {
        this.p1x = p1x;
        this.p1y = p1y;
        this.p2x = p2x;
        this.p2y = p2y;
        this.p3x = p3x;
        this.p3y = p3y;
        this.square = square;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LPattern) {
            LPattern p = (LPattern) obj;
            if (p1x == p.p1x && p1y == p.p1y && p2x == p.p2x && p2y == p.p2y && p3x == p.p3x && p3y == p.p3y) {
                return true;
            }
        }
        return false;
    }
}
