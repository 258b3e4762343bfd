/*
 * Draws a scanning viewfinder overlay with three parts: a translucent mask outside a frame
 * rectangle, L-shaped marks at the frame's four corners, and a small cross at the view centre. All
 * fourteen rectangles are computed once in the constructor from the given size and from
 * SdkUtils.getViewFinder. onDraw only paints them, so a different size needs a new view.
 */
package com.ralvenia.sdk.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ralvenia.sdk.utils.SdkUtils;

/**
 * rectangle of the view finder
 */

public final class ViewfinderView extends View {

	private final int maskColor;
	/**
	 * Indices 0 to 3 are the mask bands and 4 to 11 are the corner marks, two bars per corner.
	 * Indices 12 and 13 are the horizontal and vertical bars of the cross. onDraw depends on this
	 * layout.
	 */
	private final Rect[] box = new Rect[14];
	private final Paint paint;
	private Rect frame = null;
	private int frameColor;
	private float scale;
	private int lengthCorner;
	private int lengthCross;
	private int thickness;

	public ViewfinderView(Context context, int width, int height) {
		super(context);
		paint = new Paint();
		if (frame == null) {
			frame = SdkUtils.getViewFinder(width, height);
		}
		// The scale is 1 up to 640 pixels wide and shrinks beyond that. Width 1280 gives 0.5, so
		// lengthCorner becomes (1280 / 12) * 0.5 = 53 instead of 106. Width 480 gives 1 and a
		// lengthCorner of 40.
		scale = (float) 640 / (float) Math.max(640, width);

		lengthCorner = (int) ((width / 12) * scale);
		lengthCross = 7;
		thickness = 3;
		// Both dimensions above 480x320 give 4 and both below give 2. Any other mix, including
		// exactly 480 wide, keeps 3.
		if ((width > 480) && (height > 320))
			thickness = 4;
		else if ((width < 480) && (height < 320))
			thickness = 2;
		// mask around the frame
		box[0] = new Rect(0, 0, width, frame.top);
		// The +1 on frame.right and frame.bottom leaves the frame's last column and row unmasked,
		// because a Rect excludes its right and bottom edges.
		box[1] = new Rect(0, frame.top, frame.left, frame.bottom + 1);
		box[2] = new Rect(frame.right + 1, frame.top, width,
				frame.bottom + 1);
		box[3] = new Rect(0, frame.bottom + 1, width, height);
		// top left corner
		box[4] = new Rect(frame.left - thickness, frame.top - thickness,
				frame.left + lengthCorner, frame.top);
		box[5] = new Rect(frame.left - thickness, frame.top, frame.left,
				frame.top + lengthCorner);
		// bottom left corner
		box[6] = new Rect(frame.left - thickness, frame.bottom - lengthCorner,
				frame.left, frame.bottom + thickness);
		box[7] = new Rect(frame.left, frame.bottom, frame.left + lengthCorner,
				frame.bottom + thickness);
		// top right corner

		box[8] = new Rect(frame.right - lengthCorner, frame.top - thickness,
				frame.right + thickness, frame.top);
		box[9] = new Rect(frame.right, frame.top, frame.right + thickness,
				frame.top + lengthCorner);
		// bottom right corner

		box[10] = new Rect(frame.right, frame.bottom - lengthCorner,
				frame.right + thickness, frame.bottom + thickness);
		box[11] = new Rect(frame.right - lengthCorner, frame.bottom,
				frame.right + thickness, frame.bottom + thickness);
		// center cross
		box[12] = new Rect(width / 2 - lengthCross, height / 2 - 1,
				width / 2 + lengthCross, height / 2 + 1);
		box[13] = new Rect(width / 2 - 1, height / 2 - lengthCross,
				width / 2 + 1, height / 2 + lengthCross);
		maskColor = 0x60000000;
		frameColor = 0xFFFFFFFF;
	}

	@Override
	public void onDraw(Canvas canvas) {

		// The mask colour is set first for bands 0 to 3, then the frame colour for the corners and
		// the cross. Because both colours are set on every draw, the order of these calls matters.
		paint.setColor(maskColor);

		canvas.drawRect(box[0], paint);
		canvas.drawRect(box[1], paint);
		canvas.drawRect(box[2], paint);
		canvas.drawRect(box[3], paint);
		paint.setColor(frameColor);
		canvas.drawRect(box[4], paint);
		canvas.drawRect(box[5], paint);
		canvas.drawRect(box[6], paint);
		canvas.drawRect(box[7], paint);
		canvas.drawRect(box[8], paint);
		canvas.drawRect(box[9], paint);
		canvas.drawRect(box[10], paint);
		canvas.drawRect(box[11],paint);
		canvas.drawRect(box[12],paint);
		canvas.drawRect(box[13],paint);
	}

	/**
	 * Set color frame
	 * 
	 * @param idColor
	 *            one color : WHITE BLACK RED BLUE ....
	 */
	public void setViewFinderColor(int idColor) {
		// The colour is only stored. It appears on the next onDraw, which sets the paint colour
		// itself, and no redraw is requested here.
		frameColor = idColor;
		paint.setColor(maskColor);
	}
}
