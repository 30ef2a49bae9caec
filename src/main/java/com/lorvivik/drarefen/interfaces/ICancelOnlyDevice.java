package com.lorvivik.drarefen.interfaces;

/**
 * Tag an object that can only be cancelled.
 */
public interface ICancelOnlyDevice {
}
