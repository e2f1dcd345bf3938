package com.tellenix.glservice.interfaces.licensing;

/**
 * Handles features returned by clients.
 */
public interface ClientReturnsInterface {
}
