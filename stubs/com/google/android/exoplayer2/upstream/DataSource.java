// Stand-in for ExoPlayer 2.8 (exoplayer-core 2.8.x, not served by any registry): only the members this app calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** @return the length of the data, or -1 when unknown */
    long open(DataSpec dataSpec) throws IOException;

    /** @return the number of bytes read, or -1 at the end of the input */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
