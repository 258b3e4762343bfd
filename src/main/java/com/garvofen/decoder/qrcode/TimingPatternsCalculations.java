/*
 * Measures module sizes along a QR code's horizontal or vertical timing pattern, the stretch
 * between two finder patterns. CalcTimingPatternSize derives start and end points from finder
 * corner points shifted by half module sizes. It finds the first black module at each end with
 * colorSearcher, then passes the span between them to MotionAlongLineReadTimingPattern, a
 * Bresenham walk over pictureMap that records each alternating block length. The lengths land in
 * the per-direction arrays allocated by init, which must run first, and CheckTimingPatternSize
 * counts the out-of-tolerance lengths to set the matching IsGood flag.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.geometry.Line;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.tools.Geometry;
import com.garvofen.decoder.tools.PointsSession;
import com.garvofen.decoder.tools.TPoint;

/**
 * Timing pattern measurements of the QR detector
 */
abstract class TimingPatternsCalculations extends PatternsSearcher {

	/**
	 * Current data matrices timing patterns proportions (Horizontal)<br>
	 * Array start index reference to the tp point (Pattern 1 _ Pattern 3)
	 */
	protected float[] TimingPatternHorizontalProportions;
	/**
	 * Current data matrices timing patterns proportions (Vertical)<br>
	 * Array start index reference to the tp point (Pattern 1 _ Pattern 3)
	 */
	protected float[] TimingPatternVerticalProportions;
	/**
	 * true if TimingPatternHorizontalProportions is good
	 */
	protected boolean horizontalProportionsIsGood;
	/**
	 * true if TimingPatternVerticalProportions is good
	 */
	protected boolean verticalProportionsIsGood;
	/**
	 * Current timing patterns size, counted from one point to other
	 */
	protected int TimingPatternSize;

	/**
	 * additional initializations
	 */
	@Override
	public void init()
	{
		super.init();

		// CalcTimingPatternSize writes DataMatrixSize - 14 entries, so this length covers any
		// DataMatrixSize up to MAX_MODULES_PER_SIDE + 7. Both arrays are reused by every call
		// rather than reallocated.
		int maxTimingPatternSize =
				VersionLimitations.MAX_MODULES_PER_SIDE - 7;
		TimingPatternHorizontalProportions = new float[maxTimingPatternSize];
		TimingPatternVerticalProportions = new float[maxTimingPatternSize];
	}

	/**
	 * Find size of timing patterns
	 *
	 * @param horizontal false if need to process vertical pattern true if need to process horizontal pattern
	 * @return true if the timing pattern was read
	 */
	protected boolean CalcTimingPatternSize(boolean horizontal)
	{
		//get objects from pool
		PointsSession s = pointsFactory.getSession();

		// The flag is cleared up front, so every failing return below leaves it false; only a
		// fully read pattern within tolerance sets it again.
		if (horizontal)
		{
			//processing horizontal pattern
			horizontalProportionsIsGood = false;
		}
		else
		{
			//processing vertical pattern
			verticalProportionsIsGood = false;
		}

		//real (current) points of search colors
		TPoint StartPointTP = s.getPoint();
		TPoint EndPointTP = s.getPoint();

		//possible points of search colors
		TPoint StartPoint = s.getPoint();
		TPoint EndPoint = s.getPoint();

		// TempPoint only relays a copy into the *TP points below; its value is not read
		// afterwards.
		TPoint TempPoint = s.getPoint();
		//neighbor of TempPoint
		TPoint CurrentPointNext = s.getPoint();

		int JumpSize;
		int TimingPatternAngle;
		int CurrentColorForSearch;

		//current black blocks in real point
		int StartModuleSize;
		//current black blocks in real point
		int EndModuleSize;

		if (horizontal)
		{
			//*************************************
			//searching for HorizontalPattern ... *
			//*************************************

			//---------------------------------------
			//find Horizontal Timing Pattern real (current) points
			TPoint pTempCornerPoint = main.corners[3][2];

			//----Find StartPointTP-----
			StartModuleSize = ModuleSizePat1_ToPat3;
			//move for 1/2  of module size
			JumpSize = StartModuleSize / 2;
			//find previous to pattern 3
			TimingPatternAngle = AnglePat1ToPat3 - 180;
			// Subtracting 180 reverses the Pat1-to-Pat3 direction, and angleToStandardRange maps
			// the possibly negative result back into the range shiftPointTo expects.
			TimingPatternAngle = Geometry.angleToStandardRange(TimingPatternAngle);

			StartPoint.setTo(pTempCornerPoint);
			StartPoint.shiftPointTo(TimingPatternAngle, JumpSize);
			TempPoint.setTo(StartPoint);
			// StartPointTP stays fixed at this half-module offset and later serves as the
			// reference for measuring the first block. StartPoint moves a further half module
			// along Pat1-to-Pat2 and becomes the search origin.
			StartPointTP.setTo(StartPoint);

			//finding new StartPoint
			StartModuleSize = ModuleSizePat1_ToPat2;
			// From here StartModuleSize holds ModuleSizePat1_ToPat2, and that is the value the
			// tolerance computation below uses, not the Pat1_ToPat3 size used just above.
			JumpSize = StartModuleSize / 2;
			TimingPatternAngle = AnglePat1ToPat2;
			StartPoint.shiftPointTo(TimingPatternAngle, JumpSize);

			//----Find EndPointTP-----
			pTempCornerPoint = right.corners[0][2];
			//find module size
			EndModuleSize = ModuleSizePat2_ToPat4;
			//move for 1/2 of module size
			JumpSize = EndModuleSize / 2;
			//find previous to pattern 4
			TimingPatternAngle = Geometry.angleToStandardRange(AnglePat2ToPat4 - 180);

			EndPoint.setTo(pTempCornerPoint);
			EndPoint.shiftPointTo(TimingPatternAngle, JumpSize);
			TempPoint.setTo(EndPoint);
			// EndPointTP is the fixed reference on the pattern 2 side, as StartPointTP is on the
			// start side; EndPoint then steps back along the reversed Pat1-to-Pat2 direction.
			EndPointTP.setTo(TempPoint);

			//finding new EndPoint
			EndModuleSize = ModuleSizePat2_ToPat1;
			JumpSize = EndModuleSize / 2;
			TimingPatternAngle = Geometry.angleToStandardRange(AnglePat1ToPat2 - 180);
			EndPoint.shiftPointTo(TimingPatternAngle, JumpSize);

		}
		else
		{
			//*************************************
			//searching for VerticalPattern ... *
			//*************************************

			//---------------------------------------
			//find Vertical Timing Pattern real (current) points
			TPoint pTempCornerPoint = main.corners[3][2];

			//----Find StartPointTP-----
			StartModuleSize = ModuleSizePat1_ToPat2;
			//move for 1/2  of module size
			JumpSize = StartModuleSize / 2;
			//find previous to pattern 2
			TimingPatternAngle = AnglePat1ToPat2 - 180;
			TimingPatternAngle = Geometry.angleToStandardRange(TimingPatternAngle);

			StartPoint.setTo(pTempCornerPoint);
			StartPoint.shiftPointTo(TimingPatternAngle, JumpSize);
			TempPoint.setTo(StartPoint);
			// The vertical branch mirrors the horizontal one with patterns 2 and 3 swapped,
			// starting from the same main corner and ending at the down finder's corner.
			StartPointTP.setTo(StartPoint);

			//finding new StartPoint
			StartModuleSize = ModuleSizePat1_ToPat3;
			JumpSize = StartModuleSize / 2;
			TimingPatternAngle = AnglePat1ToPat3;
			StartPoint.shiftPointTo(TimingPatternAngle, JumpSize);

			//----Find EndPointTP-----
			pTempCornerPoint = down.corners[2][2];
			//find module size
			EndModuleSize = ModuleSizePat3_ToPat4;
			//move for 1/2 of module size
			JumpSize = EndModuleSize / 2;
			//find previous to pattern 4
			TimingPatternAngle = Geometry.angleToStandardRange(AnglePat3ToPat4 - 180);

			EndPoint.setTo(pTempCornerPoint);
			EndPoint.shiftPointTo(TimingPatternAngle, JumpSize);
			TempPoint.setTo(EndPoint);
			EndPointTP.setTo(TempPoint);

			//finding new EndPoint
			EndModuleSize = ModuleSizePat3_ToPat1;
			JumpSize = EndModuleSize / 2;
			TimingPatternAngle = Geometry.angleToStandardRange(AnglePat1ToPat3 - 180);
			EndPoint.shiftPointTo(TimingPatternAngle, JumpSize);

		}

		//number of black blocks in current patern
		//compute size
		TimingPatternSize = DataMatrixSize - 14;

		// Example: a 21-module side gives TimingPatternSize 7, so slot 0 holds the start-side
		// block, slot 6 the end-side block, and the walk fills slots 5 down to 1.
		float[] pProportion;

		//real point color
		int CurrentPointColor;
		int TypeOfDataForSearch;

		if (horizontal) {pProportion = TimingPatternHorizontalProportions;}
		else {pProportion = TimingPatternVerticalProportions;}

		// Holds the rounded length of an end block so it can be compared against MaxModuleSize.
		int LineSizeBMInBM = 0;

		//min module size (original modules)
		int MinModuleSize;
		//max module size (original modules)
		int MaxModuleSize;

		// The tolerance spans the smaller half-module-derived size divided by 1.5 to the larger
		// one times 1.5. Example: start 6 and end 8 give limits 4 and 12.
		if (StartModuleSize < EndModuleSize)
		{
			MinModuleSize = AdvMath.round(StartModuleSize / 1.5f);
			MaxModuleSize = AdvMath.round(EndModuleSize * 1.5f);
		}
		else
		{
			MinModuleSize = AdvMath.round(EndModuleSize / 1.5f);
			MaxModuleSize = AdvMath.round(StartModuleSize * 1.5f);
		}

		//check last point in picture map
		TypeOfDataForSearch = COLOR_WHITE;
		// The end search point must land on white, i.e. between modules; if it is black the
		// pattern is not where expected and the call fails.
		CurrentPointColor = pictureMap[EndPoint.Coordinate_Y * width + EndPoint.Coordinate_X];

		boolean result;

		if (CurrentPointColor == TypeOfDataForSearch)
		{
			//---------First Step ---------
			//real BM(1) is out of QR image (in NullQuiteZone area)
			//stand on BM(1) and scan along line STP To SP
			CurrentColorForSearch = COLOR_BLACK;

			// Searches from the end side toward the start side for the first black pixel, which
			// marks the first timing module on the end side.
			colorSearcher.setUp(EndPoint, StartPoint, CurrentColorForSearch);
			if (!colorSearcher.searchForColor())
			{
				pointsFactory.freeSession(s);
				result = false;
			}
			else
			{
				CurrentPointNext.setToPosition(colorSearcher.getImagePosition(), width);
				// The block length is measured from the fixed EndPointTP, not from the search
				// origin, so it spans from the half-module offset to the black edge.
				float LineSizeBMInTP = EndPointTP.getDistatanceTo(CurrentPointNext);
				LineSizeBMInBM = AdvMath.round(LineSizeBMInTP);
				if (LineSizeBMInBM > MaxModuleSize)
				{
					pointsFactory.freeSession(s);
					result = false;
				}
				else
				{
					// The end-side block fills the last slot; the walk below never writes this
					// index.
					pProportion[TimingPatternSize - 1] = LineSizeBMInTP;

					//move to the next black module to compute module size
					EndPoint.setTo(CurrentPointNext);

					//---------------Second Step-------------------------------------
					//check last point in picture map
					//check first black module out of Image (Null-Quietzone)
					CurrentPointColor = pictureMap[StartPoint.Coordinate_Y * width + StartPoint.Coordinate_X];
					if (CurrentPointColor == TypeOfDataForSearch)
					{
						CurrentColorForSearch = COLOR_BLACK;
						// The same search is mirrored from the start side, now toward the already
						// adjusted EndPoint.
						colorSearcher.setUp(StartPoint, EndPoint, CurrentColorForSearch);
						if (!colorSearcher.searchForColor())
						{
							pointsFactory.freeSession(s);
							result = false;
						}
						else
						{
							CurrentPointNext.setToPosition(colorSearcher.getImagePosition(), width);
							LineSizeBMInTP = StartPointTP.getDistatanceTo(CurrentPointNext);
							LineSizeBMInBM = AdvMath.round(LineSizeBMInTP);
							if (LineSizeBMInBM > MaxModuleSize)
							{
								pointsFactory.freeSession(s);
								result = false;
							}
							else
							{
							// The start-side block fills slot 0, which the walk likewise never
							// touches.
							pProportion[0] = LineSizeBMInTP;
							//move to the next black module to compute module size
							StartPoint.setTo(CurrentPointNext);

							// The walk runs from the end-side black edge to the start-side one. It
							// fills slots TimingPatternSize-2 down to 1, so slot indices keep the
							// start-to-end order.
							if (!MotionAlongLineReadTimingPattern(EndPoint.Coordinate_X,
									EndPoint.Coordinate_Y,
									StartPoint.Coordinate_X,
									StartPoint.Coordinate_Y,
									pProportion,
									TimingPatternSize))
							{
								pointsFactory.freeSession(s);
								result = false;
							}
							else
							{
								// The check covers all TimingPatternSize slots, including the two
								// end blocks measured above.
								int ErrorsSum = CheckTimingPatternSize(pProportion, TimingPatternSize, MinModuleSize, MaxModuleSize);

								//proportions are good when no more than 3 percent of blocks are out of limits
								if (!(AdvMath.percentsCount(TimingPatternSize + ErrorsSum, ErrorsSum) > 3.0f))
								{
									if (horizontal)
									{
										horizontalProportionsIsGood = true;
									}
									else
									{
										verticalProportionsIsGood = true;
									}
								}
								pointsFactory.freeSession(s);
								// The result is true whenever the pattern was read, even if too
								// many blocks fell out of tolerance; callers must also check the
								// IsGood flag.
								result = true;
							}
						}
					}
					}
					else
					{
						pointsFactory.freeSession(s);
						result = false;
					}
				}
			}
		}
		else
		{
			//real BM(1) is inside of QR image
			pointsFactory.freeSession(s);
			// A black end search point means the pattern could not be located from the outside, so
			// nothing is written and the call fails.
			result = false;
		}

		return result;
	}

	/**
	 * Checking if timing pattern blocks size are not too differ each other
	 *
	 * @param TimingPatternProportions Calculated timing patterns sizes
	 * @param Size Current DataMatrices timing pattern size
	 * @param MinLimit Lower limit for proportion checking
	 * @param MaxLimit Upper limit for proportion checking
	 * @return Number of too differ blocks sizes, if 0 - timing pattern matches
	 */
	protected int CheckTimingPatternSize(float[] TimingPatternProportions,
										 int Size,
										 int MinLimit,
										 int MaxLimit)
	{

		int ErrorSum = 0;
		float BMSizeInTP;

		// The limits are inclusive. Example: with limits 4 and 12, values 3, 8 and 13 give an
		// error sum of 2.
		for (int TempNumber = 0; TempNumber < Size; TempNumber++)
		{
			BMSizeInTP = TimingPatternProportions[TempNumber];
			if ((BMSizeInTP < MinLimit) || (BMSizeInTP > MaxLimit))
			{
				ErrorSum++;
			}
		}
		return ErrorSum;
	}

	/**
	 * Stand on the start point and move  to the end point, while reading line through
	 * block-by-block scan
	 *
	 * @param ProportionSize Target array size
	 */
	protected boolean MotionAlongLineReadTimingPattern(int startPointX,
											int startPointY,
											int endPointX,
											int endPointY,
											float[] pProportion,
											int ProportionSize)
	{
		// Steps pixel by pixel from the start point toward the end point. Each block ends where
		// the other color appears on two consecutive pixels, so a single stray pixel does not
		// split a block. The call returns false if the end point is reached before all blocks are
		// measured.
		int CurrentColor = 0;
		int FirstPointOfSearchColor_ArchiveY;
		int FirstPointOfSearchColor_ArchiveX;

		int FirstPointOfSearchColorX = 0;
		int FirstPointOfSearchColorY = 0;
		// Blocks are stored from index ProportionSize-2 downward, leaving slots 0 and
		// ProportionSize-1 to the caller. If this starts below 1, nothing is stored and the walk
		// can only end by reaching the end point, returning false.
		int NumberOfBMBlocks = ProportionSize - 2;
		int TypeOfDataForSearch;
		int ColorInvertor;

		int LastColor;

		float LineSizeBMInTP;

		boolean StopScan;
		int Mode;
		boolean result;

		FirstPointOfSearchColor_ArchiveX = startPointX;
		FirstPointOfSearchColor_ArchiveY = startPointY;

		// The walk starts on a black edge, so the first transition searched for is to white, and
		// LastColor starts as black so a lone first white pixel cannot close a block.
		TypeOfDataForSearch = COLOR_WHITE;

		LastColor = COLOR_BLACK;

		StopScan = false;

		int sx;//x vector direction
		int sy;//y vector direction
		int dx;//x delta
		int dy;//y delta
		int shift;//shift index for bresenham
		int imagePosition;//currentPoint in image
		int imageEndPosition;//end point in image
		int positionOffset;//image motion offset

		shift = 0;

		dx = endPointX - startPointX;
		dy = endPointY - startPointY;

		sx = AdvMath.sign(dx);
		// Scaling the y sign by width turns one vertical step into a move of one row in the flat
		// pictureMap, so the combined offset moves a single index.
		sy = AdvMath.sign(dy) * width;

		dx = Math.abs(dx);
		dy = Math.abs(dy);

		imagePosition = startPointX + width * startPointY;
		imageEndPosition = endPointX + width * endPointY;

		if (dx == 0 && dy == 0)
		{
			result = false;
		}
		else
		{
			// Mode 0 steps diagonally every time, mode 1 steps x every time and y when the error
			// accumulates, and mode 2 does the reverse.
			positionOffset = sx + sy;

			//determine mode
			if (dy == dx)
			{
				Mode = 0;
			}
			else if (dx > dy)
			{
				Mode = 1;
			}
			else
			{
				Mode = 2;
			}

			while (!StopScan)
			{
				switch (Mode)
				{
					case 0:
					{
						// The end check comes before each step, so the walk never moves past
						// imageEndPosition.
						if (imagePosition == imageEndPosition)
						{
							result = false;
							return result;
						}
						imagePosition += positionOffset;
						CurrentColor = pictureMap[imagePosition];
						break;
					}
					case 1:
					{
						if (imagePosition == imageEndPosition)
						{
							result = false;
							return result;
						}
						imagePosition += sx;
						shift += dy;
						// Example: dx 4 and dy 2 give shift 2 after one step and 4 after the
						// second, which triggers one row step and resets shift to 0, so y advances
						// every second x step.
						if (shift >= dx)
						{
							shift -= dx;
							imagePosition += sy;
						}
						CurrentColor = pictureMap[imagePosition];
						break;
					}
					case 2:
					{
						if (imagePosition == imageEndPosition)
						{
							result = false;
							return result;
						}
						imagePosition += sy;
						shift += dx;
						if (shift >= dy)
						{
							shift -= dy;
							imagePosition += sx;
						}
						CurrentColor = pictureMap[imagePosition];
						break;
					}
				}

				// XOR with 255 swaps the searched color, which alternates white and black only
				// because the two color codes are each other's complement under 255.
				ColorInvertor = 255;

				if (NumberOfBMBlocks > 1)
				{
					//----------------Scan----------------
					//a block ends when the searched color is met for the second
					//pixel in a row; its length is measured from the archived start
					if (CurrentColor == TypeOfDataForSearch)
					{
						// The second consecutive pixel of the searched color closes the previous
						// block; its length runs from the archived start to the first pixel of
						// this run.
						if (LastColor == CurrentColor)
						{
							//block of the searched color found,
							//calculate its length from the archived start

							LineSizeBMInTP = Line.getLength(FirstPointOfSearchColor_ArchiveX,
									FirstPointOfSearchColor_ArchiveY,
									FirstPointOfSearchColorX, FirstPointOfSearchColorY);

							pProportion[NumberOfBMBlocks] = LineSizeBMInTP;

							//archiving new coordinates, so we don't need to
							//calc distatance to next pattern twice
							FirstPointOfSearchColor_ArchiveX = FirstPointOfSearchColorX;
							// The new block's start becomes the first pixel of the run just found,
							// so each boundary is measured once and shared by adjacent blocks.
							FirstPointOfSearchColor_ArchiveY = FirstPointOfSearchColorY;

							//decreasing Pattern index to go on
							NumberOfBMBlocks = NumberOfBMBlocks - 1;

							//set next  picture-color for search
							TypeOfDataForSearch = TypeOfDataForSearch ^ ColorInvertor;
						}
						else
						{
							//first pixel of the searched color:
							//remember its coordinates
							FirstPointOfSearchColorY = imagePosition / width;
							// Row and column are recovered from the flat index, which holds as
							// long as the line stays inside the image.
							FirstPointOfSearchColorX = imagePosition % width;
						}
					}
					// LastColor is updated for every pixel, not only matching ones, so the
					// two-pixel rule requires truly consecutive pixels.
					LastColor = CurrentColor;
				}
				// The last interior block has no closing transition before the end point, so it is
				// measured straight to the end point's coordinates.
				if (NumberOfBMBlocks == 1)
				{
					//all blocks but the last one are measured,
					//the last one ends at the finish point

					//copy coordinates of finish point

					FirstPointOfSearchColorY = endPointY;
					FirstPointOfSearchColorX = endPointX;

					LineSizeBMInTP = Line.getLength(FirstPointOfSearchColor_ArchiveX,
							FirstPointOfSearchColor_ArchiveY, FirstPointOfSearchColorX,
							FirstPointOfSearchColorY);

					// This final slot gets 1 added to the measured distance, unlike the other
					// blocks.
					pProportion[NumberOfBMBlocks] = LineSizeBMInTP + 1;
					//exit from loop
					StopScan = true;
				}
			}
			// The loop exits only through StopScan after all interior slots are filled; every
			// early exit returns false above.
			result = true;
		}
		return result;
	}
}
