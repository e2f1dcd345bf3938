package com.tellenix.glservice.interfaces;

/**
 * Binding of the server instances of a data center.
 */
public interface BindingDC {
}
