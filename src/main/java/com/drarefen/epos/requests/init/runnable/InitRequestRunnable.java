/*
 * A base task that, when run on a thread or executor, logs a start time for its mask and then lets
 * the subclass send one request through processTask. It stores the id that processTask returns and
 * reports it, with the mask, to a listener. The listener defaults to the EPInitCacheRequester
 * singleton unless one is passed in or set through the chainable setListener.
 */
package com.drarefen.epos.requests.init.runnable;

import com.drarefen.epos.requests.init.EPInitCacheRequester;
import com.drarefen.epos.requests.init.EPInitMask;
import com.drarefen.epos.requests.init.EPInitRequestRunnerListener;
import com.drarefen.epos.requests.init.utils.InitCacheLogManager;

import java.util.Calendar;

public abstract class InitRequestRunnable implements Runnable {
	public static final String TAG = InitRequestRunnable.class.getSimpleName();

	protected EPInitMask mask;
	/**
	 * Holds -1 until run() stores the id returned by processTask.
	 */
	protected int requestId = -1;

	private EPInitRequestRunnerListener mListener;

	public InitRequestRunnable() {
		mListener = EPInitCacheRequester.getInstance();
	}

	public InitRequestRunnable(EPInitMask mask) {
		this.mask = mask;
		mListener = EPInitCacheRequester.getInstance();
	}

	public InitRequestRunnable(EPInitMask mask, EPInitRequestRunnerListener listener) {
		this.mask = mask;
		this.mListener = listener;
	}

	@Override
	public String toString() {
		return mask.toString();
	}

	@Override
	public void run() {
		InitCacheLogManager.getInstance().logStartRequestTime(mask, Calendar.getInstance().getTimeInMillis());
		requestId = processTask();
		mListener.onRequestSent(requestId, mask);
	}

	/**
	 * @return the id of the request
	 */
	protected abstract int processTask();

	public InitRequestRunnable setListener(EPInitRequestRunnerListener listener) {
		mListener = listener;
		return this;
	}
}
