/*
 * Loads a view animation from an anim resource through the platform's AnimationUtils; the full
 * class name is needed because this class has the same simple name.
 */
package com.lorvivik.connexoon.utils;

import android.content.Context;
import android.view.animation.Animation;

import androidx.annotation.AnimRes;

/**
 * Loads the app's view animations.
 */
public class AnimationUtils {

    public static Animation loadAnimation(Context context, @AnimRes int animationId) {
        return android.view.animation.AnimationUtils.loadAnimation(context, animationId);
    }
}
