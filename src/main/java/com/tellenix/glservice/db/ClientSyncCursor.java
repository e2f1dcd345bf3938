package com.tellenix.glservice.db;

/**
 * An open query over the ids of the clients to synchronise; closing it releases the query.
 */
public interface ClientSyncCursor extends AutoCloseable {

    /** @return the client ids, in update order */
    Iterable<Long> getClients();

    /**
     * Declared without "throws Exception", so try-with-resources over a cursor needs no catch.
     */
    @Override
    void close();
}
