package com.tellenix.glservice.interfaces.persistence;

import java.sql.SQLException;

/**
 * Facts about the database the server runs on.
 */
public interface DbParameters {

    /**
     * Each database kind has its own test, so callers can branch on database-specific behaviour.
     */
    boolean isPostgres();

    boolean isH2();

    /** @return the transaction isolation for new connections */
    int getDefaultTransactionIsolation() throws SQLException;

    /** @return true if the pool is to close abandoned connections */
    boolean usesAbandonedTimer();
}
