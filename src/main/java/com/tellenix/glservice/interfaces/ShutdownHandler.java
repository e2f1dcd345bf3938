package com.tellenix.glservice.interfaces;

/**
 * Shuts the server down.
 */
public interface ShutdownHandler {

    /**
     * Starts an orderly shutdown of the server.
     */
    void initiateShutdown();
}
