/*
 * Public entry point that finds a Data Matrix symbol in an image snapshot and decodes it into
 * bytes. init must be called first to build the four stages it runs in order: SearchEngine finds
 * the symbol, PreciseGridCalculator fits a module grid, MatrixReader samples the bits and
 * DataDecoder corrects errors and decodes. scan first looks for dark modules on a light
 * background, then, if allowed and nothing was found, for the inverse. It reads the matrix again
 * with small offsets until error correction succeeds or the attempts run out. The outcome is kept
 * in result and dataMatrixFound, which the getters read.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.IllegalDataFormatException;
import com.garvofen.decoder.common.decoder.CodeScanner;
import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ScannerException;
import com.garvofen.decoder.common.geometry.Quadrangle;
import com.garvofen.decoder.compatibility.Arrays;
import com.garvofen.decoder.specifications.datamatrix.ECC200.CodeGeometry;

/**
 * <p>
 * Data Matrix scanner. Finds data matrix on the image snapshot. Decodes data matrix image and returns coded information as a string or byte array.
 * </p>
 * <p>
 * See {@link CodeScanner} methods description for additional information about and usage of common (for all scanner implementations) methods.
 * </p>
 */
public class DatamatrixScanner extends CodeScanner implements ScannerConfiguration {
	private SearchEngine searchEngine;
	private PreciseGridCalculator preciseGridCalculator;
	private MatrixReader matrixReader;
	private DataDecoder dataDecoder;

	/**
	 * Both are set to true by init, and a scan needs at least one of them.
	 */
	private boolean searchBlackOnWhite, searchWhiteOnBlack;

	protected int attemptsCount;

	/**
	 * This is set as soon as the search stage finds a candidate, even if decoding later fails.
	 */
	protected boolean dataMatrixFound = false;
	/**
	 * This stays null unless the last scan decoded successfully; every getter that returns a
	 * result depends on that.
	 */
	protected byte[] result;

	/**
	 * {@inheritDoc}. Uses <b>3</b> attempts. If you want to speed up recognition, you can use init(int) method and set attemptsCount to
	 * <b>1</b>.
	 */
	@Override
	public void init() {
		// Three attempts mean offsets 0, +0.07 and -0.07 in the loop inside scan.
		init(3);
	}

	/**
	 * <p>
	 * Initializes this scanner instance for performing data matrix scanning operations, does not clean previous result.
	 * </p>
	 * <p>
	 * You should call this method (or init() one) before any scanning operation.
	 * </p>
	 * <p>
	 * This method initializes inner instances which are responsible for background scanning stages.
	 * </p>
	 * 
	 * @param attemptsCount
	 *            - number of scanner deviations. Should be in range from <b>1</b> to <b>9</b>.
	 * @see CodeScanner
	 */
	public void init(int attemptsCount) {
		super.init();
		this.searchBlackOnWhite = true;
		this.searchWhiteOnBlack = true;
		// The polarity flags have already been reset to true before this check, so they are
		// changed even when the argument is rejected.
		if (attemptsCount < 1 || attemptsCount > 9) {
			throw new IllegalArgumentException("Attempts count argument should be in range 1..9.");
		}
		this.attemptsCount = attemptsCount;
		searchEngine = new SearchEngine();
		searchEngine.init();
		preciseGridCalculator = new PreciseGridCalculator();
		preciseGridCalculator.init();
		matrixReader = new MatrixReader();
		matrixReader.init();
		dataDecoder = new DataDecoder();
		dataDecoder.init();
	}

	/**
	 * <p>
	 * Returns scanning result from the last scan operation (converted to String).
	 * </p>
	 * <p>
	 * Please, use this method <b>after</b> successful scanner work, when scan(...) method returns a value of <b>true</b>.
	 * </p>
	 * 
	 * @return scanning result as a String.
	 * @see CodeScanner
	 * @exception IllegalStateException
	 *                if no scanning result.
	 */
	@Override
	public String getScanResultAsString() {
		if (result == null) {
			throw new IllegalStateException("Last scan operation was not successful. "
					+ "Check scan(...) or hasResult() method result to determine whether it was successful or not.");
		}
		// Decoded as Latin-1, the symbol's default character set, so bytes above 127 give the
		// same characters on every system.
		try {
			return new String(result, "ISO-8859-1");
		} catch (java.io.UnsupportedEncodingException ex) {
			return new String(result);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean scan(CodeSnapshot cs) throws ScannerException, IllegalDataFormatException {
		if (!isInitialized()) {
			throw new IllegalStateException("Please initialize this scanner instance with init() method.");
		}

		// Cleared first, so a failed scan never leaves an earlier result visible.
		result = null;

		prepare(cs);

		try {
			REPEATSCAN: {

				dataMatrixFound = false;
				boolean blackOnWhiteFound = false;
				if ((!searchBlackOnWhite) && (!searchWhiteOnBlack)) {
					throw new IllegalStateException("Set at least one type of the code for "
							+ "search with setSearchBlackOnWhite and setSearchWhiteOnBlack" + " before calling scan(...) method.");
				}

				// Phase #1 - detect data matrix zones
				searchEngine.prepare(cs);

				// The search engine is set up with 0 for the black-on-white pass and with 255 for
				// the white-on-black pass; the second pass runs only if the first found nothing.
				if (searchBlackOnWhite) {
					searchEngine.setUp(0);
					if (searchEngine.findDataMatrix()) {
						dataMatrixFound = true;
						blackOnWhiteFound = true;
					}
				}

				if (!dataMatrixFound & this.searchWhiteOnBlack) {
					searchEngine.setUp(255);
					if (searchEngine.findDataMatrix()) {
						dataMatrixFound = true;
						blackOnWhiteFound = false;
					}
				}

				if (!dataMatrixFound) {
					break REPEATSCAN;
				}

				MatrixSearchResult msResult = searchEngine.getSearchResult();

				// The module count found must be one of the square sizes; version is the one-based
				// index of that size.
				int versionIndex = Arrays.indexOf(CodeGeometry.SQUARE_MATRIX_SIZES, msResult.getModulesCount());
				int version = versionIndex + 1;
				if (versionIndex == -1) {
					break REPEATSCAN;
				}

				// Too small for scanning
				if (!msResult.largeEnoughForScanning()) {
					break REPEATSCAN;
				}

				// Phase #2 - calculate precise grid for further scan
				preciseGridCalculator.setUp(msResult);
				preciseGridCalculator.calsPreciseGrid();

				// Stops if any grid point falls outside the snapshot's width and height.
				if (!preciseGridCalculator.gridPointsBelongsToArea(width, height)) {
					break REPEATSCAN;
				}
				// Phase #3 - create binary matrix
				matrixReader.prepare(cs, preciseGridCalculator.getPreciseGrid(), msResult.getModulesCount());

				// The two arguments are swapped for a white-on-black symbol.
				if (blackOnWhiteFound) {
					matrixReader.setUp(1, 0);
				} else {
					matrixReader.setUp(0, 1);
				}

				// Phase #4 - do error correction, reading the matrix with alternating shifts
				int attemptNumber = attemptsCount;
				// The offset sequence is 0, then +0.07, -0.07, +0.14, -0.14 and so on. With five
				// attempts, after each failure attemptNumber drops to 4, 3, 2 and 1, giving 0.07,
				// -0.07, 0.14 and -0.14.
				float attemptShift = 0;
				float shiftStep = 0.07f;

				while (attemptNumber != 0) {
					matrixReader.readBinaryMatrix(attemptShift);
					// An unreadable sample ends the scan at once, without trying any further
					// offsets.
					if (!matrixReader.hasValidMatrix()) {
						break REPEATSCAN;
					}

					dataDecoder.decodeBinaryMatrix(matrixReader.getBinaryMatrix(), version, false);

					if (dataDecoder.performErrorCorrection()) {
						// Phase #5 - get results
						result = dataDecoder.getData();
						break;
					}

					attemptNumber--;
					// After an odd number of failed attempts the offset flips sign and grows by one
					// step; after an even number it only flips sign, so each size is tried on both sides.
					if ((attemptsCount - attemptNumber) % 2 == 1) {
						attemptShift = -attemptShift + shiftStep;
					} else {
						attemptShift = -attemptShift;
					}
				}
			}
		} catch (final IllegalDataFormatException ex) {
			// just re-throw all Illegal data format exceptions
			throw ex;
		} catch (final RuntimeException ex) {
			// reset internal scanner data
			reset();
			// Only runtime failures reset the search engine; a data-format failure is rethrown
			// without a reset.
			throw ex;
		} finally {
			// Buffers are released after every scan, whether it succeeded, failed or threw.
			dispose();
		}

		// If every attempt failed error correction, this returns false even though dataMatrixFound
		// may be true.
		return result != null;
	}

	/**
	 * Resets the search engine, performed when a scan operation stopped abnormally.
	 */
	public void reset() {
		searchEngine.reset();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getScannerVersion() {
		return "10.10.12 (rev 461 2010.05.12 + blackQR + largeQR)";
	}

	/**
	 * <p>
	 * Empties memory buffers used for scanning.
	 * </p>
	 * <p>
	 * You can use this method if you want to free memory but do not know when next scan operation will take place.
	 * </p>
	 */
	@Override
	public void dispose() {
		super.dispose();
		searchEngine.dispose();
		matrixReader.dispose();
	}

	/**
	 * <p>
	 * Returns whether scanner instance is set to search for black-on-white data matrixes. This search option is set by default.
	 * </p>
	 * 
	 * @see #setSearchBlackOnWhite(boolean)
	 * @see #willSearchWhiteOnBlack()
	 * @return <b>true</b> if scanner will search for data matrixes with black modules against white background or <b>false</b> otherwise.
	 */
	public boolean willSearchBlackOnWhite() {
		return searchBlackOnWhite;
	}

	/**
	 * <p>
	 * Sets whether scanner instance should search for black-on-white data matrixes.
	 * </p>
	 * <p>
	 * If this parameter is set, scanner will try to find this type of data matrixes on scanned image.
	 * </p>
	 * 
	 * @param searchBlackOnWhite
	 *            - defines whether scanner will search for black-on-white data matrixes (<b>true</b>) or not (<b>false</b>).
	 * @see #willSearchWhiteOnBlack()
	 * @see #willSearchBlackOnWhite()
	 */
	public void setSearchBlackOnWhite(boolean searchBlackOnWhite) {
		this.searchBlackOnWhite = searchBlackOnWhite;
	}

	/**
	 * <p>
	 * Returns whether scanner instance is set to search for white-on-black data matrixes. This search option is set by default.
	 * </p>
	 * 
	 * @see #setSearchWhiteOnBlack(boolean)
	 * @see #willSearchBlackOnWhite()
	 * @return <b>true</b> if scanner will search for data matrixes with white modules against black background or <b>false</b> otherwise.
	 */
	public boolean willSearchWhiteOnBlack() {
		return searchWhiteOnBlack;
	}

	/**
	 * <p>
	 * Sets whether scanner instance should search for white-on-black data matrixes.
	 * </p>
	 * <p>
	 * If this parameter is set, scanner will try to find this type of data matrixes on scanned image when no black-on-white one was found.
	 * </p>
	 * 
	 * @param searchWhiteOnBlack
	 *            - defines whether scanner will search for white-on-black data matrixes (<b>true</b>) or not (<b>false</b>).
	 * @see #willSearchBlackOnWhite()
	 * @see #willSearchWhiteOnBlack()
	 */
	public void setSearchWhiteOnBlack(boolean searchWhiteOnBlack) {
		this.searchWhiteOnBlack = searchWhiteOnBlack;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Quadrangle getCodeArea() {
		if (!dataMatrixFound) {
			throw new IllegalStateException("Code area is not found. Check the result of the code area search with codeAreaWasFound() method.");
		}
		// Built from the last search result, so it describes the symbol found by the most recent
		// scan.
		Quadrangle result = new Quadrangle(searchEngine.getSearchResult());
		return result;
	}

	/**
	 * Returns scanning result as byte array.
	 * 
	 * @exception IllegalStateException
	 *                if no scanning result.
	 * @return byte array that is scanning result.
	 * @see #getScanResultAsString()
	 */
	@Override
	public byte[] getScanResultAsByteArray() {
		if (result == null) {
			throw new IllegalStateException("Last scan operation was not successful. "
					+ "Check scan(...) or hasResult() method result to determine whether it was successful or not.");
		}
		int length = result.length;
		byte[] arr = new byte[length];
		// A copy is returned, so callers cannot change the stored result.
		System.arraycopy(result, 0, arr, 0, length);
		return arr;
	}

	/**
	 * Returns if this scanner instance has result of last processed scanned snapshot.
	 * 
	 * @return <b>true</b> if this scanner instance has result of last processed scanned snapshot.
	 * @see #scan(CodeSnapshot)
	 */
	@Override
	public boolean hasResult() {
		return result != null;
	}

	/**
	 * Returns priority for this scanner.
	 * 
	 * @return priority.
	 */
	@Override
	public int getPriority() {
		return 50;
	}

	/**
	 * Returns if a data matrix was found in the last scanned snapshot.
	 * <p>
	 * This method can be used only after the <code>scan(CodeSnapshot)</code> method is performed.
	 * </p>
	 * 
	 * @return <b>true</b> if a data matrix was found in the last scanned snapshot or <b>false</b> otherwise.
	 */
	@Override
	public boolean wasCodeFound() {
		// This reports the same flag as wasCodeAreaFound: finding a symbol, not decoding it.
		return dataMatrixFound;
	}

	/**
	 * Returns if code area was found in the scanned by this scanner instance snapshot image.
	 * <p>
	 * This information could be useful for logging mechanisms.
	 * </p>
	 * 
	 * @return <b>true</b> if code area was found during last snapshot scanning process or <b>false</b> otherwise.
	 */
	@Override
	public boolean wasCodeAreaFound() {
		return dataMatrixFound;
	}

	@Override
	public int getCodeType() {
		return 1;
	}

}
