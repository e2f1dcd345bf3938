package com.tellenix.glservice.types;

import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;

/**
 * The kind of server a database connection belongs to.
 */
public enum ConnectionType {
    /** the cloud (data center) licence server */
    CLS,
    /** the locally deployed licence server */
    LLS;

    /**
     * @return LLS when the "lls" profile is active, else CLS
     */
    public static ConnectionType fromEnvironment(Environment environment) {
        // An environment without the "lls" profile counts as CLS, including one with no active
        // profile at all.
        return environment.acceptsProfiles(Profiles.of("lls")) ? LLS : CLS;
    }
}
