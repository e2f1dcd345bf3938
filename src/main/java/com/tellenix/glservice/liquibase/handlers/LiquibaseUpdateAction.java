package com.tellenix.glservice.liquibase.handlers;

/**
 * Kinds of update action, as three constants with no behaviour of their own.
 */
public enum LiquibaseUpdateAction {
    UPDATE,
    FORCE_UPDATE,
    CHECK_UPDATE_REQUIRED
}
