/*
 * Holds the outcome of one scan: three nested success flags, the decoded bytes and text, the kit
 * and the scanner id. The full constructor goes through setUp, which rejects flag combinations
 * that break the order found, then area found, then decoded. The kit-only constructor leaves every
 * flag false and both results null.
 */
package com.garvofen.decoder.common.decoder;

public class CodeScanResult implements ICodeScanResult{

	protected boolean codeWasFound = false, codeAreaWasFound = false, codeWasDecoded = false;
	protected byte[] byteResult;
	protected String strResult;
	protected int scanner;
	protected ScannersKit kit;

	/**
	 * Use when scanner(s) was not started.
	 * 
	 * @param kit
	 */
	public CodeScanResult(ScannersKit kit) {
		this.kit = kit;
	}
	
	/**
	 * Creates instance of CodeScanResult.
	 * 	
	 * @param codeWasFound
	 * @param codeAreaWasFound
	 * @param codeWasDecoded
	 * @param byteResult - raw bytes from scanner, if there is no results pass <code>null</code>.
	 * @param strResult - string representation of the decoded data, if there is no result pass <code>null</code>.
	 * @param kit
	 * @param scanner - determines what scanner was used for obtaining results.
	 */
	public CodeScanResult(boolean codeWasFound,boolean codeAreaWasFound,boolean codeWasDecoded,
			byte[] byteResult, String strResult, ScannersKit kit, int scanner) {
		setUp(codeWasFound, codeAreaWasFound, codeWasDecoded, byteResult, strResult, kit, scanner);
	}

	protected void setUp(boolean codeWasFound, boolean codeAreaWasFound, boolean codeWasDecoded,
			byte[] byteResult, String strResult, 
			ScannersKit kit, int scanner) {
		
		// A code area can only exist inside a found code, so an area without a code is rejected
		// before any field is written.
		if(codeAreaWasFound && !codeWasFound) {
			throw new IllegalArgumentException("codeAreaWasFound but !codeWasFound ?!");
		}
		// Decoding needs both earlier stages: for example, the flags (true, false, true) fail
		// here.
		if(codeWasDecoded && (!codeWasFound || !codeAreaWasFound)) {
			throw new IllegalArgumentException("codeWasDecoded but !codeWasFound or !codeAreaWasFound ?!");
		}
		if(kit == null) throw new NullPointerException("Kit should not be null");
		
		this.codeWasFound = codeWasFound;
		this.codeAreaWasFound = codeAreaWasFound;
		this.codeWasDecoded = codeWasDecoded;
		this.byteResult = byteResult;
		this.strResult = strResult;
		this.scanner = scanner;
		this.kit = kit;
		this.scanner = scanner;
	}
	
	@Override
	public byte[] getResultAsByteArray() {
		return byteResult;
	}

	@Override
	public String getResultAsString() {
		return strResult;
	}

	@Override
	public boolean isCodeAreaFound() {
		return codeAreaWasFound;
	}

	@Override
	public boolean isCodeDecoded() {
		return codeWasDecoded;
	}

	@Override
	public boolean isCodeFound() {
		return codeWasFound;
	}

	@Override
	public ScannersKit getScannersKit() {
		return kit;
	}

	@Override
	public int getScannerType() {
		// The scanner id only has meaning once a code was found, so this always throws for an
		// instance made with the kit-only constructor.
		if(!codeWasFound)	throw new IllegalStateException("Could not return"
				+ " scanner that found the code. Code was not found.");
		return scanner;
	}

	@Override
	public String toString() {
		// Bytes are turned into text with the platform default charset, and a null byte result
		// prints as "null".
		return new StringBuilder("wasFound: ")
			.append(codeWasFound).append(" wasDecoded ").append(codeWasDecoded)
			.append(" bytes: ").append(byteResult!=null?new String(byteResult):"null")
			.toString();
	}
	
}
