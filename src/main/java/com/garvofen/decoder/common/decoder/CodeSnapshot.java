/*
 * Converts a camera or bitmap frame into an array of grey levels and then into a black/white map
 * using local thresholds. prepare picks a converter by image type. calcHistogramLevels then
 * samples each block of a 4x4 grid for its minimum, maximum and mean brightness and derives a
 * threshold per block. Finally, applyThreshold writes 0 or 255 into pictureMap using the threshold
 * of the block that each pixel falls in. GreyImage and pictureMap are reused across prepare calls
 * and only ever grown; dispose drops them, and getWidth and getHeight report the size of the last
 * byte[] frame.
 */
package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.ImageFormatException;
import com.garvofen.decoder.compatibility.AdvMath;

public class CodeSnapshot implements ImageProcessingConstants, CommonScannerConfiguration{

	public static final int _COLOR_WHITE_IN_BLACKWHITE_BUFFER_ = 255;
	public static final int _COLOR_BLACK_IN_BLACKWHITE_BUFFER_ = 0;
	public static final int IMAGE_TYPE_8 = 8;
	public static final int IMAGE_TYPE_16 = 16;
	public static final int IMAGE_TYPE_24 = 24;
	public static final int IMAGE_TYPE_32 = 32;
	public static final int IMAGE_TYPE_YUV_420 = 420;

	public static final int _COLOR_INVERTOR = 255;
	
	protected int B1_MinLevelHistogram=255;
	protected int B2_MinLevelHistogram=255;
	protected int B3_MinLevelHistogram=255;
	protected int B4_MinLevelHistogram=255;

	protected boolean debug = false;
	
	protected int B1_MaxLevelHistogram, B2_MaxLevelHistogram, B3_MaxLevelHistogram, B4_MaxLevelHistogram;
	protected int B1_MiddleLevelHistogram, B2_MiddleLevelHistogram, B3_MiddleLevelHistogram, B4_MiddleLevelHistogram;

	/**
	 * These arrays are indexed by block position, row*4+column, from 0 to 15. calcHistogramLevels
	 * fills them, and applyThreshold reads Thresholds.
	 */
	protected int[] MaxLevelHistogram  = new int[16];
	protected int[] MinLevelHistogram  = new int[16];
	protected int[] MiddleLevelHistogram = new int[16];
	protected int[] Thresholds = new int[16];

	protected int width, height;
	/**
	 * Binarized output in row-major order like GreyImage: each entry is either
	 * _COLOR_BLACK_IN_BLACKWHITE_BUFFER_ or _COLOR_WHITE_IN_BLACKWHITE_BUFFER_.
	 */
	protected int[] pictureMap;
	/**
	 * In array each point have color in form of grey.
	 */
	protected int[] GreyImage;
	/**
	 * Pixel count of the current frame; after a smaller frame the arrays can be longer than this.
	 */
	protected int pixelsCount;

	/**
	 * Allocates both arrays up front; prepare replaces them only when they are shorter than the
	 * next frame.
	 */
	public void init(int width, int height) {
		this.pixelsCount = width*height;
		this.pictureMap = new int[pixelsCount];
		this.GreyImage = new int[pixelsCount];
	}
	
	public void prepare(byte[] data, int sourceWidth, int sourceHeight, int imgType) throws ImageFormatException{

		this.width = sourceWidth;
		this.height = sourceHeight;
		this.pixelsCount = sourceHeight*sourceWidth;

		// allocate memory for bitmaps
		if(GreyImage == null || GreyImage.length < pixelsCount)	GreyImage = new int[pixelsCount];
		// Arrays are only grown, never shrunk, so a larger earlier frame keeps its longer buffers.
		if(pictureMap == null || pictureMap.length < pixelsCount) pictureMap = new int[pixelsCount];

		// Each type constant is the number of bits per pixel, except IMAGE_TYPE_YUV_420, which
		// selects an NV21 frame.
		switch (imgType) {
		case CodeSnapshot.IMAGE_TYPE_8:
			setGreyImageFrom8bitImage(data);
			break;
		case CodeSnapshot.IMAGE_TYPE_16:
			setGreyImageFrom16bitImage(data);
			break;
		case CodeSnapshot.IMAGE_TYPE_24:
			setGreyImageFrom24bitImage(data);
			break;
		case CodeSnapshot.IMAGE_TYPE_32:
			setGreyImageFrom32bitImage(data);
			break;
		case CodeSnapshot.IMAGE_TYPE_YUV_420:
			System.out.println("processing YUV");
			setGreyImageFromYUV420SP(data);
			System.out.println("YUV processing finished.");
			break;
		default:
			throw new IllegalArgumentException("imgType argument should be:"+
					" CodeSnapshot.IMAGE_TYPE_8 - .IMAGE_TYPE_32 or .IMAGE_TYPE_YUV_420");
		}

		// calculate max-min-middle values
		calcHistogramLevels();
		System.out.println("Histogram levels calculated");
		// Converting color to bitmap pictureMap (1 or 0)
		applyThreshold();
		System.out.println("thresholds applied");
		
	}
	
	/**
	 * Converts the image data (byte[]) in GREY image.
	 *
	 * @param yuvs byte[] in YUV420 (NV21) format.
	 */
	protected void setGreyImageFromYUV420SP(byte[] yuvs) {
        // The Y plane takes frameSize bytes and is followed by interleaved V/U pairs at half
        // resolution in both directions.
        final int frameSize = width*height;

        // yp walks the luma plane and uvp the chroma plane, while lineEnd marks the end of the
        // current luma row.
        int yp = 0, uvp = frameSize, outPtr = 0, lineEnd = width;

        while (true) {
            // At each row end, the loop stops after the last row or else repositions uvp for the
            // next row.
            if (yp == lineEnd) {
                if (yp == frameSize) return;
                // one chroma line serves two luma lines
                uvp = frameSize + ((yp >> 1) / width) * width;
                lineEnd += width;
            }

            // Two horizontally adjacent luma samples share one V/U pair, so each iteration writes
            // two grey pixels.
            int Y1 = 0xff & yuvs[yp++];
            int Y2 = 0xff & yuvs[yp++];

            // NV21 stores V before U, and both are centred on zero by subtracting 128.
            int V = (0xff & ((int) yuvs[uvp++])) - 128; 
            int U = (0xff & ((int) yuvs[uvp++])) - 128;

            // Do the YUV -> RGB conversion
            int B1 = Y1 + ((454 * U) >> 8);
            // Clip RGB values to 0-255
            if (B1 < 0) B1 = 0;else if (B1 > 255) B1 = 255;

            // Shifting right by 8 divides by 256, so every coefficient is a fixed-point fraction:
            // for example, U=10 and V=0 give (880>>8)=3, so G = Y1 - 3.
            int G = Y1 - (((88 * U) + (183 * V)) >> 8);
            if (G < 0) G = 0;else if (G > 255) G = 255;

            int R = Y1 + ((359 * V) >> 8);
            if (R < 0)  R = 0;else if (R > 255) R = 255;

            // Grey is the plain mean of the clipped R, G and B values, as in the other converters.
            GreyImage[outPtr++] = (R+G+B1)/3;

            // The second luma sample reuses the same U and V.
            B1 = Y2 + ((454 * U) >> 8);
            if (B1 < 0) B1 = 0;else if (B1 > 255) B1 = 255;

            G = Y2 - (((88 * U) + (183 * V)) >> 8); 
            if (G < 0) G = 0; else if (G > 255) G = 255;

            R = Y2 + ((359 * V) >> 8);
            if (R < 0) R = 0; else if (R > 255)	R = 255;

            GreyImage[outPtr++]= (R+G+B1)/3;
        }
    }
    
	public void prepare(int[] rgb, int sourceWidth) throws ImageFormatException {
		
		// Arrays are sized from rgb.length before the dimensions are checked.
		if(GreyImage == null || GreyImage.length < rgb.length) GreyImage = new int[rgb.length];
		if(pictureMap == null || pictureMap.length < rgb.length) pictureMap = new int[rgb.length];
		
		width = sourceWidth;

		pixelsCount = rgb.length;

		// Height comes from integer division: 10000 pixels at width 100 give height 100, but at
		// width 99 they give 101, and 99*101=9999 then fails the product check.
		height = rgb.length/sourceWidth;

		// Both sides must be at least 50 pixels.
		if((width<50)||(height<50))	throw new ImageFormatException("Image to small. Use images with" +
				" resolution at least 50x50 pixels.");

		// check if sourceWidth argument is proper.
		if(width*height!=rgb.length) {
			throw new ImageFormatException("Not compatible parameters: sourceWidth and rgb.length," +
					" check sourceWidth value.");
		}
		
		// Follows the same pipeline as the byte[] overload: grey conversion, block thresholds,
		// then binarization.
		setGreyImageFrom32bitImage(rgb);

		// calculate max-min-middle values
		calcHistogramLevels();
		// Converting color to bitmap pictureMap (1 or 0)
		applyThreshold();
		
	}

	/**
	 * calculate max-min-middle values
	 * (dividing image into 16 block(4x4) and calculating a threshold for each block),
	 * then every border block threshold is moved halfway towards the threshold of one inner neighbour block
	 */
	protected void calcHistogramLevels() {

		int StartY, StartX, StepX, StepY, EndOffsetX, EndOffsetY;
		int CoordX, CoordY ,pBlock1Begin,SumOfLevels,MaxOfLevels,MinOfLevels
		,CoutrerReadBytes;

		// position is the block index, counted row-major over the 4x4 grid.
		int position = 0, PercentBorder;
		// different border percent for low resolution page image
		if(width < 360) PercentBorder = 30;
		else PercentBorder = 35;
		//divide image into 16 blocks (4x4), border blocks are shrunk by a margin
		final int BlockWidth = width/4;
		final int BlockHeight = height/4;
		// Margins scale with block size by PercentBorder, so sampling keeps away from the outer
		// image edges.
		final int OffsetForBlockOnHeight = AdvMath.round(AdvMath.percentsValue(BlockHeight,PercentBorder));
		final int OffsetForBlockOnWidth  = AdvMath.round(AdvMath.percentsValue(BlockWidth,PercentBorder));
		// Sampling begins one margin below the top edge.
		StartY = OffsetForBlockOnHeight; //first step of first row margin

		// Each sampled row advances four image rows, matching the CoordY step of 4.
		final int PixelFromImageMapOffsetY = width*4;



		for(StepY = 0; StepY < 4; StepY++){

			StartX = OffsetForBlockOnWidth;//first step of first row margin

			//Selection of point at which to commence the analysis of each row.
			//make block border smaller then standart border for moving throw the image 
			EndOffsetY = StartY + (StepY!=3 && StepY!=0 ?BlockHeight:(BlockHeight-OffsetForBlockOnHeight));

			// Columns of the current block row, left to right.
			for(StepX = 0; StepX < 4; StepX++){

				// Statistics are reset for each block before it is sampled.
				SumOfLevels = 0; CoutrerReadBytes = 0; MaxOfLevels = 0; MinOfLevels = 255; //define begin parameter

				// This is the offset of the block's first sampled row; CoordX is added to it as an
				// absolute column.
				pBlock1Begin = StartY*width;

				// Edge blocks lose one margin on their outer side: with BlockWidth 160 and a
				// margin of 56, block 0 samples columns 56 to 159 and block 3 samples columns 480
				// to 583.
				EndOffsetX = StartX+ (StepX!=3&&StepX!=0 ?BlockWidth:(BlockWidth-OffsetForBlockOnWidth));

				for(CoordY = StartY; CoordY < EndOffsetY; CoordY+=4){

					// Every fourth pixel in each direction is read, so about one pixel in sixteen
					// is sampled.
					for(CoordX = StartX; CoordX < EndOffsetX; CoordX+=4){

						int PixelFromImageMap = GreyImage[pBlock1Begin+CoordX];

						if(MaxOfLevels<PixelFromImageMap) MaxOfLevels = PixelFromImageMap;
						if(MinOfLevels>PixelFromImageMap)MinOfLevels = PixelFromImageMap; 

						SumOfLevels += PixelFromImageMap;
						//store number of countered point for calc AverageValue
						CoutrerReadBytes++;

					}// for CoordX
					pBlock1Begin+=PixelFromImageMapOffsetY; //shift in PictureMap on next row

				}// for CoordY

				// calc Threshold for current histogram by it one value and value near
				MaxLevelHistogram[position]=MaxOfLevels;MinLevelHistogram[position]=MinOfLevels; //save value for every histogram 
				// Mean brightness over the sampled pixels of this block.
				MiddleLevelHistogram[position]=SumOfLevels/CoutrerReadBytes;

				//position in threshold array equal histogram number(histogram consadered as image small part)
				int currentThreshold = GetThresholdColor(MinOfLevels,MiddleLevelHistogram[position],MaxOfLevels);

				// test if border histogram save Threshold
				if(StepY==0 || 3 == StepY || StepX==0 || 3 == StepX){
					// Edge blocks push thresholds above 160 higher and those below 100 lower, by
					// 20 percent as AdvMath.percentsValue computes it; thresholds from 100 to 160
					// are left unchanged.
					if(currentThreshold > 160) currentThreshold += (int) AdvMath.percentsValue(currentThreshold, 20);
					else if(currentThreshold < 100) currentThreshold -= (int) AdvMath.percentsValue(currentThreshold, 20);
				}

				//save Threshold for current histogram
				Thresholds[position] = currentThreshold;

				// the first block starts after the margin, the following ones at block boundaries
				if(StepX == 0) StartX = BlockWidth;
				else StartX += BlockWidth;
				
				position++;

			}// for StepX

			// The first block row started at the margin, so the second row starts at BlockHeight
			// rather than at the margin plus BlockHeight.
			if(StepY == 0) StartY = BlockHeight;
			else StartY += BlockHeight;

		}


		//move each border Threshold halfway towards the Threshold of its inner neighbour
		position = 0;

		// In the second pass, each edge or corner block is paired with one neighbour a step
		// inward, held in (EndOffsetX, EndOffsetY) as grid coordinates.
		for(StepY = 0; StepY < 4; StepY++){

			for(StepX = 0; StepX < 4; StepX++){

				// Corners step diagonally inward: for example, block (0,0) pairs with (1,1), which
				// is index 5.
				if(StepY==0 && StepX==0){
					EndOffsetX = StepX+1;
					EndOffsetY = StepY+1;
				}else if(StepY==0 && StepX==3){
					EndOffsetX = StepX-1;
					EndOffsetY = StepY+1;
				}else if(StepY==0){
					// Middle blocks of the top row pair with the block directly below them.
					EndOffsetX = StepX;
					EndOffsetY = StepY+1;
				}else if(StepX==0 && StepY==3){
					EndOffsetX = StepX+1;
					EndOffsetY = StepY-1;
				}else if(StepX==0){
					EndOffsetX = StepX+1;
					EndOffsetY = StepY;
				}else if(StepY==3 && StepX==3){
					EndOffsetX = StepX-1;
					EndOffsetY = StepY-1;
				}else if(StepY==3){
					EndOffsetX = StepX;
					EndOffsetY = StepY-1;
				}else if(StepX==3){
					EndOffsetX = StepX-1;
					EndOffsetY = StepY;
				}else {
					// The four inner blocks keep their thresholds.
					position++;
					continue;
				}

				// Thresholds are overwritten in place in row-major order, but every neighbour read
				// is an inner block, which this pass never changes, so the order does not alter
				// the results.
				int currentThreshold = Thresholds[position];
				// calculate difference between current and neighbour point
				currentThreshold += ( (int)(0.5f *(Thresholds[EndOffsetY*4+EndOffsetX]- currentThreshold)));

				// For example, an edge threshold of 200 with a neighbour of 120 gives 200 +
				// (int)(0.5f*-80) = 160, which is then kept within 0 to 255.
				if(currentThreshold < 0)currentThreshold = 0;
				else if(currentThreshold > 255)currentThreshold = 255;
				
				Thresholds[position] = currentThreshold;
				
				position++;
				
			}// for StepX

		}

	}

	/**
	 * Each byte is used directly as the grey value, and & 0xff maps the signed byte into 0 to 255.
	 */
	protected void setGreyImageFrom8bitImage(byte[] rgb) {
		for(int i = 0; i < pixelsCount; i++) {
			GreyImage[i] = rgb[i] & 0xff;
		}
	}
	
	/**
	 * Reads two bytes per pixel in 5-6-5 layout, with red and the high green bits in the first
	 * byte, and averages the channels at their own bit depths.
	 */
	protected void setGreyImageFrom16bitImage(byte[] rgb) {
		// calculate level of grey 
		// for each point in 16 bit format color in form 5 red+6green+5blue*65536 (2^16)
		int point = 0;
		for(int i = 0; i < pixelsCount; i++){

			final int colorB1 = rgb[point] & 0xff;
			final int colorB2 = rgb[point+1] & 0xff;

			final int colorR  = colorB1>>3;

			final int colorG  = (( ((colorB1<<3)&0x3f)|(colorB2>>5) ) );

			final int colorB  = (colorB2  & 0x1f) ;

			final int levelOfGrey = (colorR+colorG+colorB)/3;

			GreyImage[i] = levelOfGrey;

			point+=2;

		}// for i
	}

	/**
	 * Reads three bytes per pixel in blue, green, red order; for example, bytes 30, 60 and 90 give
	 * a grey of 60.
	 */
	protected void setGreyImageFrom24bitImage(byte[] rgb) {
		// calculate level of grey 
		// for each point in 24 bit format color in form 8 red+8 green+8 blue inverson
		// first set 8 bit for blue then green then red
		int point = 0;

		for(int i = 0; i < pixelsCount; i++){

			final int colorR = rgb[point+2] & 0xff;
			final int colorG = rgb[point+1] & 0xff;
			final int colorB = rgb[point  ] & 0xff;

			final int levelOfGrey = (colorR+colorG+colorB)/3;

			GreyImage[i] = levelOfGrey;

			point+=3;
		}// for i
	}

	/**
	 * Reads four bytes per pixel in the same blue, green, red order and skips the fourth byte.
	 */
	protected void setGreyImageFrom32bitImage(byte[] rgb) {
		// calculate level of grey 
		// for each point in 32 bit format color in form 8 red+8 green+8 blue +Reserved(0)
		// first set 8 bit for blue then green then red
		int point = 0;
		
		for(int i = 0; i < pixelsCount; i++){
			
			final int colorR = rgb[point+2] & 0xff;
			final int colorG = rgb[point+1] & 0xff;
			final int colorB = rgb[point  ] & 0xff;
			
			final int levelOfGrey = (colorR+colorG+colorB)/3;
			
			GreyImage[i] = levelOfGrey;
			
			point+=4;
			
		}// for i
	}
	
	/**
	 * Reads packed ARGB ints and ignores the alpha byte.
	 */
	protected void setGreyImageFrom32bitImage(int[] rgb) {
		// calculate level of grey 
		// for each point in 32 bit format color in form alpha+8 red+8 green+8 blue

		for(int i = 0; i < rgb.length; i++){

			// pixel in ARGB format
			int trippleColorBytes = rgb[i];

			// extract colors
			int colorB = trippleColorBytes       &0xFF ;
			// Shifting in place steps from the blue byte to green and then to red.
			int colorG = (trippleColorBytes>>=8) &0xFF;
			int colorR = (trippleColorBytes>>=8) &0xFF;

			// Conversion to a gray scale: average of the three color values.
			int levelOfGrey = (colorR+colorG+colorB)/3;

			GreyImage[i] = levelOfGrey;

		}// for i
		
	}
	
	/**
	 * Convert level of gray(0-255) to value between white and black 
	 * by binarization algorithm,depend level of gray 
	 */
	protected void applyThreshold() {

		// Splits the frame into the same 4x4 grid but without margins, and the last row and column
		// take any remainder: at width 643, blocks 0 to 2 are 160 wide and block 3 covers columns
		// 480 to 642.
		int StepX, StepY, EndOffsetX, EndOffsetY, 
		CurrentHistogram, CoordX, CoordY ,pBlock1Begin;

		final int BlockWidth = width/4;
		final int BlockHeight = height/4;

		int TempHistogram = 0, StartY = 0, StartX; 

		// TempHistogram is the index of the first block in the current row and advances by 4 per
		// row.
		for(StepY = 0; StepY < 4; TempHistogram+=4,StartY+=BlockHeight,StepY++){

			//Selection of point at which to commence the analysis of each row.
			StartX = 0;
			EndOffsetY = (3 == StepY ? height : StartY+BlockHeight);

			for(StepX = 0; StepX < 4; StartX+=BlockWidth,StepX++){
				
				//for the last block width equal picture width 
				EndOffsetX = (3==StepX ? width : StartX+BlockWidth);

				//for easy move through array
				pBlock1Begin = StartY*width;

				CurrentHistogram = TempHistogram+StepX;

				// Every pixel is compared only with its own block's threshold, so the cut-off
				// changes in steps at block boundaries.
				final int currentThreshold = Thresholds[CurrentHistogram];

				for(CoordY = StartY; CoordY < EndOffsetY;CoordY++, pBlock1Begin+=width){

					int newStartX = StartX + pBlock1Begin;
					int newEndX = EndOffsetX + pBlock1Begin;

					for(CoordX = newStartX; CoordX <  newEndX; CoordX++){

						// Pixels strictly below the threshold become black, and pixels equal to it
						// become white.
						int PixelFromImageMap = GreyImage[CoordX];

						if(PixelFromImageMap < currentThreshold)pictureMap[CoordX]=_COLOR_BLACK_IN_BLACKWHITE_BUFFER_;
						else pictureMap[CoordX]=_COLOR_WHITE_IN_BLACKWHITE_BUFFER_;

					}// for CoordX

				}// for CoordY

			}// for StepX

		}// for StepY

	}

	/**
	 * After this, prepare reallocates both arrays, because null takes its allocation branch.
	 */
	public void dispose() {
		pictureMap = null;
		GreyImage = null;
	}

	/**
	 * Function return threshold color
	 */
	protected static int GetThresholdColor(int MinimumBrightness,int MiddleBrightness,int MaximumBrightness){

		// Starts at the midpoint between minimum and maximum, then moves 15 percent of the
		// half-range toward the mean: for min 20, max 220 and mean 90, 120 becomes 105.
		final float Threshold = AdvMath.percentsValue(MaximumBrightness - MinimumBrightness,50f);

		float ThresholdColor = MinimumBrightness + Threshold;

		//if statement base on one point value
		if(ThresholdColor > MiddleBrightness) ThresholdColor -= AdvMath.percentsValue(Threshold,15f);
		else ThresholdColor += AdvMath.percentsValue(Threshold,15f);

		// Clamped to the block's own range; a flat block where min equals max yields that
		// brightness.
		if(ThresholdColor < MinimumBrightness) ThresholdColor = MinimumBrightness;
		else if(ThresholdColor > MaximumBrightness) ThresholdColor = MaximumBrightness;

		return AdvMath.round(ThresholdColor);

	}

	public int getWidth(){
		return width;
	}

	public int getHeight(){
		return height;
	}
	
}
