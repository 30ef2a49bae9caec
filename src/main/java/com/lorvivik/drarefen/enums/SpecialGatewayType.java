/*
 * Three fixed gateway kinds, the last named UNKNOWN; no state.
 */
package com.lorvivik.drarefen.enums;

public enum SpecialGatewayType {
    MONSIEUR_STORE,
    A_VENIR,
    UNKNOWN;
}
