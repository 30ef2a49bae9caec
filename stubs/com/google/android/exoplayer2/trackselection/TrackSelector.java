// Stand-in for ExoPlayer 2.8 (exoplayer-core 2.8.x, not served by any registry): only the members this app calls.
package com.google.android.exoplayer2.trackselection;

/** Nothing is decoded here, so there are no tracks to select: only the type that the player factory takes. */
public abstract class TrackSelector {
}
