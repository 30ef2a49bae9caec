package com.lorvivik.drarefen.view.hue;

/**
 * Marks the Hue light widgets (a constants holder with nothing in it yet).
 */
public interface HueConstants {
}
