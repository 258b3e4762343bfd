/*
 * Adapts the Reed-Solomon corrector from tools to QR blocks. setUp derives the parity parameters
 * from the error-correction count of each block, and the other overrides pass straight to the base
 * class.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.ReedSolomonErrorCorrection;

/**
 * Custom implementation of <code>ReedSolomonErrorCorrection</code>. <p>
 * */
public class ErrorCorrection extends ReedSolomonErrorCorrection {

	/**
	 * sets-up parameters for error correction.
	 * @param ECSize number of error correction codewords per block of current block sequence
	 */
	@Override
	protected void setUp(int ECSize) {
		// NPAR is one less than the given count, and MAXDEG is twice NPAR. For example, ECSize 7
		// gives NPAR 6 and MAXDEG 12, and that is the only count that sets p to 1.
		NPAR = ECSize - 1;
		MAXDEG = NPAR << 1;
		if (NPAR != 6) {
			p = 0;
		} else {
			p = 1;
		}
	}
	
	/**
	 * initializes internal resources.
	 * @param Rsize maximum number of error correction codewords per block
	 * @param GP Galois field table
	 */
	@Override
	protected void init(int Rsize, int[] GP) {
		super.init(Rsize, GP);
	}
	
	/**
	 * Performs RS codeword block correction.
	 * If correction impossible returns <i>false</i>.
	 * @param data storage with RS codeword blocks
	 * @param startIndex index of RS codeword block with errors which should be corrected
	 * @param length length of RS codeword block
	 * @return <i>true</i> if errors successfully corrected, otherwise <i>false</i>
	 */
	@Override
	protected boolean performCorrection(int[] data, int startIndex, int length) {
		return super.performCorrection(data, startIndex, length);
	}
	
	/**
	 * Returns quantity of detected errors in processed Reed-Solomon block.
	 * @return number of detected errors in processed block.
	 */
	@Override
	protected int getNErrors() {
		return super.getNErrors();
	}
}
