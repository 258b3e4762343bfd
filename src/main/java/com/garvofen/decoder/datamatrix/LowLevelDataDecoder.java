/*
 * Converts a square ECC200 binary matrix into its codewords and then repairs them with
 * Reed-Solomon correction. decodeBinaryMatrix walks every module, skips the border and alignment
 * rows and columns, and uses a cached per-version placement array to set codeword bits in the
 * shared data array. performErrorCorrection splits those codewords into per-block rows of
 * pReedSolomonBlocks and corrects each block in place. getServiceData then rebuilds the data
 * codewords from the blocks into the same data array. Calls must run in the order
 * decodeBinaryMatrix, optionally getLowLevelData, performErrorCorrection, getServiceData, and the
 * errorsCorrectionPerformed flag guards the part of that order that would otherwise read
 * overwritten data.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.specifications.datamatrix.ECC200.CodeGeometry;
import com.garvofen.decoder.specifications.datamatrix.ECC200.DataEncoding;
import com.garvofen.decoder.specifications.datamatrix.ECC200.DataPlacement;
import com.garvofen.decoder.specifications.datamatrix.ECC200.ReedSolomonProtection;
import com.garvofen.decoder.tools.ReedSolomonErrorCorrection;

import java.lang.reflect.Array;

/**
 * Class which takes binary matrix (presented by int array of ones and zeroes)
 * as input and returns low-level data of data-matrix code.
 * Low-level data means data, encoded in data matrix without all service information.
 * It also corrects errors and restores erased modules using Reed-Solomon protection code.
 */
public class LowLevelDataDecoder extends ReedSolomonErrorCorrection 
	implements ReedSolomonProtection, VersionLimitations, CodeGeometry
{	
	/**
	 * Lazily filled cache of placement arrays, indexed by version minus one; a null slot means
	 * that version has not been prepared yet.
	 */
	private int[][] placements;
		
	// 2-dimensional array for error-correction algorithm
	private int[][] pReedSolomonBlocks;
	/**
	 * Shared codeword buffer: it holds the raw interleaved codewords after decodeBinaryMatrix and
	 * is overwritten with de-interleaved data codewords by getServiceData.
	 */
	private int[] data;	
	private int BlocksNumber;
		
	/**
	 * Sum of getNErrors over the blocks processed in the last correction attempt; it is reset only
	 * when correction is actually attempted.
	 */
	private int GlobalNErrors;
	
	protected int versionIndex;
	
	private int dataBlockLength;	
	private int rsBlockLength;
	
	/**
	 * Set only after every block has been corrected; it makes getLowLevelData refuse and
	 * getServiceData allow, and decodeBinaryMatrix clears it.
	 */
	private boolean errorsCorrectionPerformed; 
	    
	/**
	 * Must run before any decoding, since every working array is allocated here.
	 */
	protected void init() 
	{		
		init(MAX_ERROR_CORRECTION_CODELENGTH, galoisField);
			    		
		int maxRSBlockLength = 0;
					
		// The block buffer is sized once for the longest block (data plus parity) among the first
		// 15 table entries, so it can be reused across those versions without reallocation.
		for (int i=0; i < 15; i++) 
		{
			int curRSBlockLength = ReedSolomonProtection.dataBlocksLength[i] + eccBlockLength[i];
			
			if (curRSBlockLength > maxRSBlockLength)
			{
				maxRSBlockLength = curRSBlockLength;
			}
		}
		
		int[] d = {MAX_DATA_BLOCKS, maxRSBlockLength};
		pReedSolomonBlocks = (int[][])Array.newInstance(int.class, d);
			
		data = new int[MAX_LOW_LEVEL_DATA_LENGTH];    	  	
		placements = new int[15][];
		errorsCorrectionPerformed = false;
	}
	
	protected void prepare(int version, boolean rectangular)
	{
		if (rectangular)
		{
			throw new com.garvofen.decoder.compatibility.UnsupportedOperationException(
					"Rectangular matrixes not supported yet."
			);
		}
		
		// Placement arrays are built only once per version; later calls for the same version reuse
		// the cached array.
		if (!isReadyForDecoding(version))
			placements[version-1] = 
				DataPlacement.getPlacementArray( version, rectangular );		
	}
	
	/**
	 * The range is inclusive; preloading here avoids building placement arrays during the first
	 * decode of each version.
	 */
	protected void prepare(int firstVersion, int lastVersion)
	{
		for(int version = firstVersion; version <= lastVersion; version++)
		{
			prepare(version, false);
		}
	}
	
	protected boolean isReadyForDecoding(int version)
	{
		return (placements[version-1] != null);				
	}
	
	/**
	 * Use this method to get right placement array when starting to decode a matrix.
	 * The placement array is prepared on first use.
	 * @return placement array for the current version
	 */
	private int[] getPlacementArray()
	{
		// versionIndex must already be set by decodeBinaryMatrix; the version number is
		// versionIndex plus one.
		if (!isReadyForDecoding(versionIndex+1))
			prepare(versionIndex+1, false);
		
		return placements[versionIndex];
	}
		
	/**
	 * Execute first part of decoding: reads codewords from the binary matrix
	 * into the low-level data array.
	 * @param binaryMatrix array which will be converted to data array
	 * @param version number of data-matrix code version
	 * @param IsRectangular now unsupported
	 * @throws IllegalArgumentException if version is greater than 24;
	 */
	protected void decodeBinaryMatrix(int[] binaryMatrix, int version, boolean IsRectangular)
	{		
		errorsCorrectionPerformed = false;
		
		if (IsRectangular)
		{
			throw new com.garvofen.decoder.compatibility.UnsupportedOperationException(
					"Rectangular matrixes not supported yet."
			);			
		}
		
		if (version == 24)
			throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("LowLevelDataDecoder.performErrorCorrection not implemented for 144x144 data matrixes.");
		
		if (version > 24)
			throw new IllegalArgumentException("Version argument should be valid data-matrix version (1-24)");
		
		// versionIndex is kept for getPlacementArray and performErrorCorrection, so those must run
		// after this call for the same symbol.
		versionIndex = version-1;
		
		int Xdrift = 0;
		int Ydrift = 0;
		int RegionsStep_X = 0;
		int RegionsStep_Y = 0;
					
		// variable x (here and in following cycle) corresponds to y axis on the screen
		int ncol = DataPlacement.SQUARE_DATA_MATRIX_SIZES[versionIndex];	
	
		int NumberOfDataRegions = SQUARE_MATRIX_DATA_REGIONS[versionIndex];
		// The square root of the region count gives regions per side: counts of 1, 4, 16 or 36
		// give 1, 2, 4 or 6, and any other count is treated as a single region.
		int NumberOfDataRegionsSQRT = 1;
					
		if (NumberOfDataRegions == 4)
		{
			NumberOfDataRegionsSQRT = 2;
		}
		else if (NumberOfDataRegions == 16)
		{
			NumberOfDataRegionsSQRT = 4;
		}
		else if (NumberOfDataRegions == 36)
		{
			NumberOfDataRegionsSQRT = 6;
		}
		
		int[] pPlacementArray = this.getPlacementArray();
		
		int MatrixSizeWidth  = CodeGeometry.SQUARE_MATRIX_SIZES[versionIndex];
		int MatrixSizeHeight = CodeGeometry.SQUARE_MATRIX_SIZES[versionIndex];
	
		// Codewords are built by OR-ing bits, so the used part of data must start at zero; entries
		// past lowLevelDataLength keep their old values.
		for (int i = 0, dataLength = DataEncoding.lowLevelDataLength[versionIndex]; i < dataLength; i++) 
		{
			data[i] = 0;
		}
		
		// x and y are placement coordinates, and the binary matrix is read at (x+1, y+1), so index
		// -1 and index size-2 are the outer border rows and columns, which are skipped below.
		for (int x = -1; x < MatrixSizeHeight - 1; x++)
		{
			for (int y = -1; y < MatrixSizeWidth - 1; y++)
			{
				// When x reaches the next row of regions, two alignment rows have been passed, so
				// Xdrift grows by 2 per boundary; for example, with width 32 and two regions per
				// side, rows 14 and 15 are skipped, and at x = 16 Xdrift becomes 2, so matrix row
				// 16 reads placement row 14.
				if ((NumberOfDataRegions > 1) && (x == (MatrixSizeWidth / NumberOfDataRegionsSQRT * (RegionsStep_X+1)))) 
				{
					// correct drifts for the next row of data regions and data placement array
					RegionsStep_X++;
					Xdrift = RegionsStep_X * 2;				
				}
				
				// At the start of each row and on the bottom border row, the horizontal drift is
				// reset so each row counts its region columns from zero.
				if ((y == -1) || (x == MatrixSizeHeight - 2))
				{
					// correct drifts for the next row and data placement array
					Ydrift = 0; 
					RegionsStep_Y = 0;
				}
				else
					// check if not in ecc200 border
					if ((x != -1)
					&& 	(y != MatrixSizeWidth - 2)
					&& ((NumberOfDataRegions <= 1)
					|| 	(x != (MatrixSizeWidth / NumberOfDataRegionsSQRT * (RegionsStep_X+1) - 2)))
					&& ((NumberOfDataRegions <= 1)
					|| 	(x != (MatrixSizeWidth / NumberOfDataRegionsSQRT * (RegionsStep_X+1) - 1)))
					&& ((NumberOfDataRegions <= 1)
					|| 	(y != (MatrixSizeWidth / NumberOfDataRegionsSQRT * (RegionsStep_Y+1) - 2))))
				{
					// The column just before a region boundary is skipped as the second alignment
					// column, and the drift step is taken there; in the 32-wide example, y = 15
					// sets Ydrift to 2, so y = 16 reads placement column 14.
					if ((NumberOfDataRegions > 1)
					&&	(y == (MatrixSizeWidth / NumberOfDataRegionsSQRT * (RegionsStep_Y+1) - 1)))
					{
						// correct drifts for next data region in the row
						RegionsStep_Y++;
						Ydrift = RegionsStep_Y * 2;
					}
					else
					{
						// get value from binaryMatrix to data matrix
						int placement = pPlacementArray[(x-Xdrift) * ncol + y-Ydrift];
	
						// Placement values of 10 or less carry no codeword bit and are ignored;
						// for a value of 23, a black module sets bit 8-3 = 5 of data[1], which is
						// 0x20, so unit 1 gives the most significant bit.
						if (placement > 10)
						{
							// shift x and y cause we ignore border while encoding to binary matrix
							if (binaryMatrix[(x+1) * (MatrixSizeWidth) + (y+1)] == 1)
								// placement encodes codeword index (tens) and bit number (units)
								data[placement/10-1] |= (1 << (8-placement%10));
						}
					}
				}
			}
		}
	}
	
	protected int[] getLowLevelData()
	{		
		// Refused after correction because getServiceData overwrites the same data array with
		// de-interleaved data codewords.
		if (errorsCorrectionPerformed)
			throw new IllegalStateException(
					"Could not return binary matrix data after error correction." +
					" Use this method before calling performErrorCorrecion()"
			);
			
		return data;
	}
	
	
	protected int[] getServiceData()
	{ 
		if (!errorsCorrectionPerformed)
			throw new IllegalStateException(
					"Could not return decoded data because error correction was not performed " + 
					"or it was not successful. To perform error corection and check it result " + 
					"use performErrorCorrecion() method."
			);
		
		int outputStep = 0;
		
		// Re-interleaves the corrected blocks column by column, keeping only the first
		// dataBlockLength codewords of each block so parity is dropped; with 2 blocks of 3, the
		// output is block0[0], block1[0], block0[1], block1[1], block0[2], block1[2].
		for (int Step = 0; Step < dataBlockLength; Step++) 
		{
			for (int StepBlock = 0; StepBlock < BlocksNumber; StepBlock++) 
			{
				data[outputStep] = pReedSolomonBlocks[StepBlock][Step];
				outputStep++;
			}
		}
	
		// Only the first dataBlockLength * BlocksNumber entries are fresh; entries beyond them
		// still hold raw codewords.
		return data;
	}
	
	/**
	 * Execute Reed-Solomon error correction
	 * @return true if error correction was successful. False if it wasn't or data
	 * in binaryMatrix was too damaged to correct it.
	 */
	protected boolean performErrorCorrection()
	{		
		boolean result = false;
	
		// All block sizes come from per-version tables indexed by versionIndex, so
		// decodeBinaryMatrix must have run first.
		BlocksNumber = dataBlocksCount[versionIndex];
		dataBlockLength = ReedSolomonProtection.dataBlocksLength[versionIndex];
		
		int ParitySize = eccBlockLength[versionIndex];
	
		rsBlockLength = dataBlockLength + ParitySize;
	
		setUp(ParitySize << 1, ParitySize, p);         
			
		int StepRow = 0;
		int StepColumn = 0;
		
		// This goes through getLowLevelData, so a second call after a successful correction throws
		// IllegalStateException until decodeBinaryMatrix runs again.
		int[] data = getLowLevelData();
		
		// de-interleave codewords into Reed-Solomon blocks
		for(int Step = 0, lowLevelDataLength = rsBlockLength * BlocksNumber;
				Step < lowLevelDataLength; 
				Step++) 
		{
			// Codeword Step goes to block Step % BlocksNumber at column Step / BlocksNumber; with
			// 2 blocks, data[0], data[1] and data[2] land in block0[0], block1[0] and block0[1].
			pReedSolomonBlocks[StepRow][StepColumn] = data[Step];
	
			StepRow++;
			if (StepRow == BlocksNumber) 
			{
				StepRow = 0; StepColumn++;
			}
		}
			
		int dangerousSituationCounter = 0;
		
		for (int i = 0, lowLevelDataLength = rsBlockLength * BlocksNumber; i< lowLevelDataLength; i++)
		{
			if (data[i] != 0)
				dangerousSituationCounter++;
		}
	
		// Correction is attempted only when the number of non-zero codewords is at least the total
		// parity count; a mostly blank read, such as all zeros, returns false and leaves the
		// blocks and the flag untouched.
		if(dangerousSituationCounter >= BlocksNumber*ParitySize)
		{
			GlobalNErrors = 0;
	
			for (int Step = 0; Step < BlocksNumber; Step++) 
			{
			
				// Each block is corrected in place within its row of pReedSolomonBlocks, over
				// rsBlockLength entries.
				boolean corrected = performCorrection(pReedSolomonBlocks[Step], 0, rsBlockLength);
				
				GlobalNErrors += getNErrors();
				
				// The method returns false at the first failing block; blocks before it stay
				// corrected in place, and GlobalNErrors holds only the partial sum.
				if (!corrected)
					// error corection failed
					return result;
			}
			
			// error corection succesfully performed
			result = true;
			errorsCorrectionPerformed = true;
			// don't extract data: pReedSolomonBlocks now in new state, data not.
			// it's extracted later by getServiceData
		}
		else 
		{
			// too dangerous situation, leave data unchanged
		}
	
		return result;
	}	
}
