// Stand-in for ExoPlayer 2.8 (exoplayer-core 2.8.x, not served by any registry): only the members this app calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
