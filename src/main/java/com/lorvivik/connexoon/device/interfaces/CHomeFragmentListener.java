package com.lorvivik.connexoon.device.interfaces;

/**
 * Marks a page of the home screen.
 */
public interface CHomeFragmentListener {
}
