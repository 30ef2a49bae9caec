package com.drarefen.epos.sendable;

/**
 * An object that is sent or stored as JSON text.
 */
public interface Sendable {
    String toJSON();
}
