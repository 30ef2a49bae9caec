package com.galtalor.android.mss.sdk;

/**
 * Interface lister communication progress
 */
public interface ApiProgressListener {
    /**
     * Called with the bytes read so far and the total length; done is true once the body is fully
     * consumed.
     */
    void update(long bytesRead, long contentLength, boolean done);
}
