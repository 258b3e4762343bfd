/*
 * Repairs a 15-bit format information reading by matching it against
 * validFormatInformationSequences from FormatInformationEncoding. init allocates the
 * error-position buffer, which performCorrection reuses on every call. The first valid sequence
 * that differs in at most three bits is adopted, and those bits are flipped in place in the
 * caller's array.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.specifications.qrcode.FormatInformationEncoding;

class FormatInformationCorrection implements FormatInformationEncoding {
	
	/**
	 * array with static size <code>4</code> to save positions of errors found in one word of symbol.
	 * Error means that module is white but actually it is black, or other way round.
	 */
	protected int[] errorPos ;
	
	/**
	 * Initializes resources needed for correction of format information field.
	 */
	public void init(){
		errorPos = new int[4];
	}
	
	/**
	 * Tries to recover data from bit fields containing format information data words.
	 * On success returns <i>true</i> and inverted values in error bit fields, otherwise <i>false</i>.
	 * @param data array with format information data
	 * @param settedBitConstant value for a set bit
	 * @param unsettedBitConstant value for an unset bit
	 * @return <i>true</i> if error correction successful, <i>false</i> otherwise
	 */
	public boolean performCorrection(int[] data, int settedBitConstant, int unsettedBitConstant){
		//Looking for known format information bits sequence, which are most similar to found one. 
		//Of course, looking at Hamming Distance
		boolean result = true;
		
			int i = 0;
			int errorsCount = 0;
			
			// The scan stops at the first sequence within three mismatches; it does not look for
			// the smallest distance.
			wrl1 : while(i < validFormatInformationSequences.length){
				// Counting stops at the fourth mismatch, which is why errorPos needs only four
				// slots. Bit j of data is compared with entry 15-j-1, so table entries are read in
				// reverse order.
				for (int j = 0; (errorsCount <= 3) && (j < 15); j++) {
					// A data value equal to neither constant never counts as a mismatch and is
					// left unchanged.
					if((data[j] == settedBitConstant && validFormatInformationSequences[i][15 - j - 1] == 0) ||
					   (data[j] == unsettedBitConstant && validFormatInformationSequences[i][15 - j - 1] == 1)){
						errorPos[errorsCount] = j;
						errorsCount ++;
					}
				}
				if(errorsCount > 3){
					errorsCount = 0;
					i++;
					continue wrl1;
				}else{ //fix errors
					// Flipping each recorded position makes every set or unset bit in data agree
					// with the matched sequence.
					for (int k = 0; k < errorsCount; k++) {
						if(data[errorPos[k]] == settedBitConstant){
							data[errorPos[k]] = unsettedBitConstant;
						}else{
							data[errorPos[k]] = settedBitConstant;
						}
					}
					break wrl1;
				}
			}
			// Reaching the end means every valid sequence differed in four or more bits, and data
			// is then left untouched.
			if(i >= validFormatInformationSequences.length){
				result = false;
			}
		return result;
		
	}
}
