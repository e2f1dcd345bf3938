package com.tellenix.glservice.licensing;

/**
 * Runs capability requests in a transaction.
 */
public interface CapRequestTransactional {
}
