package com.tellenix.glservice.interfaces.configuration;

/**
 * Security settings of the server.
 */
public interface SecurityConfiguration {
}
