/*
 * Lists protection features by name only, with no codes or labels.
 */
package com.lorvivik.connexoon.enums;

public enum ProtectionMode
{
    TimedProgrammation, SimulationPresence, ThermicProtection, LightProtection, WindowProtection
}
