/*
 * Buffer limits of the QR code scanner, which decodes versions 1 to 20 (97 x 97 modules).
 */
package com.garvofen.decoder.qrcode;

interface VersionLimitations {
    int MAX_MODULES_PER_SIDE = 97;
    int MAX_MODULES_COUNT = MAX_MODULES_PER_SIDE * MAX_MODULES_PER_SIDE;
    /**
     * Alignment pattern coordinates per row in version 20 (6, 34, 62, 90).
     */
    int MAX_ALLIGMENT_PATTERNS_IN_LINE = 4;
    /**
     * The alignment grid adds a finder edge row and column on each side.
     */
    int MAX_ALIGMENT_GRID_POINTS = (MAX_ALLIGMENT_PATTERNS_IN_LINE + 2) * (MAX_ALLIGMENT_PATTERNS_IN_LINE + 2);
    /**
     * Total codewords of version 20.
     */
    int MAX_BYTE_BLOCKS_COUNT = 1085;
    /**
     * Numeric capacity of version 20-L.
     */
    int MAX_RESULT_STRING_LENGTH = 1843;
}
