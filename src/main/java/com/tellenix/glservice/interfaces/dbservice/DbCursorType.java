package com.tellenix.glservice.interfaces.dbservice;

/**
 * The ordering a paginated client query walks.
 */
public enum DbCursorType {
    /** by modification time */
    MODTIME_CURSOR
}
