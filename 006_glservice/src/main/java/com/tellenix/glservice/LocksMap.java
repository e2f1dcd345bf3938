package com.tellenix.glservice;

/**
 * The locks held on server instances.
 */
public interface LocksMap {
}
