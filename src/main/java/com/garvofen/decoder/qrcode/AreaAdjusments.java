/*
 * Holds one offset per corner of a grid cell as four Point3d values. setAdjusmentFor fills one
 * corner at a time from the kind of grid point, its row and column in a grid of gridSide points,
 * and the corner asked for. reset sets all four back to zero. A bad vertex or point type throws
 * IllegalArgumentException before any offset is written.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.geometry.Point3d;

class AreaAdjusments implements CornersEnumeration {

    Point3d UpLeft;
    Point3d UpRigth;
    Point3d DownRight;
    Point3d DownLeft;

    AreaAdjusments() {
        UpLeft = new Point3d();
        UpRigth = new Point3d();
        DownRight = new Point3d();
        DownLeft = new Point3d();
    }

    void reset() {
        UpLeft.set(0, 0, 0);
        UpRigth.set(0, 0, 0);
        DownRight.set(0, 0, 0);
        DownLeft.set(0, 0, 0);
    }

    /**
     * The vertex picks which stored point to overwrite. The point type and the grid position then
     * decide the value, and only the chosen corner changes.
     */
    void setAdjusmentFor(byte PointType, int VertexNumber, int NumberOfRow, int NumberOfColumn, int gridSide) {
        Point3d opAdjPoint;
        switch (VertexNumber) {
            case _CORNER_IN_PATTERN_LD:
                opAdjPoint = DownLeft;
                break;
            case _CORNER_IN_PATTERN_LU:
                opAdjPoint = UpLeft;
                break;
            case _CORNER_IN_PATTERN_RU:
                opAdjPoint = UpRigth;
                break;
            case _CORNER_IN_PATTERN_RD:
                opAdjPoint = DownRight;
                break;
            default:
                throw new IllegalArgumentException(
                        "Vertex argument should be one of: " +
                                "PatternAccess." +
                                " + (" +
                                "_CORNER_IN_PATTERN_LD, " +
                                "_CORNER_IN_PATTERN_LU, " +
                                "_CORNER_IN_PATTERN_RU, " +
                                "_CORNER_IN_PATTERN_RD" +
                                ")."
                );
        }

        if (PointType == AligmentPatternGridPoint.FinderPatternMarker) {
            // Nonzero offsets arise only at positions (1, 1), (1, gridSide - 2) and (gridSide - 2,
            // 1), and only for two corners each; every other finder-marker case gets zero. For
            // example, with gridSide 7, row 1 and column 5 give RD (0, 1, 0) and LU (-1, 0, 0).
            if ((NumberOfRow == 1) && (NumberOfColumn == 1)) {
                if (VertexNumber == _CORNER_IN_PATTERN_LD) {
                    opAdjPoint.set(0, 1, 0);
                } else if (VertexNumber == _CORNER_IN_PATTERN_RU) {
                    opAdjPoint.set(1, 0, 0);
                } else {
                    opAdjPoint.set(0, 0, 0);
                }
            } else if ((NumberOfRow == 1) && (NumberOfColumn == gridSide - 2)) {
                if (VertexNumber == _CORNER_IN_PATTERN_RD) {
                    opAdjPoint.set(0, 1, 0);
                } else if (VertexNumber == _CORNER_IN_PATTERN_LU) {
                    opAdjPoint.set(-1, 0, 0);
                } else {
                    opAdjPoint.set(0, 0, 0);
                }
            } else if ((NumberOfRow == gridSide - 2) && (NumberOfColumn == 1)) {
                if (VertexNumber == _CORNER_IN_PATTERN_RD) {
                    opAdjPoint.set(1, 0, 0);
                } else if (VertexNumber == _CORNER_IN_PATTERN_LU) {
                    opAdjPoint.set(0, -1, 0);
                } else {
                    opAdjPoint.set(0, 0, 0);
                }
            } else {
                opAdjPoint.set(0, 0, 0);
            }
        } else if (PointType == AligmentPatternGridPoint.AlignmentPatternMarker) {
            // Every corner moves half a step outward diagonally, whatever the row and column.
            if (VertexNumber == _CORNER_IN_PATTERN_LD) {
                opAdjPoint.set(-0.5f, 0.5f, 0);
            } else if (VertexNumber == _CORNER_IN_PATTERN_RD) {
                opAdjPoint.set(0.5f, 0.5f, 0);
            } else if (VertexNumber == _CORNER_IN_PATTERN_RU) {
                opAdjPoint.set(0.5f, -0.5f, 0);
            } else if (VertexNumber == _CORNER_IN_PATTERN_LU) {
                opAdjPoint.set(-0.5f, -0.5f, 0);
            }
        } else if (PointType == AligmentPatternGridPoint.CrossPointMarker) {
            // Points in the first or last column move half a step vertically; all other columns
            // move half a step horizontally.
            if ((NumberOfColumn == 0) || (NumberOfColumn == gridSide - 1)) {
                if (VertexNumber == _CORNER_IN_PATTERN_LD) {
                    opAdjPoint.set(0, 0.5f, 0);
                } else if (VertexNumber == _CORNER_IN_PATTERN_RD) {
                    opAdjPoint.set(0, 0.5f, 0);
                } else if (VertexNumber == _CORNER_IN_PATTERN_RU) {
                    opAdjPoint.set(0, -0.5f, 0);
                } else if (VertexNumber == _CORNER_IN_PATTERN_LU) {
                    opAdjPoint.set(0, -0.5f, 0);
                }
            } else {
                if (VertexNumber == _CORNER_IN_PATTERN_LD) {
                    opAdjPoint.set(-0.5f, 0, 0);
                } else if (VertexNumber == _CORNER_IN_PATTERN_RD) {
                    opAdjPoint.set(0.5f, 0, 0);
                } else if (VertexNumber == _CORNER_IN_PATTERN_RU) {
                    opAdjPoint.set(0.5f, 0, 0);
                } else if (VertexNumber == _CORNER_IN_PATTERN_LU) {
                    opAdjPoint.set(-0.5f, 0, 0);
                }
            }

            // The two points next to the far corner get an extra 0.1 added on top of the value
            // just set. For example, RD at row gridSide - 2 in the last column becomes (0, 0.6,
            // 0).
            if ((NumberOfColumn == gridSide - 2) && (NumberOfRow == gridSide - 1)) {
                opAdjPoint.shift(0.1f, 0, 0);
            } else if ((NumberOfRow == gridSide - 2) && (NumberOfColumn == gridSide - 1)) {
                opAdjPoint.shift(0, 0.1f, 0);
            }
        } else if (PointType == AligmentPatternGridPoint.IntersectionInsteadOfAP) {
            // LD and LU share (0, -0.5, 0), while RD and RU move one whole step in x and half a
            // step down or up.
            if (VertexNumber == _CORNER_IN_PATTERN_LD) {
                opAdjPoint.set(0, -0.5f, 0);
            } else if (VertexNumber == _CORNER_IN_PATTERN_RD) {
                opAdjPoint.set(1, 0.5f, 0);
            } else if (VertexNumber == _CORNER_IN_PATTERN_RU) {
                opAdjPoint.set(1, -0.5f, 0);
            } else if (VertexNumber == _CORNER_IN_PATTERN_LU) {
                opAdjPoint.set(0, -0.5f, 0);
            }
        } else {
            throw new IllegalArgumentException(
                    "pointType argument should be one of " +
                            "AligmentPatternGridPoint." +
                            " + (" +
                            "FinderPatternMarker, " +
                            "AlignmentPatternMarker, " +
                            "CrossPointMarker, " +
                            "IntersectionInsteadOfAP" +
                            ")."
            );
        }
    }
}
