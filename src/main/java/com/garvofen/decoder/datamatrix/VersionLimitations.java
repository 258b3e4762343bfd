/*
 * Buffer limits of the DataMatrix scanner, which reads square ECC 200 symbols of versions 1 to 15
 * (10x10 to 52x52).
 */
package com.garvofen.decoder.datamatrix;

interface VersionLimitations {
    int MAX_MATRIX_SIZE = 52;
    /**
     * Reed-Solomon blocks of 52x52.
     */
    int MAX_DATA_BLOCKS = 2;
    /**
     * Total codewords of 52x52.
     */
    int MAX_LOW_LEVEL_DATA_LENGTH = 288;
    /**
     * Error correction codewords per block of 48x48, the most in one block up to 52x52.
     */
    int MAX_ERROR_CORRECTION_CODELENGTH = 68;
    /**
     * Data codewords of 52x52.
     */
    int MAX_DATA_LENGTH = 204;
}
