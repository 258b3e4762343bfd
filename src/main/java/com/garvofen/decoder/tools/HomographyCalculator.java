/*
 * Computes a 3x3 projective matrix that sends the corners of an axis-aligned width-by-height
 * rectangle onto four given image points, then maps rectangle coordinates through it. Calls must
 * follow the order init, setInitialRectrangle, setRetrangleProjection, computeHomography,
 * setPointToProjection. The arrays are allocated once in init and overwritten on every
 * computation. The matrix is the product of one taking a reference frame to the projected corners
 * and the inverse of one taking that frame to the rectangle corners, scaled so its last entry is
 * 1.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.geometry.GeometryTools;
import com.garvofen.decoder.common.geometry.Point;
import com.garvofen.decoder.common.geometry.Point3d;

/*
    HomographyCalculator class is a utility class to find the homography matrix
    between a rectangle and its projection in the plane.
    The size of the initial rectangle is given by the method setInitialRectrangle(width, height)
*/

public class HomographyCalculator {

    //4 points of the initial rectangle
    protected Point3d[] initial;
    //4 points of the projected rectangle
    protected Point3d[] projection;
    //homography matrices
    protected float[] H, Hinv, H1, H1inv, H2, H2inv, tmp;
    // tmp variables
    protected Point3d[] cp, col, lig, pv;
    protected Point3d t;
    protected float[] det;

    /** Method init allocates memory for the internal variables of this class*/
    public void init() {
        // Must run before any other method, since every array and Point3d used later is created
        // only here.
        int i;
        initial = new Point3d[4];
        projection = new Point3d[4];
        for (i = 0; i < 4; i++) {
            initial[i] = new Point3d();
            projection[i] = new Point3d();
        }

        H = new float[9];
        Hinv = new float[9];
        H1 = new float[9];
        H1inv = new float[9];
        H2 = new float[9];
        H2inv = new float[9];
        tmp = new float[9];

        cp = new Point3d[6];
        col = new Point3d[6];
        lig = new Point3d[6];
        pv = new Point3d[6];

        for (i = 0; i < 6; i++) {
            cp[i] = new Point3d();
            col[i] = new Point3d();
            lig[i] = new Point3d();
            pv[i] = new Point3d();
        }

        t = new Point3d();
        det = new float[6];
    }

    /** setInitialRectrangle sets the 4 points of the initial rectangle*/
    protected void setInitialRectrangle(
            int width, int height
    ) {
        // Corners go in the order (0,0), (w,0), (w,h), (0,h), each with z = 1;
        // setRetrangleProjection's points pair up by index, so cornprec is the image of (0,0),
        // corncur of (w,0), and so on.
        initial[0].set(0.0f, 0.0f, 1.0f);
        initial[1].set((float) width, 0.0f, 1.0f);
        initial[2].set((float) width, (float) height, 1.0f);
        initial[3].set(0.0f, (float) height, 1.0f);
    }

    /** setRetrangleProjection sets the 4 points of the projection rectangle*/
    protected void setRetrangleProjection(
            Point cornprec,
            Point corncur,
            Point cornnext,
            Point cornlast
    ) {
        projection[0].set(cornprec, 1.0f);
        projection[1].set(corncur, 1.0f);
        projection[2].set(cornnext, 1.0f);
        projection[3].set(cornlast, 1.0f);
    }

    //internal method to calculate the homography
    protected void computeHomography() {
        //cross products for the projection rectangle
        cp[0].vectorProduct(projection[2], projection[3]);
        cp[1].vectorProduct(projection[0], projection[3]);
        cp[2].vectorProduct(projection[2], projection[0]);
        //cross products for the initial rectangle
        cp[3].vectorProduct(initial[2], initial[3]);
        cp[4].vectorProduct(initial[0], initial[3]);
        cp[5].vectorProduct(initial[2], initial[0]);
        t.vectorProduct(projection[2], projection[3]);
        t.vectorProduct(initial[2], initial[3]);
        //determinants
        det[0] = Point3d.scalarProduct(projection[0], cp[0]);
        det[1] = Point3d.scalarProduct(projection[1], cp[1]);
        det[2] = Point3d.scalarProduct(projection[1], cp[2]);
        det[3] = Point3d.scalarProduct(initial[0], cp[3]);
        det[4] = Point3d.scalarProduct(initial[1], cp[4]);
        det[5] = Point3d.scalarProduct(initial[1], cp[5]);
        //columns
        col[0].scaleVector(projection[1], det[0]);
        col[1].scaleVector(projection[2], det[1]);
        col[2].scaleVector(projection[3], det[2]);
        col[3].scaleVector(initial[1], det[3]);
        col[4].scaleVector(initial[2], det[4]);
        col[5].scaleVector(initial[3], det[5]);
        //further products
        pv[0].vectorProduct(initial[2], initial[3]);
        // For columns a, b and c, the inverse matrix has rows b×c, c×a and a×b divided by the
        // determinant; these products supply those rows.
        pv[1].vectorProduct(initial[3], initial[1]);
        pv[2].vectorProduct(initial[1], initial[2]);
        pv[3].vectorProduct(projection[2], projection[3]);
        pv[4].vectorProduct(projection[3], projection[1]);
        pv[5].vectorProduct(projection[1], projection[2]);
        //check the denominators (determinants)
        if ((det[0] == (float) 0.0) || (det[1] == (float) 0.0) || (det[2] == (float) 0.0) || (det[3] == (float) 0.0) || (det[4] == (float) 0.0) || (det[5] == (float) 0.0)) {
            // A zero weight means corner 0 lies on a line through two of the other corners, in the
            // rectangle or in the projection; H is then reset by setToSingleMatrix and the method
            // returns early.
            GeometryTools.setToSingleMatrix(H);
            return;
        }
        //rows
        lig[0].scaleVector(pv[0], 1.0f / det[3]);
        lig[1].scaleVector(pv[1], 1.0f / det[4]);
        lig[2].scaleVector(pv[2], 1.0f / det[5]);
        lig[3].scaleVector(pv[3], 1.0f / det[0]);
        lig[4].scaleVector(pv[4], 1.0f / det[1]);
        lig[5].scaleVector(pv[5], 1.0f / det[2]);
        //H1<sup>-1</sup> Matrix
        H1inv[0] = lig[0].getX();
        H1inv[1] = lig[0].getY();
        H1inv[2] = lig[0].getZ();
        H1inv[3] = lig[1].getX();
        H1inv[4] = lig[1].getY();
        H1inv[5] = lig[1].getZ();
        H1inv[6] = lig[2].getX();
        H1inv[7] = lig[2].getY();
        H1inv[8] = lig[2].getZ();
        //H2 Matrix
        H2[0] = col[0].getX();
        H2[3] = col[0].getY();
        H2[6] = col[0].getZ();
        H2[1] = col[1].getX();
        H2[4] = col[1].getY();
        H2[7] = col[1].getZ();
        H2[2] = col[2].getX();
        H2[5] = col[2].getY();
        H2[8] = col[2].getZ();
        //Product
        GeometryTools.matrixProduct(H2, H1inv, tmp);
        //normalize
        for (int k = 0; k < H.length; k++) {
            // tmp holds the product of H2 and H1inv (rectangle to reference frame, then frame to
            // projection); dividing by tmp[8] fixes the arbitrary scale so H[8] becomes 1.
            H[k] = tmp[k] / tmp[8];
        }
    }

    /** setPointToProjection sets the point given by initialX and initialY
    in its final position according to the projection*/
    protected void setPointToProjection(Point point, float initialX, float initialY) {

        // H is applied to (x, y, 1) to get homogeneous coordinates, and dividing by zz yields the
        // image point.
        double xx = (H[0] * initialX) + (H[1] * initialY) + H[2];
        double yy = (H[3] * initialX) + (H[4] * initialY) + H[5];
        double zz = (H[6] * initialX) + (H[7] * initialY) + H[8];
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative results,
        // e.g. 12.6 gives 13; negative results are truncated toward zero after the shift, so -1.7
        // gives -1.
        point.set((int) ((xx / zz) + 0.5), (int) ((yy / zz) + 0.5));
    }

}
