package com.tellenix.glservice.interfaces.dbservice;

/**
 * The persisted configuration of the server.
 */
public interface PersistedConfiguration {
}
