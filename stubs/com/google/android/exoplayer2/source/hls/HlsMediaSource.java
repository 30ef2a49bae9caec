// Stand-in for ExoPlayer 2.8's HLS module (exoplayer-hls 2.8.x, not served by any registry): only the members this
// app calls. The playlist is read, a master playlist's first variant followed, and the media segments are read one
// after the other as one stream (nothing is demuxed).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class HlsMediaSource implements MediaSource {

    private final Uri mUri;
    private final DataSource.Factory mDataSourceFactory;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        mUri = uri;
        mDataSourceFactory = dataSourceFactory;
    }

    @Override
    public DataSource open() throws IOException {
        List<Uri> segments = segments(mUri);
        if (segments.isEmpty()) {
            throw new IOException("No media segment in " + mUri);
        }
        return new SegmentsDataSource(segments);
    }

    /** The media segments of a playlist; a master playlist gives those of its first variant. */
    private List<Uri> segments(Uri playlist) throws IOException {
        List<Uri> uris = new ArrayList<>();
        // Every line starting with # is skipped, so tags such as #EXT-X-KEY, #EXT-X-BYTERANGE and
        // #EXT-X-ENDLIST have no effect here, unlike ExoPlayer, which decrypts AES-128 segments,
        // honours byte ranges and reloads live playlists.
        for (String line : read(playlist).split("\r?\n")) {
            String entry = line.trim();
            if (!entry.isEmpty() && !entry.startsWith("#")) {
                uris.add(Uri.parse(URI.create(playlist.toString()).resolve(entry).toString()));
            }
        }
        // A master playlist is recognised here only by its first URI ending in .m3u8, whereas
        // ExoPlayer identifies one by its #EXT-X-STREAM-INF tags.
        if (!uris.isEmpty() && uris.get(0).getPath() != null && uris.get(0).getPath().endsWith(".m3u8")) {
            return segments(uris.get(0));
        }
        return uris;
    }

    private String read(Uri uri) throws IOException {
        DataSource dataSource = mDataSourceFactory.createDataSource();
        try {
            dataSource.open(new DataSpec(uri));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            dataSource.close();
        }
    }

    /** Reads the segments in turn, each through a new DataSource of the factory. */
    private final class SegmentsDataSource implements DataSource {
        private final List<Uri> mSegments;
        private int mIndex = -1;
        private DataSource mCurrent;

        SegmentsDataSource(List<Uri> segments) {
            mSegments = segments;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            mIndex = -1;
            next();
            return -1;
        }

        private boolean next() throws IOException {
            if (mCurrent != null) {
                mCurrent.close();
                mCurrent = null;
            }
            mIndex++;
            if (mIndex >= mSegments.size()) {
                return false;
            }
            mCurrent = mDataSourceFactory.createDataSource();
            mCurrent.open(new DataSpec(mSegments.get(mIndex)));
            return true;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            while (mCurrent != null) {
                int read = mCurrent.read(buffer, offset, readLength);
                if (read != -1) {
                    return read;
                }
                next();
            }
            return -1;
        }

        @Override
        public Uri getUri() {
            return mIndex >= 0 && mIndex < mSegments.size() ? mSegments.get(mIndex) : mUri;
        }

        @Override
        public void close() throws IOException {
            if (mCurrent != null) {
                mCurrent.close();
                mCurrent = null;
            }
        }
    }

    public static final class Factory {
        private final DataSource.Factory mDataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            mDataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, mDataSourceFactory);
        }
    }
}
