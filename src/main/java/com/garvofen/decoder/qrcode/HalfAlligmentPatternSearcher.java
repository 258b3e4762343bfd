/*
 * Walks a straight line across the black/white map from a start point, using the stepping state
 * that SingleLineScanner sets up (dx, dy, offsetX, offsetY and shift). It reports the length of a
 * leading black run and of the white run after it. A setUp overload must be called first, since it
 * also sets the step budget restLength. searchHalfPatternSequence then stores the two lengths in
 * black and white through setResults.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.SingleLineScanner;
import com.garvofen.decoder.tools.TPoint;

/**
 * Class that searches for black/white/black sequence, starting at Start point along given straight.
 */
class HalfAlligmentPatternSearcher extends SingleLineScanner {
	/**
	 * length of black part of searched line
	 */
	protected int black;
	/**
	 * length of white part of searched line
	 */
	protected int white;
	
	/**
	 * Quantity of steps after algorithm stops search if proper sequence not yet found.
	 */
	protected int restLength;
	
	/**
	 * Sets up start position and quantity of pixels to search.
	 * @param startPoint point at black/white map to start search from
	 * @param endPoint point on current map to stop search
	 * @param maxLength maximum length to search along current straight
	 */
	public void setUp(TPoint startPoint, TPoint endPoint, int maxLength) {
		// This overload unpacks both points and forwards them to the coordinate overload.
		setUp(startPoint.Coordinate_X, startPoint.Coordinate_Y, endPoint.Coordinate_X, endPoint.Coordinate_Y, maxLength);
	}
	
	/**
	 * Sets up start position and quantity of pixels to search.
	 * @param xStartXPoint value of the first coordinate of point at black/white map to start search from
	 * @param xStartYPoint value of the second coordinate of point at black/white map to start search from
	 * 
	 * @param xEndXPoint value of the first coordinate of point on current map to stop search
	 * @param xEndYPoint value of the second coordinate of point on current map to stop search
	 * @param maxLength maximum length to search along current straight
	 */
	public void setUp(int xStartXPoint, int xStartYPoint,
					   int xEndXPoint, int xEndYPoint, int maxLength) {
		super.setUp(xStartXPoint, xStartYPoint, xEndXPoint, xEndYPoint);
		// restLength is consumed by the search, so each new search needs a fresh setUp. A zero
		// budget examines no pixel, and a negative one leaves reaching imageEndPosition as the
		// only stop.
		restLength = maxLength;
	}
	
	/**
	 * Saves lengths of the found black and white parts
	 * @param xPatternB length of black part
	 * @param xPatternW length of white part
	 */
	protected void setResults(int xPatternB, int xPatternW) {
		black = xPatternB;
		white = xPatternW;
	}
	
	/**
	 * Searches for black/white/black sequence starting at 
	 * imagePosition (within current restLength pixels). On success updates results
	 * via <code>setResults</code> method and returns <code>true</code>.
	 * Note that shift cannot be re-used without reset because its value can be changed within routine.
	 * @return <code>true</code> if sequence found within specified length, <code>false</code> otherwise
	 */
	public boolean searchHalfPatternSequence() {
		boolean result = false;
		// A zero-length line, with dx and dy both 0, returns false without reading the map.
		if ((dx != 0) || (dy != 0)) {
			// In state 0 the search counts black pixels, and in state 1 white ones; state 2 is
			// entered on the first black pixel after white. Any colour other than white counts as
			// black in state 0, and any colour other than black counts as white in state 1.
			int state = 0;
			int b = 0, w = 0;
			int color;

			// When dx equals dy, every step moves one unit on both axes, so offsetX plus offsetY
			// is added directly.
			if (dy == dx) { //diagonal line
				int inc = offsetX + offsetY;
				while ((imagePosition != imageEndPosition) && (restLength != 0)) {
					// The position advances before it is read, so the start pixel itself is never
					// sampled.
					imagePosition += inc;
					color = pictureMap[imagePosition];

					switch (state) {
					case 0:
						if (color == COLOR_WHITE) {
							state++; w++;
						} else {
							b++;
						}
						break;
					case 1:
						if (color == COLOR_BLACK) {
							state++;
						} else {
							w++;
						}
						break;
					case 2:
						// State 2 reports its result only on the next loop pass, which first reads
						// one more pixel. The search therefore succeeds only if the budget and
						// line allow one pixel beyond the closing black one.
						setResults(b, w);
						return true;
					}
					restLength--;
				}
			} else if (dx > dy) {
				// On this branch X is the major axis. Each step adds offsetX, and shift
				// accumulates dy, adding offsetY once it reaches dx; with dx 4 and dy 1, the row
				// changes every fourth step.
				while ((imagePosition != imageEndPosition) && (restLength != 0)) {
					imagePosition += offsetX;
					shift += dy;
					if (shift >= dx) {
						shift -= dx;
						imagePosition += offsetY;
					}
					color = pictureMap[imagePosition];
					
					switch (state) {
					case 0:
						if (color == COLOR_WHITE) {
							state++; w++;
						} else {
							b++;
						}
						break;
					case 1:
						if (color == COLOR_BLACK) {
							state++;
						} else {
							w++;
						}
						break;
					case 2:
						setResults(b, w);
						return true;
					}
					restLength--;
				}
			} else {
				// This branch mirrors the previous one with Y as the major axis: shift accumulates
				// dx against dy and adds offsetX when it overflows.
				while ((imagePosition != imageEndPosition) && (restLength != 0)) {
					imagePosition += offsetY;
					shift += dx;
					if (shift >= dy) {
						shift -= dy;
						imagePosition += offsetX;
					}
					color = pictureMap[imagePosition];

					switch (state) {
					case 0:
						if (color == COLOR_WHITE) {
							state++; w++;
						} else {
							b++;
						}
						break;
					case 1:
						if (color == COLOR_BLACK) {
							state++;
						} else {
							w++;
						}
						break;
					case 2:
						setResults(b, w);
						return true;
					}
					restLength--;
				}
			}
		}
		// False means the line end or the step budget was reached before the sequence completed,
		// and black and white keep their previous values.
		return result;
	}
}
