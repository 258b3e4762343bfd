/*
 * The outcome of one scan: whether a code, its area and its data were found, the decoded bytes
 * and text, and the kit and scanner that produced it.
 */
package com.garvofen.decoder.common.decoder;

public interface ICodeScanResult {

	byte[] getResultAsByteArray();

	String getResultAsString();

	boolean isCodeFound();

	boolean isCodeAreaFound();

	boolean isCodeDecoded();

	ScannersKit getScannersKit();

	int getScannerType();
}
