/*
 * Mutable 3D float vector used as homogeneous coordinates by the homography calculators: the set
 * methods load it, shift adds, the scale methods multiply, and vectorProduct stores a cross
 * product.
 */
package com.garvofen.decoder.common.geometry;

public class Point3d {
    private float x;
    private float y;
    private float z;

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Takes x and y from the 2D point and z as given.
     */
    public void set(Point point, float z) {
        set(point.Coordinate_X, point.Coordinate_Y, z);
    }

    public void set(Point3d point) {
        set(point.x, point.y, point.z);
    }

    public void shift(float dx, float dy, float dz) {
        x += dx;
        y += dy;
        z += dz;
    }

    public void shift(Point3d delta) {
        shift(delta.x, delta.y, delta.z);
    }

    public void scale(float k) {
        x *= k;
        y *= k;
        z *= k;
    }

    /**
     * Sets this point to k times vector.
     */
    public void scaleVector(Point3d vector, float k) {
        set(vector.x * k, vector.y * k, vector.z * k);
    }

    /**
     * Sets this point to the cross product a x b.
     */
    public void vectorProduct(Point3d a, Point3d b) {
        set(a.y * b.z - a.z * b.y,
            a.z * b.x - a.x * b.z,
            a.x * b.y - a.y * b.x);
    }

    public static float scalarProduct(Point3d a, Point3d b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
