// Stand-in for ExoPlayer 2.8 (exoplayer-core 2.8.x, not served by any registry): only the members this app calls.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    /** An error while loading the media source. */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
