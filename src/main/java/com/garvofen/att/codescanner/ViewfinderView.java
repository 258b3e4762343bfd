/*
 * Draws the scanner overlay: a dimmed mask around a framing rectangle, white corner brackets on
 * that rectangle and a small crosshair at the center. Sizes are worked out once, on the first
 * draw, from the stored screen size treated as landscape, and the framing rectangle from
 * Utils.computeCropRect is computed once; both are reused on every later draw.
 */
package com.garvofen.att.codescanner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garvofen.att.codescanner.utils.Utils;

public final class ViewfinderView extends View
{
    private float scale;
    private int viewWidth;
    private int viewHeight;
    private int cornerThickness;
    private int cornerLength;
    private int crosshairHalfLength;
    private final Paint paint;
    private final int maskColor;

    private final int cornerColor;
    private final Rect rect = new Rect();
    private Rect framingRect = null;

    private Resources resources;

    public ViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        resources = getResources();

        viewWidth = -1;
        viewHeight = -1;
        paint = new Paint();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        cornerColor = resources.getColor(R.color.white);
    }

    @Override public final void onDraw(Canvas canvas)
    {
        // viewWidth and viewHeight stay -1 until the first draw fills them; the larger dimension
        // becomes the width.
        if(viewWidth == -1 && viewHeight == -1)
        {
            viewWidth = Ralvenia.screenWidth;
            viewHeight = Ralvenia.screenHeight;
            if(viewHeight > viewWidth) { int temp = viewWidth; viewWidth = viewHeight; viewHeight = temp; }
            // Scale shrinks corners only for widths above 640: for 854 it is about 0.749, so
            // cornerLength = (854 / 12 = 71) * 0.749 = 53; at 640 or less scale is 1.
            scale = 640f / (float)Math.max(640, viewWidth);
            cornerLength = (int)((viewWidth / 12) * scale);
            crosshairHalfLength = 7;

            // Thickness is 4 when both sides exceed 480x320, 2 when both are smaller, and 3
            // otherwise, e.g. for exactly 480x320.
            cornerThickness = 3;
            if(viewWidth > 480 && viewHeight > 320)
                cornerThickness = 4;
            else if(viewWidth < 480 && viewHeight < 320)
                cornerThickness = 2;
        }
        
        if(framingRect == null)
            framingRect = Utils.computeCropRect(viewWidth, viewHeight);
        Rect finder = framingRect;

        paint.setColor(maskColor);

        // Four bands cover the view outside the frame; right and bottom use +1 so the frame's last
        // column and row stay unmasked.
        rect.set(0, 0, viewWidth, finder.top);
        canvas.drawRect(rect, paint);

        rect.set(0, finder.top, finder.left, finder.bottom + 1);
        canvas.drawRect(rect, paint);

        rect.set(finder.right + 1, finder.top, viewWidth, finder.bottom + 1);
        canvas.drawRect(rect, paint);

        rect.set(0, finder.bottom + 1, viewWidth, viewHeight);
        canvas.drawRect(rect, paint);

        // Each corner is two bars just outside the frame edge, cornerThickness thick and reaching
        // cornerLength along the edge.
        paint.setColor(cornerColor);

        /* Top left */
        rect.set(finder.left - cornerThickness, finder.top - cornerThickness, finder.left + cornerLength, finder.top);
        canvas.drawRect(rect, paint);
        rect.set(finder.left - cornerThickness, finder.top, finder.left, finder.top + cornerLength);
        canvas.drawRect(rect, paint);

        /* Bottom left */
        rect.set(finder.left - cornerThickness, finder.bottom - cornerLength, finder.left, finder.bottom + cornerThickness);
        canvas.drawRect(rect, paint);
        rect.set(finder.left, finder.bottom, finder.left + cornerLength, finder.bottom + cornerThickness);
        canvas.drawRect(rect, paint);

        /* Top right */
        rect.set(finder.right - cornerLength, finder.top - cornerThickness, finder.right + cornerThickness, finder.top);
        canvas.drawRect(rect, paint);
        rect.set(finder.right, finder.top, finder.right + cornerThickness, finder.top + cornerLength);
        canvas.drawRect(rect, paint);

        /* Bottom Right */
        rect.set(finder.right, finder.bottom - cornerLength, finder.right + cornerThickness, finder.bottom + cornerThickness);
        canvas.drawRect(rect, paint);
        rect.set(finder.right - cornerLength, finder.bottom, finder.right + cornerThickness, finder.bottom + cornerThickness);
        canvas.drawRect(rect, paint);

        // The crosshair is two 2-pixel bars, each 2 * crosshairHalfLength = 14 pixels long,
        // centered in the view.
        rect.set(viewWidth / 2 - crosshairHalfLength, viewHeight / 2 - 1, viewWidth / 2 + crosshairHalfLength, viewHeight / 2 + 1);
        canvas.drawRect(rect, paint);
        rect.set(viewWidth / 2 - 1, viewHeight / 2 - crosshairHalfLength, viewWidth / 2 + 1, viewHeight / 2 + crosshairHalfLength);
        canvas.drawRect(rect, paint);


    }

}
