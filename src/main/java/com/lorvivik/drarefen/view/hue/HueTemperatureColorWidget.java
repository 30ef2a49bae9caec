/*
 * Draws a vertical colour-temperature gradient and lets the user pick from it by touch. At init, a
 * 258-entry colour table and a matching table of temperature values are built. onMeasure records
 * the view size, and onDraw uses that size to compute the row height (mFactor) shared with the
 * touch handler. Each touch clamps a thumb inside the bar and turns its y position into a table
 * index. The thumb is then filled with that row's colour, the view is redrawn, and the temperature
 * and colour are reported to the listener. The thumb stays hidden until the first touch.
 */
package com.lorvivik.drarefen.view.hue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HueTemperatureColorWidget extends View {
	private float mThumbX;
	private float mThumbY;

	private float mThumbRadius;
	/**
	 * Screen density used to scale the thumb size and stroke from dp to pixels.
	 */
	private float density = 1.0f;

	private float mFactor = 1.0f;

	private Paint mPaint;

	private Paint thumb_paint = null;
	private Paint thumb_paint_inside = null;

	/**
	 * Keeps the thumb from being drawn until a touch has placed it.
	 */
	private boolean isFirstTouch = true;

	/**
	 * Measured size, read by onDraw and by the touch clamping.
	 */
	private int parentWidth = 0;
	private int parentHeight = 0;
	/**
	 * Index 0 is the top row; both tables have the same index order.
	 */
	private int[] mHueBarTemperatureColors = new int[258];
	private int[] mHueBarTemperature = new int[258];

	private HueLightTemperatureWidgetListener mListener;

	public void registerListener(HueLightTemperatureWidgetListener listener) {
		mListener = listener;
	}

	public HueTemperatureColorWidget(Context context) {
		super(context);
		init(context);
	}

	public HueTemperatureColorWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HueTemperatureColorWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context c) {
		initTemperatureColors();

		density = (c.getResources().getDisplayMetrics().density);

		// Ten dp: at density 2 the thumb radius is 20 px, and this is also the bar's margin on
		// each side.
		mThumbRadius = 10 * density;
		mThumbY = mThumbRadius;
		mThumbX = mThumbRadius;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12);

		thumb_paint = new Paint();
		thumb_paint.setStrokeWidth(2 * density);
		thumb_paint.setColor(Color.BLACK);
		thumb_paint.setStyle(Paint.Style.STROKE);
		thumb_paint.setAntiAlias(true);

		thumb_paint_inside = new Paint();
		thumb_paint_inside.setColor(Color.WHITE);
		thumb_paint.setStyle(Paint.Style.FILL);
		thumb_paint_inside.setAntiAlias(true);

	}

	private void initTemperatureColors() {
		int[] colors = new int[258];
		int i = 0;
		int red = 0xFF, green = 0xFF, blue = 0xFF;

		// hue bar colors
		for (i = 0; i < 258; i++) {
			// Bluish ramp: i = 0 gives (203, 216, 254), and i = 119 reaches about (254, 254, 254).
			if (i < 120) {
				red = (int) ((double) 203 + (double) i / 2.30);
				green = (int) ((double) 216 + (double) i / 3.07);
				colors[i] = Color.rgb(red, green, 0xFE);
			} else if (i > 140) {
				int y = i - 140;
				red = (int) (0xFD - (double) y / 42.6);
				green = (int) (0xFF - (double) y / 2.52);
				blue = (int) (0xFF - (double) y / 1.4);
				colors[i] = Color.rgb(red, green, blue);
			} else {
				// Indices 120 to 140 are pure white.
				colors[i] = Color.rgb(255, 255, 255);
			}
		}

		// bar is drawn in reverse order
		for (i = 0; i < 258; i++) {
			// After reversal, index 0 holds the warmest colour and index 257 the bluest.
			mHueBarTemperatureColors[i] = colors[257 - i];
		}

		for (i = 0; i < 258; i++) {
			// Values rise from 2000 at index 0 to 6482 at index 257, so low values pair with the
			// warm colours at the top.
			mHueBarTemperature[i] = (int) (2000 + i * 17.44);
		}

	}
	/**  		 
	 * @see  android.view.View#onMeasure(int , int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		parentHeight = MeasureSpec.getSize(heightMeasureSpec);


	}

	/**  		 
	 * @see  android.view.View#onDraw(Canvas)
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Row height: with a height of 532 px and a radius of 20 px, (532 - 40) / 256 gives about
		// 1.92 px per row.
		mFactor = (parentHeight - mThumbRadius * 2f) / 256f;

		for (int i = 0; i < 256; i++) {
			mPaint.setColor(mHueBarTemperatureColors[i]);
			// vertical gradation
			mPaint.setStrokeWidth(mFactor + 1);
			// Each row is a line one pixel taller than the row height, so neighbouring rows
			// overlap and leave no gaps.
			canvas.drawLine(mThumbRadius, mThumbRadius + (i * mFactor),
					parentWidth - mThumbRadius, mThumbRadius + (i * mFactor) + 1, mPaint);
		}


		if (isFirstTouch) {
			return;
		}

		canvas.drawCircle(mThumbX, mThumbY, mThumbRadius, thumb_paint);
		canvas.drawCircle(mThumbX, mThumbY, mThumbRadius - (2 * density), thumb_paint_inside);
	}

	/**
	 * Handle touch interaction
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		int position2 = 0;
		float touched_y = 0;
		float py = event.getY();
		float px = event.getX();

		// The thumb centre is kept at least one radius from every edge, so the thumb is drawn
		// whole.
		if (px < mThumbRadius) // can't blend over the LEFT side
			mThumbX = mThumbRadius;

		else if (px > parentWidth - mThumbRadius) // can't blend over the RIGHT side
			mThumbX = parentWidth - mThumbRadius;

		else
			mThumbX = px; // inside the LEFT and RIGHT sides

		if (py < mThumbRadius) // can't blend over the TOP side
			mThumbY = mThumbRadius;

		else if (py > parentHeight - mThumbRadius) // can't blend over the BOTTOM side
			mThumbY = parentHeight - mThumbRadius;

		else
			mThumbY = py; // inside the TOP and BOTTOM sides

		// mFactor is set in onDraw, so a touch before the first draw divides by its initial value
		// of 1. The top margin is subtracted so the index matches the row drawn under the thumb.
		touched_y = ((mThumbY - mThumbRadius) / mFactor);

		// Truncating picks the row whose top edge lies above the thumb centre.
		position2 = (int) (touched_y);

		// At the bottom clamp the index reaches 256, and touches before the first draw can go
		// higher, so the index is limited to the table's range.
		if (position2 > 257)
			position2 = 257;

		if (position2 < 0) {
			position2 = 0;
		}

		// From now on onDraw draws the thumb at the clamped position.
		isFirstTouch = false;
		thumb_paint_inside.setColor(mHueBarTemperatureColors[position2]);

		invalidate();

		if (mListener != null) {
			// Reports the temperature value and colour from the same index.
			mListener.onColorTemperatureChanged(mHueBarTemperature[position2],
					mHueBarTemperatureColors[position2]);
		}

		// Returning true for every event keeps the following move events coming to this view, so
		// dragging updates the value continuously.
		return true;

	}
}
