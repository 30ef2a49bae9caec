package com.lorvivik.connexoon;

/**
 * Marks the add-device screens.
 */
public interface Tags {
}
