package com.tellenix.glservice.types;

/**
 * Optional features, each switched on by a system property or environment variable of its name set to true.
 */
public enum FeatureFlag {
    /** log to the console in the format of the docker log driver */
    ENABLE_DOCKER_LOGGING,
    /** log to a JSON file */
    ENABLE_JSON_FILE;

    public boolean isEnabled() {
        // Each flag reads a switch spelt exactly like its constant's name; an unset switch means
        // off.
        return SwitchValue.isOn(name());
    }
}
