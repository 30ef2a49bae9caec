package com.lorvivik.connexoon_window.wear;

/**
 * Body is empty; the annotation only silences the unused-class warning, so nothing here is wired
 * to any behaviour.
 */
@SuppressWarnings("unused")
public class ListenerServiceFromWear {
}
