/*
 * A scanner for one code format: after init it scans a frame (raw bytes, ARGB pixels or a prepared
 * CodeSnapshot) and then reports whether a code and its area were found and the decoded result.
 */
package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.DataFormatException;
import com.garvofen.decoder.common.ImageFormatException;
import com.garvofen.decoder.common.geometry.Quadrangle;

public interface ICodeScanner {

	void init();

	boolean scan(byte[] imageData, int width, int height, int imageType)
			throws ImageFormatException, ScannerException, DataFormatException;

	boolean scan(int[] rgb, int sourceWidth) throws ImageFormatException, ScannerException, DataFormatException;

	boolean scan(CodeSnapshot snapshot) throws ScannerException, DataFormatException;

	void initImageBuffer(int width, int height);

	ICodeScanResult getScanResult();

	String getScanResultAsString();

	byte[] getScanResultAsByteArray();

	Quadrangle getCodeArea();

	String getScannerVersion();

	boolean hasResult();

	boolean wasCodeFound();

	boolean wasCodeAreaFound();

	/**
	 * Dispatchers run scanners in ascending priority.
	 */
	int getPriority();

	int getCodeType();
}
