/*
 * Gives ExoPlayer a new RtmpDataSource on each request, handing every source the same optional
 * transfer listener.
 */
package com.galtalor.android.mss.sdk;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

class RtmpDataSourceFactory implements DataSource.Factory {

    private final TransferListener<? super RtmpDataSource> mListener;

    /**
     * Sources built this way skip all transfer callbacks.
     */
    public RtmpDataSourceFactory() {
        this(null);
    }

    /**
     * @param listener An optional listener.
     */
    RtmpDataSourceFactory(TransferListener<? super RtmpDataSource> listener) {
        this.mListener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new RtmpDataSource(mListener);
    }
}
