/*
 * Lets an ApiProgressListener follow the download of each response body. intercept passes the
 * request on unchanged, then swaps the body for a ProgressResponseBody. That body takes its
 * content type and length from the original. Its source() counts bytes through a ForwardingSource
 * and reports the running total on every read.
 */
package com.galtalor.android.mss.sdk;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Network interceptor that reports to the listener how much of the response body has been read.
 */
class ApiInterceptorProgress implements Interceptor {

    private final ApiProgressListener mProgressListener;

    ApiInterceptorProgress(ApiProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        // Without a body or a listener the response is returned as it is, and nothing is counted.
        if (body == null || mProgressListener == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressResponseBody(body, mProgressListener)).build();
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody mBody;
        private final ApiProgressListener mListener;
        private BufferedSource mSource;

        ProgressResponseBody(ResponseBody body, ApiProgressListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The source is built once and then reused; a new one per call would start the count
            // again from zero.
            if (mSource == null) {
                mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                    private long mBytesRead = 0L;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // -1 marks the end of the body.
                        mBytesRead += read != -1 ? read : 0;
                        // For reads of 8192 and then 4000 bytes, the listener hears 8192 and then
                        // 12192; the last call passes true once read returns -1. The length is -1
                        // when OkHttp does not know it.
                        mListener.update(mBytesRead, mBody.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return mSource;
        }
    }
}
