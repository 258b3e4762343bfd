/*
 * Turns four measured bar and space widths of one seven-cell group into integer cell widths, then
 * matches them against decoding tables to find the most likely symbol row. A caller runs init
 * once, then set for each group; set clears the best-match record and finds the smallest bar.
 * hasValidDataForReconstruction can screen out implausible width patterns, and reconstruct writes
 * cell counts into the shared Bar objects' barWidth. The tryToDecode methods then compare barWidth
 * and Color against table rows, forward or reversed, and collectStatistics keeps the lowest-error
 * match across all tables tried.
 */
package com.garvofen.decoder.barcode;

import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.specifications.barcode.SymbolsEncoding;

/**
 * Class for creating and manipulating "Symbol" objects
 * Each "Symbol" is a four-bar group spanning seven cells
 */
class Symbol implements ScannerConfiguration, SymbolsEncoding
{
	// Symbol elements
	protected Bar[] elements;
	
	/**
	 * Index of the narrowest bar; reconstruct pins it to exactly one cell, and decoding
	 * disqualifies any row that disagrees at this position.
	 */
	protected int SmallestBarIndex;
	protected int SmallestBarPixelWidth;
	
	/**
	 * Working copy of the four pixel widths, shifted and rescaled during reconstruct.
	 */
	private float CurrentFloatIndexValues[];
	/**
	 * Integer cell counts being built; 0 means the element is not yet determined.
	 */
	private int CurrentIndexValues[];
	
	// Symbol reconstruction results
	protected int SymbolLikeNumber;
	protected boolean directionForward;
	/**
	 * Best error count seen since the last resetStatistics; a lower or equal count replaces the
	 * stored match.
	 */
	protected int ErrorAmount;
	
	/**
	 * Table number (1, 2 or 3) of the best match, as passed to getSymbolDecodingArray.
	 */
	protected int ElementWidthTableNumber;
	
	// Allocate element and index arrays
	protected void init()
	{
		// Must run before set or reconstruct; all arrays hold exactly four elements.
		elements = new Bar[4];
		
		CurrentFloatIndexValues = new float[4];
		CurrentIndexValues = new int[4];
	}

	// Set symbol bars array
	protected void set(Bar element0, Bar element1, Bar element2, Bar element3)
	{
		elements[0] = element0;
		elements[1] = element1;
		elements[2] = element2;
		elements[3] = element3;
		
		// Statistics are reset first so the previous group's best match cannot outrank this
		// group's candidates.
		this.resetStatistics();
		this.setSmallestBarAttributes();
	}
	
	protected boolean hasValidDataForReconstruction()
	{
		boolean result = false;
		
		int Position = 0;
		int Counter = 0;
		int Temp;
		float Equality = 0;
		
		// Counts bars within 10% of the smallest (smallest/width > 0.9); Position ends as the last
		// bar outside that band. Counter is at least 1, since the smallest bar matches itself.
		for(Temp = 0; Temp <= 3; Temp++)
		{
			Equality = (float) SmallestBarPixelWidth / elements[Temp].pixelWidth;
			
			if (Equality > 0.9f)
			{
				Counter++;
			}
			else
			{
				Position = Temp;
			}
		}

		// Two narrow bars: reject if the two wide bars are within 10% of each other, e.g. widths
		// 5,5,10,10. The narrow bars never trigger this, because their ratio to Position is at
		// least 10/9.
		if (Counter == 2)
		{
			for(Temp = 0; Temp < 4; Temp++)
			{
				Equality = (float) elements[Position].pixelWidth / elements[Temp].pixelWidth;
				
				if ((Equality > 0.9f) && (Equality < (10.0f/9.0f)) && (Temp != Position))
				{
					return result;
				}
			}
		}
		else if (Counter == 3)
		{
			// Three narrow bars: the remaining one must be at least three times the smallest, so
			// 4,4,4,10 (ratio 2.5) is rejected.
			Equality = (float) elements[Position].pixelWidth / SmallestBarPixelWidth;
			if (Equality < 3.0f)
			{
				return result;
			}
		}
		else if (Counter == 4)
		{
			// All four within 10% of each other cannot form a valid group.
			return result;
		}
		
		return true;
	}
	
	protected void reconstruct()
	{
		// Reconstruct according to the following algorithms
		
		// Init indexes
		CurrentIndexValues[0] = 0;
		CurrentIndexValues[1] = 0;
		CurrentIndexValues[2] = 0;
		CurrentIndexValues[3] = 0;
		
		// Init floating point indexes
		CurrentFloatIndexValues[0] = elements[0].pixelWidth;
		CurrentFloatIndexValues[1] = elements[1].pixelWidth;
		CurrentFloatIndexValues[2] = elements[2].pixelWidth;
		CurrentFloatIndexValues[3] = elements[3].pixelWidth;
		
		float SumOfAllFloatIndexValues = CurrentFloatIndexValues[0] + CurrentFloatIndexValues[1] + CurrentFloatIndexValues[2] + CurrentFloatIndexValues[3];
		float SumOfThreeFloatIndexValues = SumOfAllFloatIndexValues - CurrentFloatIndexValues[SmallestBarIndex];
		
		// ==========================================
		// Cell Binarization
		// ==========================================
		float TempRate = SumOfAllFloatIndexValues/7;
		// Signed gap between the smallest element and one average cell (sum/7), with the sign
		// flipped for odd positions. A dead band of ±0.5 pixel ignores small gaps; larger ones are
		// reduced by 0.5.
		float BinarizationDelta = ((SmallestBarIndex % 2) * (-2) + 1) * (CurrentFloatIndexValues[SmallestBarIndex] - TempRate);
		
		if (BinarizationDelta > 0.5f)
		{
			BinarizationDelta -= 0.5f;
		}
		else if (BinarizationDelta < -0.5f)
		{
			BinarizationDelta += 0.5f;
		}
		else
		{
			BinarizationDelta = 0;
		}
		
		if (BinarizationDelta != 0)
		{
			// Even elements shrink and odd ones grow by the same amount, so the total width is
			// unchanged. For example, widths 5,9,7,7 give a cell of 4 and a delta of 0.5,
			// producing 4.5,9.5,6.5,7.5.
			CurrentFloatIndexValues[0] -= BinarizationDelta;
			CurrentFloatIndexValues[1] += BinarizationDelta;
			CurrentFloatIndexValues[2] -= BinarizationDelta;
			CurrentFloatIndexValues[3] += BinarizationDelta;
		}
				
		// ==========================================
		// Cell Proportionality restoration
		// ==========================================
		
		float AdjustmentCoeff = (6 * CurrentFloatIndexValues[SmallestBarIndex]) / SumOfThreeFloatIndexValues;
		
		int Temp;
		
		// Scales the other three so their sum becomes six times the smallest, making the smallest
		// one cell of seven; the divisor is the sum taken before the binarization shift.
		for(Temp = 0; Temp < 4; Temp++)
		{
			if (Temp != SmallestBarIndex)
			{
				CurrentFloatIndexValues[Temp] *= AdjustmentCoeff;
			}
		}

		// Attach smallest bar width to "one cell" width
		CurrentIndexValues[SmallestBarIndex] = 1;
		
		// ==========================================
		// Cell Diapason Reconstruction
		// ==========================================
		
		// Is the last element in range?
		if (CurrentIndexValues[3] == 0)
		{
			SumOfThreeFloatIndexValues = CurrentFloatIndexValues[0] + CurrentFloatIndexValues[1] + CurrentFloatIndexValues[2];
			SumOfAllFloatIndexValues = SumOfThreeFloatIndexValues + CurrentFloatIndexValues[3];
			
			// Element 3 gets round(7 × its share of the total), clamped to 1..4. The first three
			// are then rescaled so element 3 spans exactly that many cells, e.g. for 2 cells they
			// total 5/2 of its width.
			TempRate = (7 * CurrentFloatIndexValues[3]) / SumOfAllFloatIndexValues;
			
			CurrentIndexValues[3] = AdvMath.round(TempRate);
			
			if (CurrentIndexValues[3] < 1)
			{
				CurrentIndexValues[3] = 1;
			}
			
			if (CurrentIndexValues[3] > 4)
			{
				CurrentIndexValues[3] = 4;
			}

			SumOfThreeFloatIndexValues = CurrentFloatIndexValues[0] + CurrentFloatIndexValues[1] + CurrentFloatIndexValues[2];
			AdjustmentCoeff = (CurrentFloatIndexValues[3] * (7 - CurrentIndexValues[3])) / (CurrentIndexValues[3] * SumOfThreeFloatIndexValues);
			
			CurrentFloatIndexValues[0] *= AdjustmentCoeff;
			CurrentFloatIndexValues[1] *= AdjustmentCoeff;
			CurrentFloatIndexValues[2] *= AdjustmentCoeff;
		}

		// Is the first element in range?
		if (CurrentIndexValues[0] == 0)
		{
			SumOfThreeFloatIndexValues = CurrentFloatIndexValues[1] + CurrentFloatIndexValues[2] + CurrentFloatIndexValues[3];
			SumOfAllFloatIndexValues = SumOfThreeFloatIndexValues + CurrentFloatIndexValues[0];
			
			TempRate = (7 * CurrentFloatIndexValues[0]) / SumOfAllFloatIndexValues;
			
			CurrentIndexValues[0] = AdvMath.round(TempRate);
			
			if (CurrentIndexValues[0] < 1)
			{
				CurrentIndexValues[0] = 1;
			}
			
			if (CurrentIndexValues[0] > 4)
			{
				CurrentIndexValues[0] = 4;
			}
			
			// Assure the symbol fits to 6 cells
			Temp = CurrentIndexValues[0] + CurrentIndexValues[1] + CurrentIndexValues[2] + CurrentIndexValues[3];
			// Caps the known cells at 6 so at least one cell remains for the undetermined element.
			// For example, 4+1+0+3 = 8 reduces element 0 by 2.
			if (Temp > 6)
			{
				CurrentIndexValues[0] -= Temp - 7 + 1;
			}
			
			// Rescaling happens only when both middle elements are still open, so the remaining
			// split uses proportions consistent with element 0's cell count.
			if ((CurrentIndexValues[1] == 0) && (CurrentIndexValues[2] == 0))
			{
				SumOfThreeFloatIndexValues = CurrentFloatIndexValues[1] + CurrentFloatIndexValues[2] + CurrentFloatIndexValues[3];
				AdjustmentCoeff = (CurrentFloatIndexValues[0] * (7 - CurrentIndexValues[0])) / (CurrentIndexValues[0] * SumOfThreeFloatIndexValues);
				
				CurrentFloatIndexValues[1] *= AdjustmentCoeff;
				CurrentFloatIndexValues[2] *= AdjustmentCoeff;
				CurrentFloatIndexValues[3] *= AdjustmentCoeff;
			}
		}
		
		// ==========================================
		// Cell JokerList
		// ==========================================
		
		// There can be filled at most one joker-list element
		// "Second"-element is more definite than "third"-element
		
		if (CurrentIndexValues[1] != 0)
		{
			// The smallest bar was element 1, so element 2 takes whatever remains of the seven
			// cells.
			CurrentIndexValues[2] = 7 - CurrentIndexValues[0] - CurrentIndexValues[3] - CurrentIndexValues[1];
		}
		else if (CurrentIndexValues[2] != 0)
		{
			CurrentIndexValues[1] = 7 - CurrentIndexValues[0] - CurrentIndexValues[3] - CurrentIndexValues[2];
		}
		else
		{
			// The smallest bar was at an end, so elements 0 and 1 together get round(7 × share),
			// minus element 0. For example, 3.4 rounds to 3, minus 1 gives 1 = 2, then 2 = 7−1−2−2
			// = 2 when element 3 is 2.
			float SumOfTwoFloatIndexValues = CurrentFloatIndexValues[0] + CurrentFloatIndexValues[1];
			SumOfAllFloatIndexValues = CurrentFloatIndexValues[2] + SumOfTwoFloatIndexValues + CurrentFloatIndexValues[3];
			CurrentIndexValues[1] = AdvMath.round((7 * SumOfTwoFloatIndexValues) / SumOfAllFloatIndexValues)
					- CurrentIndexValues[0];
			
			if (CurrentIndexValues[1] < 1)
			{
				CurrentIndexValues[1] = 1;
			}
			
			if (CurrentIndexValues[1] > 4)
			{
				CurrentIndexValues[1] = 4;
			}
			
			Temp = CurrentIndexValues[0] + CurrentIndexValues[1] + CurrentIndexValues[3];
			
			if (Temp > 6)
			{
				CurrentIndexValues[1] -= Temp - 7 + 1;
			}
			
			CurrentIndexValues[2] = 7 - CurrentIndexValues[0] - CurrentIndexValues[1] - CurrentIndexValues[3];
		}
		
		// ==========================================
		// Act Symbol Reconstruction
		// ==========================================
		
		elements[0].barWidth = CurrentIndexValues[0];
		// Results go into the shared Bar objects, where tryToDecodeByTable reads barWidth.
		elements[1].barWidth = CurrentIndexValues[1];
		elements[2].barWidth = CurrentIndexValues[2];
		elements[3].barWidth = CurrentIndexValues[3];
	}
	
	private void setSmallestBarAttributes()
	{
		SmallestBarPixelWidth = elements[0].pixelWidth;
		SmallestBarIndex = 0;
		
		for(int i=1; i < elements.length; i++)
		{
			// Strict comparison means ties keep the lowest index.
			if (elements[i].pixelWidth < SmallestBarPixelWidth)
			{
				SmallestBarPixelWidth = elements[i].pixelWidth;
				SmallestBarIndex = i;
			}
		}
	}
	
	/**
	 * Unlike set, this leaves the best-match statistics untouched.
	 */
	protected void prepare()
	{	
		// Set smallest bar index & width
		this.setSmallestBarAttributes();
	}
	
	protected void tryToDecodeByTable(int ElementsTable, boolean directionForward)
	{
		// Table 3 pairs with color table C; every other number uses the A/B color table.
		if (ElementsTable == 3)
		{
			tryToDecodeByTable(ElementsTable, ElementColor_TABLE_C, directionForward);
		}
		else
		{
			tryToDecodeByTable(ElementsTable, ElementColor_TABLE_A_B, directionForward);
		}
	}
	
	protected void tryToDecodeBy_A_B_Tables(boolean directionForward)
	{
		tryToDecodeByTable(1, ElementColor_TABLE_A_B, directionForward);
		tryToDecodeByTable(2, ElementColor_TABLE_A_B, directionForward);
	}
	
	protected void tryToDecodeByAllTables(boolean directionForward)
	{
		tryToDecodeByTable(1, ElementColor_TABLE_A_B, directionForward);
		tryToDecodeByTable(2, ElementColor_TABLE_A_B, directionForward);
		tryToDecodeByTable(3, ElementColor_TABLE_C, directionForward);
	}
	
	protected void tryToDecodeByAll()
	{
		// Six table and direction combinations; collectStatistics keeps the lowest error, and
		// later calls win ties.
		tryToDecodeByTable(1, true);
		tryToDecodeByTable(1, false);
		tryToDecodeByTable(2, true);
		tryToDecodeByTable(2, false);
		tryToDecodeByTable(3, true);
		tryToDecodeByTable(3, false);
	}
	
	private void tryToDecodeByTable(int ElementsTable, byte[][] ElementColorTable, boolean directionForward)
	{
		byte[][] SymbolDecodingArray = getSymbolDecodingArray(ElementsTable);
		
		
		int ResultSymbolLikeNumber = 0;
		// Sentinels larger than any normal score, so the first scored row can be stored.
		int MinErrors = 100000;
		float MinDistance = 100000;
		
		int NumErrors;
		float Distance;
		
		int StartGlobal;
		int Offset;
		
		
		// Set start global offset & step
		if (directionForward)
		{
			// Forward reads row entries 0..3 against elements 0..3; backward reads entries 3..0.
			StartGlobal = 0;
			Offset = 1;
		}
		else
		{
			StartGlobal = 3;
			Offset = -1;
		}
		
		// Init local value
		int StartLocal = StartGlobal;
		
		// Actual element width sum
		int TotalElSum = elements[0].pixelWidth + elements[1].pixelWidth + elements[2].pixelWidth + elements[3].pixelWidth;
		// Cell width (in pixels)
		float PropKoeff = TotalElSum/7.0f;
		
		
		// For each string of symbol decoding array
		// Loop through strings
		for(int NumString = 0; NumString < 10; NumString++)
		{
			// Set decoding strings
			byte[] pCurrentString = SymbolDecodingArray[NumString];
			byte[] pCurrentStringColor = ElementColorTable[NumString];
			// Init element-width difference 
			float Diff_1 = 0, Diff_2 = 0, Diff_3 = 0, Diff_4 = 0;
			
			// Error modulation - summing up
			Diff_1 = elements[0].pixelWidth - pCurrentString[StartLocal]*PropKoeff;
			// Deviations alternate sign per element, then adjacent pairs are differenced. Distance
			// is the largest of the three and is used only to break ties between rows with equal
			// error counts.
			Diff_2 = -elements[1].pixelWidth + pCurrentString[StartLocal+Offset]*PropKoeff;
			Diff_3 = elements[2].pixelWidth - pCurrentString[StartLocal+Offset+Offset]*PropKoeff;
			Diff_4 = -elements[3].pixelWidth + pCurrentString[StartLocal+Offset+Offset+Offset]*PropKoeff;
		
			// Error modulation - subtracting adjacent elements
			Diff_1 = Math.abs(Diff_1-Diff_2);
			Diff_2 = Math.abs(Diff_2-Diff_3);
			Diff_3 = Math.abs(Diff_3-Diff_4);
			
			// Deviation modulation
			Distance = (Diff_1 > Diff_2)? Diff_1 : Diff_2;
			Distance = (Distance > Diff_3)? Distance : Diff_3;
			
			// Reset error amount;
			NumErrors = 0;
			
			for(int NumElement = 0; NumElement < 4; NumElement++)
			{
				// Each row must hold at least four entries. A mismatch at the smallest bar scores
				// 100000, which effectively disqualifies the row.
				if (elements[NumElement].barWidth != pCurrentString[StartLocal])
				{
					if (SmallestBarIndex == NumElement)
					{
						NumErrors = 100000;
					}
					else
					{
						int Difference = elements[NumElement].barWidth - pCurrentString[StartLocal];
						Difference = Math.abs(Difference);
						// Being off by one cell costs 1; larger gaps cost double, so a difference
						// of 2 costs 4.
						if (Difference > 1)
						{
							Difference *= 2;
						}
						NumErrors += Difference;
					}
					
				}

				// A color mismatch costs 4, as much as a two-cell width error.
				if (elements[NumElement].Color != pCurrentStringColor[StartLocal])
				{
					NumErrors += 4;
				}
				StartLocal += Offset;
			}

			
			if (NumErrors <= MinErrors)
			{
				// If 0 symbol errors
				if (NumErrors == 0)
				{
					ResultSymbolLikeNumber = NumString;
					// Min error amount
					MinErrors = NumErrors;
					
					// Update errors statistics
					collectStatistics(ResultSymbolLikeNumber, ElementsTable, directionForward, MinErrors);
					
					// Stop symbol reconstruction (0 errors found)
					return;
				}
				else
				{
					// With the error count no worse, a smaller Distance or fewer errors replaces
					// the current best.
					if ((Distance < MinDistance) || (NumErrors < MinErrors))
					{
						ResultSymbolLikeNumber = NumString;
						// Min error amount
						MinErrors = NumErrors;
						// Min deviation
						MinDistance = Distance;
					}
				}
			}			
			
			// Reset initial local value
			StartLocal = StartGlobal;
		} // Loop through strings END
		
		
		// Collect decoding statistics from this table
		collectStatistics(ResultSymbolLikeNumber, ElementsTable, directionForward, MinErrors);
		
	} // tryToDecodeByTable() END
	
	protected byte[][] getSymbolDecodingArray(int ElementsTable)
	{
		switch(ElementsTable)
		{
			case 1:
				return ElementWidth_TABLE_A;
			case 2:
				return ElementWidth_TABLE_B;
			case 3:
				return ElementWidth_TABLE_C;
		}
		
		// Only 1, 2 and 3 are valid table numbers.
		throw new IllegalArgumentException("Can't convert " + ElementsTable + " to symbol decoding array. Unknown number.");
	}

	private void collectStatistics(int SymbolLikeNumber, int elementsTable, boolean directionForward, int ErrorAmount)
	{
		// Using <= lets a later equal-score candidate overwrite an earlier one.
		if (ErrorAmount <= this.ErrorAmount)
		{
			this.SymbolLikeNumber = SymbolLikeNumber;
			this.ElementWidthTableNumber = elementsTable;
			this.directionForward = directionForward;
			this.ErrorAmount = ErrorAmount;
		}
	}
	
	protected void resetStatistics()
	{
		// Set above any score a row can reach without the smallest-bar penalty, so the first such
		// match is always accepted.
		this.ErrorAmount = 20000;
	}
}
