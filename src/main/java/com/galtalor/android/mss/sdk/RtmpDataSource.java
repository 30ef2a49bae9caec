/*
 * Adapts an RTMP client to ExoPlayer's DataSource contract so a player can stream RTMP media. open
 * takes a process-wide lock, connects the client and reports the transfer start. read pulls bytes
 * and turns end-of-stream, error codes or a lost connection into IOException. close disconnects
 * and releases the lock, so the lock stays held from a successful open until close, and another
 * source's open waits up to ten seconds for it.
 */
package com.galtalor.android.mss.sdk;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

class RtmpDataSource implements DataSource {

    private static final String TAG = "RtmpDataSource";
    // only one rtmp stream can be opened at a time
    private static final ReentrantLock LIBRTMP_LOCK = new ReentrantLock();

    private final TransferListener<? super RtmpDataSource> mListener;
    private final RtmpClient mRtmpClient;
    private Uri mUri;

    RtmpDataSource(TransferListener<? super RtmpDataSource> listener) {
        mRtmpClient = new RtmpClient();
        mListener = listener;
    }

    /**
     * Returns -1, ExoPlayer's unset length, so the player keeps reading until read throws. On
     * success the lock stays held for close to release.
     */
    @Override
    public long open(DataSpec dataSpec) throws IOException {
        mUri = dataSpec.uri;
        GaltalorLog.d(TAG, "RTMP open...");
        try {
            // ensure only one stream can be opened
            if (!LIBRTMP_LOCK.tryLock(10, TimeUnit.SECONDS)) {
                throw new IOException("RTMP acquiring lock timeout (10s).");
            }
        } catch (InterruptedException e) {
            throw new IOException("RTMP acquiring lock interrupt.");
        }

        int result = mRtmpClient.open(dataSpec.uri.toString());
        GaltalorLog.d(TAG, "RTMP open result: " + result);
        // The client reports success as 1. Any other code releases the lock here, because close
        // cannot do it later, and becomes the exception message.
        if (result != 1) {
            LIBRTMP_LOCK.unlock();
            throw new IOException("RTMP Open failed - reason: " + result);
        }

        if (mListener != null) {
            mListener.onTransferStart(this, dataSpec);
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int result = mRtmpClient.read(buffer, offset, readLength);
        // Codes -3 and -1 mean end of stream, and -2, a dropped connection or a timeout mean an
        // error. Both cases throw IOException, while a result of 0 is only logged and then
        // returned.
        if (result == -3 || result == -1) {
            GaltalorLog.e(TAG, "RTMP read end of stream.");
            throw new IOException("RTMP end of input.");
        }

        if (result==-2 || mRtmpClient.isConnected() != 1
                || mRtmpClient.isTimedout() == 1) {
            GaltalorLog.e(TAG, "RTMP read error " + result
                    + " " + mRtmpClient.isConnected() + " " + mRtmpClient.isTimedout());
            throw new IOException("RTMP read error.");
        }
        if (result == 0) {
            GaltalorLog.e(TAG, "RTMP read zero.");
        }

        if (mListener != null) {
            mListener.onBytesTransferred(this, result);
        }
        return result;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    /**
     * The client close and onTransferEnd run only while still connected, but unlock is always
     * tried. unlock throws IllegalMonitorStateException when this thread does not hold the lock,
     * for example after a failed open or a second close, and that is caught and logged.
     */
    @Override
    public void close() {
        try {
            GaltalorLog.d(TAG, "Close RTMP client...");
            if (mRtmpClient.isConnected() == 1) {
                mRtmpClient.close();
                if (mListener != null) {
                    mListener.onTransferEnd(this);
                }
            }
            LIBRTMP_LOCK.unlock();
            GaltalorLog.d(TAG, "RTMP Client closed.");
        } catch (IllegalMonitorStateException e) {
            GaltalorLog.e(TAG, "RTMP Client failed to close", e);
        } catch (Exception e) {
            GaltalorLog.e(TAG, "RTMP Client failed to close", e);
        }
    }
}
