// Stand-in for ExoPlayer 2.8 (exoplayer-core 2.8.x, not served by any registry): only the members this app calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads an http(s) URI with HttpURLConnection. */
public class DefaultHttpDataSource implements DataSource {

    private final String mUserAgent;
    private HttpURLConnection mConnection;
    private InputStream mInput;
    private Uri mUri;

    public DefaultHttpDataSource(String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        mUri = dataSpec.uri;
        mConnection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        mConnection.setRequestProperty("User-Agent", mUserAgent);
        int code = mConnection.getResponseCode();
        if (code < 200 || code > 299) {
            close();
            // ExoPlayer throws its InvalidResponseCodeException, an IOException subclass that
            // carries the code; this stub throws a plain IOException with the code only in its
            // message.
            throw new IOException("Response code: " + code);
        }
        mInput = mConnection.getInputStream();
        return mConnection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return mInput.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (mInput != null) {
                mInput.close();
            }
        } finally {
            mInput = null;
            if (mConnection != null) {
                mConnection.disconnect();
                mConnection = null;
            }
        }
    }
}
