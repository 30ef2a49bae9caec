package com.drarefen.epos.enums

/**
 * Kinds of third-party box systems; [pinTemplate] is the form of the id ("pin") of one of their sites as a gateway.
 */
enum class BoxType(val pinTemplate: Regex) {
    /**
     * The prefixes differ before the dash, so neither pattern matches the other's pins.
     */
    NetatmoSystem(Regex("NETATMO-[^\\s/]+")),
    MullerByNetatmoSystem(Regex("NETATMO_MULLER-[^\\s/]+"))
}
