package com.tellenix.glservice.interfaces.configuration;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.types.CheckoutScript;

/**
 * Configuration used by checkout, capability polling and the task scheduler.
 */
public interface ServerConfiguration {

    CheckoutScript getCheckoutScript(GlsServerInstance serverInstance);

    /** @return true if the scheduler is to reserve extra threads for sync */
    boolean isDoubleSyncThreads();

    /**
     * This is the number of sync threads; isDoubleSyncThreads asks for extra ones.
     */
    int getSyncThreads();

    /** @return the polling interval in seconds */
    int getCapabilityPollingInterval(GlsServerInstance serverInstance);

    /** @return the interval between polling retries in seconds */
    int getCapabilityPollingRetryInterval(GlsServerInstance serverInstance);

    /**
     * This is the number of polling retries, each after the retry interval.
     */
    int getCapabilityPollingRetryCount(GlsServerInstance serverInstance);

    /**
     * This switch is server wide, while the polling getters take an instance.
     */
    boolean isCapabilityPollingEnabled();
}
