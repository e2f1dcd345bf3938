package com.tellenix.glservice.licensing;

/**
 * Runs capability requests in a transaction (bean "captx").
 */
public class CapRequestTransactionalBean implements CapRequestTransactional {
}
