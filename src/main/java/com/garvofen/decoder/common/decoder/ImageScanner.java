/*
 * Base for image-based scanners: it takes the size, pixel map, grey image, level histograms and
 * thresholds of a prepared snapshot into fields for subclasses to use. prepare requires a snapshot
 * whose pictureMap is already set, and it shares the snapshot's arrays by reference rather than
 * copying them. It also resets the colour polarity to normal and marks the scanner as prepared.
 * dispose drops the pixel and grey references but leaves the prepared flag as it is.
 */
package com.garvofen.decoder.common.decoder;

/**
 * @exclude Auto generated exclude directive from com.garvofen.decoder.
 * This class is the base class for image based scanners.
 */
 
//may be should get abstract and put to common. Need new high-level interface (or base class) for that.
public class ImageScanner  {
	protected int width;
	protected int height;
	protected int pixelsCount;
	protected boolean prepared = false;
	protected int [] pictureMap;//pixel level data array
	protected int [] GreyImage;//image converted to grey scale
	protected int [] MaxLevelHistogram;//histogram of maximal pixel levels
	protected int [] MiddleLevelHistogram;//histogram of middle pixel levels
	protected int [] MinLevelHistogram;//histogram of minimal pixel levels
	protected int [] Thresholds;//threshold levels taken from the snapshot
	/**
	 * setInversedColorMode swaps these two levels, so code that compares pixels against them sees
	 * black and white exchanged.
	 */
	protected int COLOR_WHITE = 255;//color (level) of white pixels.
	protected int COLOR_BLACK = 0;//color (level) of black pixels.

	/**
	 * @exclude
	 */
	protected void prepare(CodeSnapshot image)//prepares CodeSnapshot object for using with this scanner. 
	{
		if(image.pictureMap == null)
			throw new IllegalStateException("Image should be prepared before scanning.");
		this.width = image.width;
		this.height = image.height;
		this.pixelsCount = image.pixelsCount;
		this.pictureMap = image.pictureMap;
		this.GreyImage = image.GreyImage;
		this.MaxLevelHistogram = image.MaxLevelHistogram;
		this.MiddleLevelHistogram = image.MiddleLevelHistogram;
		this.MinLevelHistogram = image.MinLevelHistogram;
		this.Thresholds = image.Thresholds;
		// Every prepare returns to normal polarity, so an inversion set for an earlier image does
		// not carry over to the next one.
		setInversedColorMode(false);
		prepared = true;
	}

	/**
	 * @exclude
	 */
	protected boolean isPrepared()//returns true if this scanner already contains data prepared for the scan.
	{
		return prepared;
	}

	/**
	 * @exclude
	 */
	protected void dispose()//releases the picture map and grey image held by this scanner.
	{
		// prepared is not cleared here, so isPrepared still returns true after dispose.
		pictureMap = null;
		GreyImage = null;
	}

	/**
	 * @exclude
	 */
	protected void setInversedColorMode(boolean inversed)//instructs the scanner to interprit black pixels as white and vice verse.
	{
		if(inversed)
		{
			COLOR_WHITE = 0;
			COLOR_BLACK = 255;
		}
		else
		{
			COLOR_WHITE = 255;
			COLOR_BLACK = 0;
		}
	}
}
