/*
 * A SeekBar standing upright: the minimum is at the bottom and the maximum at the top. It is drawn
 * rotated, measured with width and height swapped, and set from the height of a touch. The scan
 * screen uses it as its zoom bar.
 */
package com.garvofen.one.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// the horizontal bar turned a quarter to the left: its start comes to the bottom
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			reDraw();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Places the thumb again after the progress was set from code: the rotated bar only moves it
	 * when its size changes.
	 */
	public void reDraw() {
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
