// Stand-in for ExoPlayer 2.8 (exoplayer-core 2.8.x, not served by any registry): only the members this app calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** A player whose callbacks run on the calling thread's Looper (the main Looper if it has none). */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // Both arguments are ignored here; the library builds its renderers and track selection
        // from them.
        return new SimpleExoPlayer();
    }
}
