/*
 * Unchecked exception for failed handler operations that carries a shouldFail flag. Every
 * constructor sets the flag to true, except the (String, boolean) one, which takes it from the
 * caller.
 */
package com.tellenix.glservice.liquibase.handlers;

public class LiquibaseOperationsException extends RuntimeException {
    private final boolean shouldFail;

    public LiquibaseOperationsException(String message) {
        super(message);
        this.shouldFail = true;
    }

    public LiquibaseOperationsException(String message, boolean shouldFail) {
        super(message);
        this.shouldFail = shouldFail;
    }

    public LiquibaseOperationsException(String message, Throwable e) {
        super(message, e);
        this.shouldFail = true;
    }

    public boolean isShouldFail() {
        return shouldFail;
    }
}
