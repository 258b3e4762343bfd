/*
 * Abstract base that turns raw image input into a binarized CodeSnapshot and hands it to a
 * subclass's scan(CodeSnapshot). Callers must call init() first, or both public scan overloads
 * throw IllegalStateException. One snapshot is created lazily and its buffers are shared across
 * calls. After a scan, getScanResult packages the subclass's flags and results into a
 * CodeScanResult tied to JavaScannersKit, with scanner id 0.
 */
package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.DataFormatException;
import com.garvofen.decoder.common.ImageFormatException;

public abstract class CodeScanner extends ImageScanner implements ICodeScanner{

	private CodeSnapshot imageBuffer;
	private boolean initialized = false;
	protected boolean debugMode = false;
	
	@Override
	/**
	 * Converts the image to a grey image and binarizes it before scanning:
	 * 1) The image is divided into 16 constituent blocks. 
	 * For each block the minimum, maximum and average brightness values are calculated. 
	 * 2) Based on the data obtained previously we calculate the threshold brightness value 
	 * for each block. Value (0, 255) will correspond to 100% black or white. 
	 * Thus, in each block pixels with brightness above or below the threshold is assigned 
	 * a value of 255 or 0 respectively (i.e. it becomes white or black).
	 * 3) The resulting bitmap is scanned. After this the 
	 * resources occupied by the grey and black-white images are freed.
	 * 
	 */
	public boolean scan(byte[] imageData, int width, int height, int imageType)
			throws ImageFormatException, ScannerException, DataFormatException {

		// init() only sets this flag, and it is the only precondition checked before the snapshot
		// is prepared.
		if(!initialized)throw new IllegalStateException("Please initialize this scanner instance with init() method.");

		CodeSnapshot image = getImageBuffer();
		
		// Fills the snapshot's grey and black/white maps, and throws IllegalArgumentException for
		// an unknown imageType before the subclass is called.
		image.prepare(imageData, width, height, imageType);

		// imageBuffer is the same object as image here, because getImageBuffer has just assigned
		// it.
		boolean result = scan(imageBuffer);
		
		//if call to scan(CodeSnapshot) throw and exception prepare won't be disposed.
		image.dispose();

		return result;

	}

	@Override
	/**
	 * @param rgb argb, in format as it returned by java.awt.image.BufferedImage.getRGB.
	 */
	public boolean scan(int[] rgb, int sourceWidth) throws ImageFormatException,
	ScannerException, DataFormatException {

		if(!initialized) throw new IllegalStateException("Please initialize this scanner instance with init() method.");

		CodeSnapshot image = getImageBuffer(); 
		// Unlike the byte[] overload, this path keeps the snapshot's arrays after the scan, so the
		// next call reuses them.
		image.prepare(rgb, sourceWidth);

		boolean result = scan(imageBuffer);
		
		return result;
		
	}

	@Override
	public abstract String getScanResultAsString();
	
	/**
	 * @return result after scan opeation.
	 */
	@Override
	public abstract boolean scan(CodeSnapshot snapshot)throws ScannerException, DataFormatException;

	/**
	 * The snapshot is created on first use, and initImageBuffer can allocate its arrays before the
	 * first scan.
	 */
	protected CodeSnapshot getImageBuffer() {
		if(imageBuffer==null) {
			imageBuffer = new CodeSnapshot();
		}
		return imageBuffer;
	}

	@Override
	/**
	 * Call this method to release all resources allocated during work with image-snapshot. 
	 */
	protected void dispose() {
		super.dispose();
		// Releases the snapshot arrays; a later prepare reallocates them because they are null.
		if(this.imageBuffer!=null)imageBuffer.dispose();
	}

	@Override
	public void init() {
		initialized = true;
	}
	
	public String getStatistics() {
		throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Not implemented.");
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	@Override
	public ICodeScanResult getScanResult() {
		boolean hasResult = hasResult();
		// Bytes and text are fetched only when hasResult is true, so the decoded flag agrees with
		// setUp's checks; wasCodeFound and wasCodeAreaFound must also obey those checks, or the
		// constructor throws.
		CodeScanResult scanResult = new CodeScanResult(
				wasCodeFound(), 
				wasCodeAreaFound(), 
				hasResult, 
				hasResult?getScanResultAsByteArray():null,
				hasResult?getScanResultAsString():null,
				JavaScannersKit.getInstance(), 
				0);
		return scanResult;
	}
	
	@Override
	public void initImageBuffer(int widht, int height) {
		// Sizes both snapshot arrays up front, so a prepare for a frame of the same or smaller
		// size does not allocate.
		getImageBuffer().init(widht, height);
	}
	
}
