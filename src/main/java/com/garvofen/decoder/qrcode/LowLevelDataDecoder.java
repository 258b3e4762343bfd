/*
 * Turns a sampled QR symbol matrix into text or raw bytes. Format bits are read from around the
 * top-left finder pattern, with the second copy as a fallback, to get the correction level and the
 * mask. The mask is then removed from the data modules, and codewords are collected along the
 * two-column zigzag into ByteBlocks. These are de-interleaved into Reed-Solomon blocks and
 * corrected into ByteBlocksCorrected. A bit cursor then walks that array to read mode indicators,
 * character counts and segment payloads. Each step reads fields the previous one wrote, so they
 * must run in that order, and init must run first to allocate the buffers.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.IllegalDataFormatException;
import com.garvofen.decoder.common.UnsupportedDataFormatException;
import com.garvofen.decoder.specifications.qrcode.DataEncoding;
import com.garvofen.decoder.specifications.qrcode.ReedSolomonProtection;
import com.garvofen.decoder.specifications.qrcode.TextEncoding;

abstract class LowLevelDataDecoder extends BinaryMatrixDecoder
        implements DataEncoding,
        TextEncoding {

    /**
     * Reed-Solomon corrector for the data blocks. It is sized once in init for the largest
     * per-block correction count found, then set up for each symbol with the count for its version
     * and level.
     */
    protected ErrorCorrection errorCorrection;
    protected FormatInformationCorrection formatInfoCorrection;
    /**
     * Data codewords after correction, laid out block after block; the bit reader reads only this
     * array. With a single block it also keeps that block's correction codewords at the end.
     */
    protected int[] ByteBlocksCorrected;
    /**
     * Scratch buffers that hold one de-interleaved block while it is corrected. The longer one has
     * room for the extra data codeword of the longer block group.
     */
    int[] pShorterRSBlocks, pLongerRSBlocks;
    /**
     * FormatInformation has 15 entries in reading order, with 17 for a set bit and 16 for a clear
     * one. ByteBlocks receives raw codewords in placement order.
     */
    protected int[]  FormatInformation,
                            ByteBlocks;
    /**
     * ErrorCorrectionLevel is 0 to 3 and Mask is 0 to 7, both taken from the format bits.
     * DataBitLength counts the data bits not yet consumed, and GlobalNErrors sums the errors fixed
     * over all blocks.
     */
    protected int   ErrorCorrectionLevel,   Mask,
                    DataBitLength,          GlobalNErrors;
    /**
     * Read cursor: nextWordNumber indexes ByteBlocksCorrected, and nextBitNumber is the next
     * unread bit of that word, from 7 for the most significant down to 0.
     */
    protected int   nextBitNumber,          nextWordNumber;
    /**
     * Reused for every text decode and cleared at the start of getEncodedData.
     */
    StringBuffer resultData;

    /**
     * Must run before any decoding step, because all buffers and the corrector are allocated here.
     */
    public void low_level_data_decoder_init() {
        super.init();

        FormatInformation = new int[15];
        formatInfoCorrection = new FormatInformationCorrection();
        formatInfoCorrection.init();

        ByteBlocks        = new int[VersionLimitations.MAX_BYTE_BLOCKS_COUNT];
        ByteBlocksCorrected = new int[lowLevelDataCapacity[19]];

        // Calculate dimensions of arrays for Reed-Solomon error correction.
        errorCorrection = new ErrorCorrection();
        // max becomes the largest block length (capacity divided by block count), and MaxNSymb the
        // largest count of correction codewords per block, among the table entries the loops scan.
        // Integer division drops the remainder, which is why the longer scratch buffer gets one
        // extra slot.
        int max = 0,
            MaxNSymb = 0;
        for (int i = 0; i < 20; i++) {
            for(int j=0; j<3; j++) {
                int DataSize = lowLevelDataCapacity[i];
                int NumRSBlocks = ReedSolomonProtection.numRSBlocks[i][j];
                int CurrentBlockLength = DataSize / NumRSBlocks;
                if(CurrentBlockLength > max)
                    max = CurrentBlockLength;

                int CurrentNSymb =  ReedSolomonProtection.errorCorrectionCodewords[i][j] /
                                    ReedSolomonProtection.numRSBlocks[i][j];
                if (CurrentNSymb > MaxNSymb)
                    MaxNSymb = CurrentNSymb;
            }
        }

        pShorterRSBlocks = new int[max];
        pLongerRSBlocks = new int[max+1];
        errorCorrection.init(MaxNSymb, ReedSolomonProtection.galoisField);
    }

	/**
	 * Returns false only when neither copy of the format information can be corrected. The reserve
	 * copy overwrites the primary one in FormatInformation before its own correction attempt.
	 */
	protected boolean decodeFormatInformation() {
		unpackFormatInformation();

		if (!formatInfoCorrection.performCorrection(FormatInformation, 17, 16)) {
			unpackReserveFormatInformation();

			if (!formatInfoCorrection.performCorrection(FormatInformation, 17, 16)) {
				return false;
			}
		}

		// Entries 14 and 13 select the level: for example 16,17 gives 0 and 17,16 gives 3.
		if (FormatInformation[14] == 16 && FormatInformation[13] == 17) {
			ErrorCorrectionLevel = 0;
		}
		else if (FormatInformation[14] == 16 && FormatInformation[13] == 16) {
			ErrorCorrectionLevel = 1;
		}
		else if (FormatInformation[14] == 17 && FormatInformation[13] == 17) {
			ErrorCorrectionLevel = 2;
		}
		else if (FormatInformation[14] == 17 && FormatInformation[13] == 16) {
			ErrorCorrectionLevel = 3;
		}

		// Entries 12, 11 and 10 form the mask number, with entry 12 as its high bit; for example
		// 17,16,17 gives 4 + 1 = 5.
		Mask = 0;
		for (int i = 12; i >= 10; i--) {
			if (FormatInformation[i] == 17) {
				Mask = Mask + (1 << (i - 10));
			}
		}

		return true;
	}

	/**
	 * Fills all 15 entries of FormatInformation. An entry becomes 16 where the module equals the
	 * symbol of its mask bit and 17 otherwise, which works like an exclusive or for modules
	 * holding 16 or 17.
	 */
	protected void unpackFormatInformation() {
		// Read the format information from the modules around
		// the top-left finder pattern and remove its mask.
		int NumberInFormatInfo = 0;
		// Consumed from its lowest bit upward, one bit per entry, so entry 0 pairs with bit 0.
		int maskPattern = 0x5412; // 101010000010010
		int TempXY;

		// Entries 0 to 5 come from column 8, rows 0 to 5. Row 6 and then column 6 are skipped,
		// which gives 6 + 3 + 6 = 15 entries. The & 0x7F drops the top flag bit before the
		// comparison with 16 and 17.
		for(TempXY = 0; TempXY < 6; ++TempXY) {
    		FormatInformation[NumberInFormatInfo++] = BinaryMatrix[TempXY*DataMatrixSize + 8] & 0x7F;
		}
		FormatInformation[NumberInFormatInfo++] = BinaryMatrix[7*DataMatrixSize + 8] & 0x7F;
		FormatInformation[NumberInFormatInfo++] = BinaryMatrix[8*DataMatrixSize + 8] & 0x7F;
		FormatInformation[NumberInFormatInfo++] = BinaryMatrix[8*DataMatrixSize + 7] & 0x7F;
    	// Entries 9 to 14 run leftward along row 8, from column 5 to column 0.
    	for(TempXY = 5; TempXY >= 0; --TempXY) {
			FormatInformation[NumberInFormatInfo++] = BinaryMatrix[8*DataMatrixSize + TempXY] & 0x7F;
    	}

		int maskCurrentValue;
		for (int i = 0; i < 15; i++) {
			if ((maskPattern & 0x01) == 1)
				maskCurrentValue = 17;
			else
				maskCurrentValue = 16;

			if (FormatInformation[i] == maskCurrentValue)
				FormatInformation[i] = 16;
			else
				FormatInformation[i] = 17;

			maskPattern >>= 1;
		}
	}

	/**
	 * Uses the module count for VersionTemp, not DataMatrixSize, as the row stride.
	 */
	protected void unpackReserveFormatInformation() {
		// Read the redundant copy of the format information from the
		// modules near the top-right and bottom-left finder patterns
		// and remove its mask.

		int NumberInFormatInfo = 0;
		int maskPattern = 0x5412; // 101010000010010
		int TempXY;

		final int Width = MODULES_PER_SIDE[VersionTemp - 1];
		// Entries 0 to 7 run leftward along row 8 from the last column, and entries 8 to 14 run
		// down column 8 over the last seven rows. The unmasking loop below is the same as in
		// unpackFormatInformation.
		for (TempXY = Width - 1; TempXY >= Width - 8; TempXY--) {
			FormatInformation[NumberInFormatInfo++] = BinaryMatrix[8*Width + TempXY] & 0x7F;
		}
        for (TempXY = Width - 7; TempXY < Width; ++TempXY) {
			FormatInformation[NumberInFormatInfo++] = BinaryMatrix[TempXY*Width + 8] & 0x7F;
        }

		for (int i = 0; i < 15; i++) {
			int maskCurrentValue;
			if ((maskPattern & 0x01) == 1)
				maskCurrentValue = 17;
			else
				maskCurrentValue = 16;

			if (FormatInformation[i] == maskCurrentValue)
				FormatInformation[i] = 16;
			else
				FormatInformation[i] = 17;

			maskPattern >>= 1;
		}
	}

	/**
	 * Flips the dark bit of every data module the mask formula selects, with XCoord as the column
	 * and YCoord as the row.
	 */
	protected void UnmaskBinaryMatrix() {
		int position = 0;

		for (int YCoord = 0; YCoord < DataMatrixSize; YCoord++) {
			for (int XCoord = 0; XCoord < DataMatrixSize; XCoord++) {
				int TempReadData = BinaryMatrix[position];

				// Only cells whose value, ignoring bits 0x04 and 0x80, is 0 or 1 are data modules.
				// Any other flag bit marks a function module, which keeps its value.
				if ((TempReadData & 0x7B) > 1) {
					position++;
					continue;
				}

				// Unmask data modules with the selected mask pattern.
				boolean DataModuleShouldBeMasked = false;

				switch (Mask) {
				case 0:
					DataModuleShouldBeMasked = ((XCoord + YCoord) % 2 == 0);
					break;
				case 1:
					DataModuleShouldBeMasked = (YCoord % 2 == 0);
					break;
				case 2:
					DataModuleShouldBeMasked = (XCoord % 3 == 0);
					break;
				case 3:
					DataModuleShouldBeMasked = ((XCoord + YCoord) % 3 == 0);
					break;
				case 4:
					DataModuleShouldBeMasked = (((XCoord / 3) + (YCoord / 2)) % 2==0);
					break;
				case 5:
					DataModuleShouldBeMasked = ((XCoord * YCoord % 2) + (XCoord * YCoord % 3) == 0);
					break;
				case 6:
					DataModuleShouldBeMasked = ((((XCoord * YCoord) % 2) + ((XCoord * YCoord) % 3)) % 2 == 0);
					break;
				case 7:
					DataModuleShouldBeMasked = (((XCoord * YCoord % 3) + ((XCoord + YCoord) % 2)) % 2 == 0);
					break;
				// A Mask outside 0 to 7 leaves the matrix unchanged, although
				// decodeFormatInformation builds it from three bits and so only produces 0 to 7.
				default:
					break;
				}

				if (DataModuleShouldBeMasked) {
					int DataModuleRead = BinaryMatrix[position];

					// Bit 0x04 blocks flipping. A cell carrying 0x80 gets 0x04 after its flip, so
					// a second call leaves it alone, while cells without 0x80 flip again on every
					// call.
					if ((DataModuleRead & 0x04) == 0) {
						if ((DataModuleRead & 0x01) != 0) {
							DataModuleRead &= 0xFE;
							if ((DataModuleRead & 0x80) != 0) {
								DataModuleRead |= 0x04;
							}
						}
						else {
							DataModuleRead |= 0x01;
							if ((DataModuleRead & 0x80) != 0) {
								DataModuleRead |= 0x04;
							}
						}
						BinaryMatrix[position] = DataModuleRead;
					}
				}
				position++;
			}
		}
	}

	/**
	 * Collects codewords most significant bit first. The walk starts at the bottom-right module,
	 * moves up the two rightmost columns, then down the next pair, and so on leftward until x
	 * passes column 0. Bits left over after the last full byte are never stored.
	 */
	protected void unpackDataBlocks() {
		int x = DataMatrixSize;
		int y = DataMatrixSize;
		x -= 1;
		y -= 1;

		int Counter = 0;
		int tempData = 0;

		int figure = 7;
		boolean isNearFinish = false;

		final boolean READ_UP = true;
		final boolean READ_DOWN = false;
		boolean direction = READ_UP;
		do {
			if (x != -1) {
				// Dark module: set the current bit.
				if ((BinaryMatrix[y * DataMatrixSize + x] & 0x7B & 1) != 0)
					tempData += (1 << figure);

				// If in temp word 8 bits (i.e. if 0...7 bits filled).
				if (--figure == -1) {
					// Counter is the number of complete codewords stored so far.
					ByteBlocks[Counter++] = tempData;
					figure = 7;
					tempData = 0;
				}
			}

			// Steps at least once, then keeps stepping while the new cell carries any flag besides
			// 0x04, 0x80 and the dark bit, so only data modules are read. Without isNearFinish the
			// right column of a pair has an even x; in a 21-wide matrix the walk goes (20,20),
			// (19,20), (20,19).
			do {
				/* Move along zigzag. */
				if (direction == READ_UP) {
					// Moving up.
					if (((x + (isNearFinish ? 1 : 0)) % 2) == 0) {
						// Moving left.
						x--;
					}
					else if (y > 0) {
						// Moving right and up.
						x++;
						y--;
					}
					else {
						// Starting moving down.
						if (--x == 6) {
							// Is near the left side.
							x--;
							// Column 6 holds no data modules, so the walk jumps over it. From here
							// the right column of each pair has an odd x, which the isNearFinish
							// term in the parity test accounts for.
							isNearFinish = true;
						}
						// Reached row 0: the walk is now on the next column pair and goes down
						// from the top.
						direction = READ_DOWN;
					}
				}
				else {
					// Moving down.
					if (((x + (isNearFinish ? 1 : 0)) % 2) == 0) {
						// Moving left.
						x--;
					}
					else if (y < (DataMatrixSize - 1)) {
						// Moving right and down.
						x++;
						y++;
					}
					else {
						// Starting moving up.
						if (--x == 6) {
							// Is near the left side.
							x--;
							isNearFinish = true;
						}
						direction = READ_UP;
					}
				}
			}
			while (x != -1 && (BinaryMatrix[y * DataMatrixSize + x] & 0x7B & 0xFE) != 0);
		}
		while (x != -1);
	}

	/**
	 * Needs VersionTemp and ErrorCorrectionLevel set and ByteBlocks filled. Returns false as soon
	 * as one block cannot be corrected, which can leave ByteBlocksCorrected partly filled.
	 */
	protected boolean performDataBlocksCorrection() {
		int VersionIdx = VersionTemp - 1;
		int ECLevelIdx = ErrorCorrectionLevel;

		int DataSize = lowLevelDataCapacity[VersionIdx];
		int NumErrorCollectionCode = ReedSolomonProtection.errorCorrectionCodewords[VersionIdx][ECLevelIdx];
		int NumRSBlocks = ReedSolomonProtection.numRSBlocks[VersionIdx][ECLevelIdx];
		// Correction codewords per block, the same for every block.
		int NErrCorrCoeff = NumErrorCollectionCode / NumRSBlocks;

		GlobalNErrors = 0;

		errorCorrection.setUp(NErrCorrCoeff);

		// With one block nothing is interleaved, so a copy of the whole array is corrected in
		// place.
		if (NumRSBlocks == 1) {
			System.arraycopy(ByteBlocks, 0, ByteBlocksCorrected, 0, DataSize);

			if(!errorCorrection.performCorrection(ByteBlocksCorrected, 0, DataSize)) {
				return false;
			}

			GlobalNErrors += errorCorrection.getNErrors();
		}
		else {
			if (DataSize % NumRSBlocks == 0) {
				// All blocks have one length.

				// Select first byte from every block.
				// Calculate Blocks' length.
				int LengthRSBlock = DataSize / NumRSBlocks;
				// The j-th codeword of block i sits at i + j * NumRSBlocks. Only the first
				// LengthRSBlock - NErrCorrCoeff corrected codewords of each block are kept,
				// appended block after block.
				int CurrentByte = 0;

				for(int i=0; i < NumRSBlocks; i++) {
					int CurrentWord = i;

					// create error correction blocks
					for (int j = 0; j < LengthRSBlock; j++) {
						pShorterRSBlocks[j] = ByteBlocks[CurrentWord];
						CurrentWord = CurrentWord + NumRSBlocks;
					}

					// perform error correction
					if(!errorCorrection.performCorrection(pShorterRSBlocks, 0, LengthRSBlock)) {
						return false;
					}

					// form corrected byte message
					for (CurrentWord = 0; CurrentWord < LengthRSBlock - NErrCorrCoeff; CurrentWord++) {
						ByteBlocksCorrected[CurrentByte] = pShorterRSBlocks[CurrentWord];
						CurrentByte = CurrentByte + 1;
					}

					GlobalNErrors += errorCorrection.getNErrors();
				}
			}
			else {
				// All blocks have different lengths:
				// two groups (difference between two my differ no more then 1).
				int DataSize_modul_NumRSBlocks = DataSize % NumRSBlocks;
				// The last DataSize % NumRSBlocks blocks are one codeword longer, and that extra
				// codeword is data. For example, DataSize 10 with 3 blocks and 2 correction
				// codewords each gives blocks 0 and 1 three codewords and block 2 four. Data is
				// then at positions 0 to 3 and correction codewords at 4 to 9.
				int LengthShorterRSBlock = DataSize / NumRSBlocks;
				int LengthLongerRSBlock = DataSize / NumRSBlocks + 1;
				int NumShorterRSBlocks = NumRSBlocks - DataSize_modul_NumRSBlocks;
				int ShorterRSDataCapacity = LengthShorterRSBlock - NErrCorrCoeff;
				int LongerRSDataCapacity = LengthLongerRSBlock - NErrCorrCoeff;

				int CurrentByte = 0;

				for(int i = 0; i < NumRSBlocks; i++) {
					int CurrentWord = i;
					if (i < NumShorterRSBlocks) {
						for (int j = 0; j < LengthShorterRSBlock; j++) {
							// After its data, a shorter block jumps over the extra data codewords
							// of the longer blocks; in the example, block 0 reads 0, then 3 + 1 =
							// 4, then 7.
							if (j == ShorterRSDataCapacity)
								CurrentWord = CurrentWord + DataSize_modul_NumRSBlocks;
							pShorterRSBlocks[j] = ByteBlocks[CurrentWord];
							CurrentWord = CurrentWord + NumRSBlocks;
						}
						// perform error correction
						if(!errorCorrection.performCorrection(pShorterRSBlocks, 0, LengthShorterRSBlock)) {
							return false;
						}

						// form corrected byte message
						for (int j = 0; j < ShorterRSDataCapacity; j++) {
							ByteBlocksCorrected[CurrentByte] = pShorterRSBlocks[j];
							CurrentByte = CurrentByte + 1;
						}

						GlobalNErrors += errorCorrection.getNErrors();
					}
					else {
						for (int j = 0; j < LengthLongerRSBlock; j++) {
							// The extra data codewords appear only in longer blocks, so the index
							// moves back by NumShorterRSBlocks; in the example, block 2 reads 2,
							// then 5 - 2 = 3, then 6 and 9.
							if (j == ShorterRSDataCapacity)
								CurrentWord = CurrentWord - NumShorterRSBlocks;
							pLongerRSBlocks[j] = ByteBlocks[CurrentWord];
							CurrentWord = CurrentWord + NumRSBlocks;
						}
						// perform error correction
						if(!errorCorrection.performCorrection(pLongerRSBlocks, 0, LengthLongerRSBlock)) {
							return false;
						}

						// form corrected byte message
						for (int j = 0; j < LongerRSDataCapacity; j++) {
							ByteBlocksCorrected[CurrentByte] = pLongerRSBlocks[j];
							CurrentByte = CurrentByte + 1;
						}

						GlobalNErrors += errorCorrection.getNErrors();
					}
				}
			}
		}

		return true;
	}

	//--- BINARY DATA DECODING

    @Override
	public void init() {
        // Allocates every buffer, including the text result buffer, so it must be called before
        // any decoding step.
        low_level_data_decoder_init();

        resultData = new StringBuffer();
        resultData.ensureCapacity(VersionLimitations.MAX_RESULT_STRING_LENGTH);
	}

	/**
	 * Reads segments from the start of ByteBlocksCorrected until a zero mode, an unknown mode or
	 * exhausted data bits. Throws IllegalDataFormatException if that stop comes before any segment
	 * was read, and UnsupportedDataFormatException for mode 8.
	 */
	protected char[] getEncodedData()
    	throws UnsupportedDataFormatException, IllegalDataFormatException
    {
		resultData.delete(0, resultData.length());

		int DataSize = 0;
		nextWordNumber = 0;
		nextBitNumber = 7;
		// Number of data bits: data codewords (capacity minus correction codewords) times 8, so 16
		// data codewords give 128 bits. GetNextBits decrements it.
		DataBitLength  =  (lowLevelDataCapacity[VersionTemp - 1] -
    				ReedSolomonProtection.errorCorrectionCodewords[VersionTemp - 1][ErrorCorrectionLevel]) << 3;

		while (true) {
			int mode = GetNextBits(4);

			if (mode == 0)
            {
				break;
            }

			// DataBitLength has already lost the 4 mode bits, so this also stops when the mode
			// indicator used up the last data bits.
			if (((mode != 1) && (mode != 2) && (mode != 4) && (mode != 8)) || (DataBitLength <= 0)) {
				if (DataSize == 0)
                {
					throw new IllegalDataFormatException("Unknown error.");
                }
				break;
			}

            // DataSize is the running character total and OldSize the total before this segment,
            // so DataSize - OldSize is the segment's own count.
            int OldSize = 0;
			if (resultData.length() == 0) {
                DataSize = 0;
				DataSize += GetDataLength(mode);
                resultData.ensureCapacity(DataSize);
			}
			else {
                OldSize = DataSize;
				DataSize += GetDataLength(mode);
                resultData.ensureCapacity(DataSize);
			}

			switch(mode) {
			case 1:
				GetFigureString(DataSize - OldSize);
                break;
            case 2:
				GetRomanAndFigureString(DataSize - OldSize);
                break;
            case 4:
				Get8bitByteString(DataSize - OldSize);
                break;
            case 8:
				throw new UnsupportedDataFormatException("KANJI mode is not supported now.");
			default:
                throw new UnsupportedDataFormatException("Unknown data format, mode: " + mode);
			}
		}

		int resultLength = resultData.length();
		char[] result = new char[resultLength];
		resultData.getChars(0, resultLength, result, 0);
		return result;
	}

	/**
	 * Takes numBits, up to 16, from the cursor, most significant first, and advances the cursor.
	 * Reading past the end of ByteBlocksCorrected becomes IllegalDataFormatException, and
	 * DataBitLength drops by numBits even when the read fails.
	 */
	private int GetNextBits(int numBits)
    	throws IllegalDataFormatException
    {
		// Extracts bunches of bits from encoded data.
		DataBitLength -= numBits;

		try {
    		// Strictly fewer bits than remain in the word: with nextBitNumber 7 and 4 bits, the
    		// mask is four ones shifted left by 4 and nextBitNumber ends at 3. Asking for exactly
    		// the remaining bits falls to the two-word branch, which adds 0 from the next byte and
    		// moves the cursor to its bit 7.
    		if ( numBits < (nextBitNumber+1) ) {
    			// Bits are located in one byte.
    			int mask = 0;

    			for(int i = 0; i < (numBits); ++i) {
    				mask = mask + (1 << i);
    			}

    			// Drop unnecessary bits.
    			mask = mask << (nextBitNumber+1-numBits);
    			// Calculate number.

    			int number = (ByteBlocksCorrected[nextWordNumber] & mask) >> (nextBitNumber+1-numBits);
    			nextBitNumber -= numBits;

    			return number;
    		}
    		else if ( numBits < (nextBitNumber + 1 + 8) ) {
    			// Bits are located in two bytes.
    			int mask = 0;

    			for(int i=0; i < (nextBitNumber + 1); ++i) {
    				mask = mask + (1 << i);
    			}

    			// Drop unnecessary bits.
    			int number = ( ByteBlocksCorrected[nextWordNumber] & mask) << (numBits - (nextBitNumber+1));
    			// Read another byte and create number.
    			nextWordNumber++;
    			// For example, nextBitNumber 2 and 10 bits: the low 3 bits of this word are
    			// shifted left by 7 and the top 7 bits of the next word are added, and
    			// nextBitNumber becomes 2 - 10 % 8 = 0.
    			number = number + (ByteBlocksCorrected[nextWordNumber] >> (8-(numBits-(nextBitNumber+1))));

    			nextBitNumber -= (numBits % 8);
    			if (nextBitNumber < 0)
    				nextBitNumber = nextBitNumber + 8;

    			return number;
    		}
    		else if ( numBits < (nextBitNumber + 1 + 16) ) {
    			// Bits are located in three bytes.
    			int mask = 0;

    			for(int i = 0; i < (nextBitNumber+1); ++i) {
    				mask = mask + (1 << i);
    			}

    			// Drop unnecessary bits.
    			int number = ( ByteBlocksCorrected[nextWordNumber] & mask ) << (numBits - (nextBitNumber+1));
    			nextWordNumber++;

    			number = number + (ByteBlocksCorrected[nextWordNumber] << (numBits-(nextBitNumber + 1 + 8)));
    			nextWordNumber++;

    			mask=0;
    			for (int i=0; i < (numBits - (nextBitNumber + 1 + 8)); ++i) {
    				mask  = mask + (1 << i);
    			}

    			mask = mask << (8-(numBits-(nextBitNumber + 1 + 8)));
    			int temp = (ByteBlocksCorrected[ nextWordNumber ] & mask) >> (8-(numBits-(nextBitNumber + 1 + 8)));
    			number = number + temp;
    			// For example, nextBitNumber 0 and 14 bits: 1 bit shifted left by 13, plus the
    			// whole next word shifted by 5, plus the top 5 bits of the third word.
    			// nextBitNumber becomes 0 - 6 + 8 = 2.
    			nextBitNumber -= ((numBits - 8) % 8);
    			if(nextBitNumber < 0)
    				nextBitNumber = nextBitNumber + 8;

    			return number;
    		}
    		else {
    			// Only reachable with more than nextBitNumber + 16 bits, and the callers in this
    			// class ask for at most 16.
    			throw new IllegalStateException("Unknown situation while reading encoded bits.");
    		}
		}
		catch(ArrayIndexOutOfBoundsException e) {
			throw new IllegalDataFormatException("String data are not encoded correctly.");
		}
	}

	/**
	 * The width of the character count field depends on the mode and on VersionTemp, in the ranges
	 * up to 9, 10 to 26 and 27 to 40. A version above 40 or an unknown mode returns 0 without
	 * reading any bits.
	 */
	private int GetDataLength(int mode)
		throws IllegalDataFormatException
	{
		final int curVer = VersionTemp;

		switch (mode) {
		case 1:
			if( curVer <= 9 ) {
				return GetNextBits(10);
			}
			else if((curVer >= 10) && (curVer <= 26)) {
				return GetNextBits(12);
			}
			else if((curVer >= 27) && (curVer <= 40)) {
				return GetNextBits(14);
			}
			break;

		case 2:
			if( curVer <= 9 ) {
				return GetNextBits(9);
			}
			else if((curVer >= 10) && (curVer <= 26)) {
				return GetNextBits(11);
			}
			else if((curVer >= 27) && (curVer <= 40)) {
				return GetNextBits(13);
			}
			break;

		case 4:
			if( curVer <= 9 ) {
				return GetNextBits(8);
			}
			else if((curVer >= 10) && (curVer <= 26)) {
				return GetNextBits(16);
			}
			else if((curVer >= 27) && (curVer <= 40)) {
				return GetNextBits(16);
			}
			break;

		case 8:
			if( curVer <= 9 ) {
				return GetNextBits(8);
			}
			else if((curVer >= 10) && (curVer <= 26)) {
				return GetNextBits(10);
			}
			else if((curVer >= 27) && (curVer <= 40)) {
				return GetNextBits(12);
			}
			break;

		default:
			break;
		}

		return 0;
	}

	/**
	 * Digits come in groups: 10 bits for three, 7 for two, 4 for one; a 10-bit value of 907
	 * appends 9, 0 and 7. lengthOld remembers the group size so that only its digits are emitted,
	 * each appended as a decimal number.
	 */
	private void GetFigureString(int dataLength)
		throws IllegalDataFormatException
	{
		int lengthOld = 0,
            NumByteInResult = 0,
            length = dataLength,
            intData = 0;

        do {
            if (length >= 3) {
    			// 10 bits encode three number.
                intData = GetNextBits(10);
                lengthOld = length;
                length -= 3;
            }
            else if (length == 2) {
    			// 7 bits encode two number.
                intData = GetNextBits(7);
                lengthOld = length;
                length -= 2;
            }
            else if (length == 1) {
    			// 4 bits encode one number.
                intData = GetNextBits(4);
                lengthOld = length;
                --length;
            }

            if (lengthOld >= 3) {
                int Symbol = intData / 100;
                resultData.append(Symbol);
    			++NumByteInResult;
            }
    		if (lengthOld >= 2) {
                int Symbol = intData / 10;
    			Symbol %= 10;
                resultData.append(Symbol);
    			++NumByteInResult;
            }

            int Symbol = intData % 10;
            resultData.append(Symbol);
    		++NumByteInResult;
        } while (length > 0);
	}

	/**
	 * Pairs are packed in 11 bits as first * 45 + second, so 1000 gives table entries 22 and 10.
	 * An odd last character takes 6 bits. An index outside tableRomanAndFigure becomes
	 * IllegalDataFormatException.
	 */
	private void GetRomanAndFigureString(int dataLength)
		throws IllegalDataFormatException
	{
		int length = dataLength;
		int intData;

		try {
    		int NumByteInResult = 0;
	        do {
		        if (length > 1) {
    			    // Two symbols are encoded in 11 bits.
                    intData = GetNextBits(11);
                    int firstLetter  = intData / 45;
                    int secondLetter = intData % 45;
                    resultData.append(tableRomanAndFigure[firstLetter]);
    				++NumByteInResult;
                    resultData.append(tableRomanAndFigure[secondLetter]);
    				++NumByteInResult;
                    length -= 2;
    		    }
                else if (length == 1) {
                    // Last symbol comes.

                    intData = GetNextBits(6);
                    resultData.append(tableRomanAndFigure[intData]);
    				++NumByteInResult;
                    --length;
                }
	        } while ( length > 0 );
		}
		catch(ArrayIndexOutOfBoundsException e) {
			throw new IllegalDataFormatException("String data are not encoded correctly.");
		}
	}

	/**
	 * Each 8-bit value becomes the char with that code, so 0 to 255 map one to one.
	 */
	private void Get8bitByteString(int dataLength)
		throws IllegalDataFormatException
	{
		int intData,
    		NumByteInResult = 0,
    		length = dataLength;

		do {
			intData = GetNextBits(8);	// Read 8 bits (1 byte) from input string.
            resultData.append((char)intData);
			++NumByteInResult;
		} while (--length > 0);
	}

	/**
	 * Byte-mode counterpart of getEncodedData. It returns null when the first mode is the
	 * terminator and joins consecutive byte segments by growing the array. For any other mode it
	 * throws after reading that segment's count. It resets the cursor but not DataBitLength, so
	 * without a terminator it ends only through an exception.
	 */
	protected byte[] getResultAsByteArray()
    	throws IllegalDataFormatException
	{
		byte[] result = null;

		int DataSize = 0,
			OldSize = 0,
			nextDecodedByteNumber = 0;

        nextWordNumber = 0;
		nextBitNumber = 7;

		int mode;
		do {
			mode = GetNextBits(4);

			// No encoding / EOF
			if (mode == 0) {
				return result;
			}

            // Allocate room for decoded data
			if (result == null) {
				nextDecodedByteNumber = 0;
				DataSize = 0;
				DataSize += GetDataLength(mode);
				result = new byte[ DataSize ];
			}
			else {
				// The new segment is written starting at the previous total.
				nextDecodedByteNumber = DataSize;
                OldSize = DataSize;
				DataSize += GetDataLength(mode);
                byte[] extended = new byte[DataSize];
                System.arraycopy(result, 0, extended, 0, OldSize);
				result = extended;
			}

			if (mode != 4) {
			    String modeName;
			    switch(mode) {
				case 1:
					modeName = "NUMERIC";
					break;
				case 2:
					modeName = "ALPHA_NUMERIC";
					break;
				case 8:
					modeName = "KANJI";
					break;
				default:
					modeName = "unknown";
					break;
				}

				throw new IllegalDataFormatException(
					"QRCode does not contains properly encoded raw bytes. " +
					"The data was encoded in " + modeName + " mode.");
			}

			getEncodedBytes(result, nextDecodedByteNumber, DataSize - OldSize);
		} while(true);
	}

	/**
	 * This method is used only
	 * if EncodingMode is BYTES (mode == 4).
	 *
	 * @param destination Resulting byte array.
	 * @param dstPos  Destination position.
	 * @param encodedDataLength bytes count to copy to result.
	 */
	protected void getEncodedBytes(byte[] destination, int dstPos, int encodedDataLength)
        throws IllegalDataFormatException
    {
		// Writes encodedDataLength bytes starting at dstPos; the do-while reads at least one byte
		// whatever the length.
		int intData,
    		NumByteInResult = 0,
    		length = encodedDataLength;

		do {
			// Read 8 bits (1 byte) from input string.
            intData = GetNextBits(8);

            if (intData < 256 && intData >= 0)
    			destination[ NumByteInResult + dstPos ] = (byte)intData;
            else
                throw new IllegalDataFormatException("Bytes does not encoded correctly.");

			++NumByteInResult;
		} while (--length > 0);
	}
}
