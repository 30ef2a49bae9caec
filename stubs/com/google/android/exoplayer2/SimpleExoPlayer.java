// Stand-in for ExoPlayer 2.8 (exoplayer-core 2.8.x, not served by any registry): only the members this app calls.
// Nothing is decoded: the player reads the media source's stream on a loading thread and reports the player states
// it goes through (BUFFERING while the stream opens, READY and a first frame once bytes arrive, ENDED at the end of
// the input, onPlayerError then IDLE on a read or open error) to its listeners, on the Looper it was created on.
// The position is a clock that runs while READY and playWhenReady.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    private final Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final Set<Player.EventListener> mListeners = new CopyOnWriteArraySet<>();
    private final Set<VideoListener> mVideoListeners = new CopyOnWriteArraySet<>();
    private Thread mLoader;
    private boolean mLoading;
    private boolean mPlayWhenReady;
    private int mPlaybackState = STATE_IDLE;
    private long mPositionMs;
    private long mClockStartMs = -1;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        mListeners.add(listener);
    }

    /** A null listener is ignored. */
    public void addVideoListener(VideoListener listener) {
        if (listener != null) {
            mVideoListeners.add(listener);
        }
    }

    public void removeVideoListener(VideoListener listener) {
        mVideoListeners.remove(listener);
    }

    /** No frames are decoded, so nothing is drawn into the view. */
    public void setVideoTextureView(TextureView textureView) {
    }

    /** No frames are decoded, so nothing is drawn into the surface. */
    public void setVideoSurface(Surface surface) {
    }

    /**
     * The clock position is kept, whereas the library's prepare(source) starts again from the
     * beginning.
     */
    public void prepare(MediaSource mediaSource) {
        stopLoading();
        Thread loader = new Thread(() -> load(mediaSource), "SimpleExoPlayer:Loader");
        mLoader = loader;
        setLoading(true);
        setPlaybackState(STATE_BUFFERING);
        loader.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            mPositionMs = getCurrentPosition();
            mPlayWhenReady = playWhenReady;
            restartClock();
            for (Player.EventListener listener : mListeners) {
                listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
            }
        }
    }

    /**
     * Only the clock moves, with no callback and no change of state; the library reports the seek
     * to its listeners.
     */
    public void seekTo(long positionMs) {
        mPositionMs = positionMs;
        restartClock();
    }

    public long getCurrentPosition() {
        return mClockStartMs < 0 ? mPositionMs : mPositionMs + SystemClock.elapsedRealtime() - mClockStartMs;
    }

    /** No more callbacks after this. */
    public void release() {
        stopLoading();
        mListeners.clear();
        mVideoListeners.clear();
        mPositionMs = getCurrentPosition();
        mPlaybackState = STATE_IDLE;
        mLoading = false;
        restartClock();
    }

    private void stopLoading() {
        if (mLoader != null) {
            // the loader closes its DataSource itself, on its own thread, after its current read
            mLoader.interrupt();
            mLoader = null;
        }
    }

    /** Runs on the loading thread. */
    private void load(MediaSource mediaSource) {
        Thread loader = Thread.currentThread();
        DataSource dataSource = null;
        try {
            dataSource = mediaSource.open();
            byte[] buffer = new byte[64 * 1024];
            boolean started = false;
            while (!loader.isInterrupted()) {
                int read = dataSource.read(buffer, 0, buffer.length);
                if (read == -1) {
                    post(loader, () -> {
                        setLoading(false);
                        setPlaybackState(STATE_ENDED);
                    });
                    break;
                }
                if (read > 0 && !started) {
                    started = true;
                    post(loader, () -> {
                        setPlaybackState(STATE_READY);
                        for (VideoListener listener : mVideoListeners) {
                            listener.onRenderedFirstFrame();
                        }
                    });
                }
            }
        } catch (IOException e) {
            post(loader, () -> {
                setLoading(false);
                ExoPlaybackException error = ExoPlaybackException.createForSource(e);
                for (Player.EventListener listener : mListeners) {
                    listener.onPlayerError(error);
                }
                setPlaybackState(STATE_IDLE);
            });
        } finally {
            if (dataSource != null) {
                try {
                    dataSource.close();
                } catch (IOException ignored) {
                    // closing: nothing more to read
                }
            }
        }
    }

    /** Runs the report on the player's Looper, unless this loader has been stopped meanwhile. */
    private void post(Thread loader, Runnable report) {
        mHandler.post(() -> {
            if (mLoader == loader) {
                report.run();
            }
        });
    }

    private void setLoading(boolean loading) {
        if (mLoading != loading) {
            mLoading = loading;
            for (Player.EventListener listener : mListeners) {
                listener.onLoadingChanged(loading);
            }
        }
    }

    private void setPlaybackState(int playbackState) {
        if (mPlaybackState != playbackState) {
            mPositionMs = getCurrentPosition();
            mPlaybackState = playbackState;
            restartClock();
            for (Player.EventListener listener : mListeners) {
                listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
            }
        }
    }

    private void restartClock() {
        mClockStartMs = mPlaybackState == STATE_READY && mPlayWhenReady ? SystemClock.elapsedRealtime() : -1;
    }
}
