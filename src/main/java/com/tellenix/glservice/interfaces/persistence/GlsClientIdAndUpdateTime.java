package com.tellenix.glservice.interfaces.persistence;

/**
 * The id and update time of a client.
 */
public interface GlsClientIdAndUpdateTime {

    /**
     * The update time is a primitive long in milliseconds, so it is never null.
     */
    Long getId();

    /** @return the update time in milliseconds */
    long getUpdateTime();
}
