package com.lorvivik.connexoon.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import androidx.annotation.DrawableRes;

import com.lorvivik.connexoon.Connexoon;

/**
 * Decodes drawable resources once and keeps the bitmaps (shared: copy one before drawing on it).
 */
public class ImageCacheHelper {

    /**
     * The limit is 8 MiB counted in bytes, because sizeOf returns bytes. Past it, the least
     * recently used bitmaps are dropped.
     */
    private static final LruCache<Integer, Bitmap> sCache = new LruCache<Integer, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(Integer key, Bitmap bitmap) {
            // This must be in the same unit as the limit. A 100 × 100 ARGB_8888 bitmap counts as
            // 40,000.
            return bitmap.getByteCount();
        }
    };

    /** The bitmap of a drawable resource, null when it is not a bitmap. */
    public static Bitmap getBitmap(@DrawableRes int resId) {
        // get and put are separate steps, so two threads may both decode the same resource. The
        // later put wins.
        Bitmap bitmap = sCache.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(Connexoon.CONTEXT.getResources(), resId);
            // LruCache rejects null values, so a resource that is not a bitmap is decoded again on
            // every call.
            if (bitmap != null) {
                sCache.put(resId, bitmap);
            }
        }
        return bitmap;
    }
}
