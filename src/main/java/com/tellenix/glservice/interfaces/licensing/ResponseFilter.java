package com.tellenix.glservice.interfaces.licensing;

/**
 * Filters the content of a capability response before it is loaded.
 */
public interface ResponseFilter {
}
