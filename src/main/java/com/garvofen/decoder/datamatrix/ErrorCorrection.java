/*
 * Configures the inherited Reed-Solomon corrector per block: NPAR equals the block's
 * error-correction byte count, MAXDEG is twice that, and p is reset to 0.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.tools.ReedSolomonErrorCorrection;

/**
 * This class is using Reed-Solomon algorithm for correcting errors.
 */
public class ErrorCorrection extends ReedSolomonErrorCorrection {
    @Override
    protected void setUp(int eccBytesPerBlock) {
        MAXDEG = eccBytesPerBlock << 1;
        NPAR = eccBytesPerBlock;
        p = 0;
    }
}
