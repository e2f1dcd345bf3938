/*
 * Kinds of changeset selection a rollback expression carries; rollback handling rejects
 * NOT_SPECIFIED.
 */
package com.tellenix.glservice.liquibase.handlers;

public enum ChangeSetSelection {
    NOT_SPECIFIED,
    TO_TAG,
    TO_DATE,
    BY_COUNT,
    TO_ORDINAL,
    TO_ID,
    TO_PATCH
}
