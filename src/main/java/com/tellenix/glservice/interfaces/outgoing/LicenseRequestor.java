package com.tellenix.glservice.interfaces.outgoing;

/**
 * Sends licence (capability) requests to the back office.
 */
public interface LicenseRequestor {
}
