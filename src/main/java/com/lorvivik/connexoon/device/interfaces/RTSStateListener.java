package com.lorvivik.connexoon.device.interfaces;

/**
 * Listener an RTS control view keeps.
 */
public interface RTSStateListener {
}
