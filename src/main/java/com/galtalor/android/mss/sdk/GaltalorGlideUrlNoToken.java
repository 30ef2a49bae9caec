/*
 * A Glide URL whose cache key leaves out the query string, so the same path with different query
 * parameters maps to one cached image; the constructors pass straight through to GlideUrl.
 */
package com.galtalor.android.mss.sdk;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

import java.net.URL;

public class GaltalorGlideUrlNoToken extends GlideUrl {
    public GaltalorGlideUrlNoToken(String url) {
        super(url);
    }

    public GaltalorGlideUrlNoToken(String url, Headers headers) {
        super(url, headers);
    }

    public GaltalorGlideUrlNoToken(URL url) {
        super(url);
    }

    public GaltalorGlideUrlNoToken(URL url, Headers headers) {
        super(url, headers);
    }

    @Override
    public String getCacheKey() {
        // Cache by URL without its query string
        String cacheKey = toStringUrl();
        // Cuts at the last '?', so a URL ending in /a.jpg?t=1 gets a key ending in /a.jpg; a URL
        // without '?' is its own key.
        if (cacheKey.contains("?")) {
            cacheKey = cacheKey.substring(0, cacheKey.lastIndexOf("?"));
        }
        return cacheKey;
    }


}
