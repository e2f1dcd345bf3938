package com.tellenix.glservice.endpoints;

/**
 * Stores the responses of the back office.
 */
public interface BackOfficeResponseTransactions {
}
