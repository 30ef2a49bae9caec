/*
 * Reports touches on a linear layout to a single listener. While alert-on-any-touch is on, each
 * event reaching onInterceptTouchEvent fires the callback, and notifyClick fires it whatever that
 * flag says. The listener is kept until it is replaced or removed.
 */
package com.lorvivik.drarefen.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that notifies a listener when a touch is intercepted
 * (if alerting on any touch is enabled) or when a click is notified.
 */
public class TouchLinearLayout extends LinearLayout {

	private OnInterceptTouchListener onInterceptTouchListener;
	/**
	 * Off by default, so intercepted touches are ignored until setAlertOnAnyTouch(true) is called.
	 */
	private boolean anyTouch = false;

	public TouchLinearLayout(final Context context) {
		super(context);
	}


	public TouchLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs);
	}

	public void setOnInterceptTouchListener(OnInterceptTouchListener onInterceptTouchListener) {
		this.onInterceptTouchListener = onInterceptTouchListener;
	}

	public void removeOnInterceptTouchListener() {
		this.onInterceptTouchListener = null;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		if (onInterceptTouchListener != null && anyTouch) {
			onInterceptTouchListener.onInterceptTouch();
		}
		// The superclass still decides interception, so the callback does not consume the event.
		return super.onInterceptTouchEvent(ev);
	}

	public void setAlertOnAnyTouch(boolean innerClick) {
		anyTouch = innerClick;
	}

	public interface OnInterceptTouchListener {
		void onInterceptTouch();
	}  

	/**
	 * Runs even when anyTouch is false, and does nothing without a listener.
	 */
	public void notifyClick() {
		if (onInterceptTouchListener != null) {
			onInterceptTouchListener.onInterceptTouch();
		}
	}


}
