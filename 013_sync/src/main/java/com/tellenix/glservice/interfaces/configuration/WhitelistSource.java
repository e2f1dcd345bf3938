package com.tellenix.glservice.interfaces.configuration;

/**
 * Source of the whitelist of the server.
 */
public interface WhitelistSource {
}
