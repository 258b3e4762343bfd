/*
 * Square ECC 200 codeword capacities from ISO/IEC 16022 (Table 7), indexed by version-1, and
 * the encodation schemes the data decoders implement.
 */
package com.garvofen.decoder.specifications.datamatrix.ECC200;

public interface DataEncoding {
    /**
     * Total codewords (data and error correction) per symbol; 10x10 holds 8.
     */
    int[] lowLevelDataLength = new int[] {   8,   12,   18,   24,   32,   40,   50,   60,   72,   98,  128,  162,
                                           200,  242,  288,  392,  512,  648,  800,  968, 1152, 1458, 1800, 2178};

    /**
     * Data codewords per symbol; 10x10 holds 3.
     */
    int[] dataLength = new int[] {   3,    5,    8,   12,   18,   22,   30,   36,   44,   62,   86,  114,
                                   144,  174,  204,  280,  368,  456,  576,  696,  816, 1050, 1304, 1558};

    /**
     * C40 and Text encodation (also the base of ANSI X12).
     */
    interface C40DataEncoding {
    }

    /**
     * Extended Channel Interpretation.
     */
    interface ECIDataEncoding {
    }

    /**
     * EDIFACT encodation.
     */
    interface EDIFACTEncoding {
    }
}
