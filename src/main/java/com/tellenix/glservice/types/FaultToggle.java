package com.tellenix.glservice.types;

/**
 * Faults that can be simulated for testing, each switched on by a system property or environment variable of
 * its name set to true.
 */
public enum FaultToggle {
    SIMULATE_CONNECTION_CLOSED;

    public boolean isEnabled() {
        // The switch is read by the constant's name, so renaming a constant renames its switch.
        return SwitchValue.isOn(name());
    }
}
