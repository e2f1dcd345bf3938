package com.tellenix.glservice;

/**
 * Creates capability requests.
 */
public interface CapRequestFactory {
}
