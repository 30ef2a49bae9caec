package com.lorvivik.connexoon.helper;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

/**
 * Puts a drawable resource into an image view.
 */
public class PicassoHelper {

    /**
     * A view call, so it must run on the UI thread.
     */
    public static void load(ImageView imageView, @DrawableRes int resId) {
        imageView.setImageResource(resId);
    }
}
