package com.tellenix.glservice.binarybuilders;

/**
 * Builds the client records of sync messages.
 */
public interface ClientSyncBuilderBean {
}
