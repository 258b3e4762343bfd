/*
 * Square ECC 200 symbol sizes from ISO/IEC 16022 (Table 7), indexed by version-1: 10x10 is
 * version 1 and 144x144 is version 24.
 */
package com.garvofen.decoder.specifications.datamatrix.ECC200;

public interface CodeGeometry {
    /**
     * Symbol side length in modules, finder and timing patterns included.
     */
    int[] SQUARE_MATRIX_SIZES = new int[] { 10,  12,  14,  16,  18,  20,  22,  24,  26,  32,  36,  40,
                                            44,  48,  52,  64,  72,  80,  88,  96, 104, 120, 132, 144};

    /**
     * Data regions per symbol: 1 up to 26x26, 2x2 up to 52x52, 4x4 up to 104x104, then 6x6.
     */
    int[] SQUARE_MATRIX_DATA_REGIONS = new int[] { 1,  1,  1,  1,  1,  1,  1,  1,  1,  4,  4,  4,
                                                   4,  4,  4, 16, 16, 16, 16, 16, 16, 36, 36, 36};
}
