// Stand-in for ExoPlayer 2.8 (exoplayer-core 2.8.x, not served by any registry): only the members this app calls.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public interface MediaSource {

    /**
     * The stand-in's own hook, in place of the library's periods and extractors: opens the media's stream and
     * returns its DataSource, open at the start; the player reads it and closes it.
     */
    DataSource open() throws IOException;
}
