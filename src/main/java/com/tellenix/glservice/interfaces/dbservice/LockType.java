package com.tellenix.glservice.interfaces.dbservice;

/**
 * The kinds of per instance locks.
 */
public enum LockType {
    /**
     * This is the lock type for sync work on an instance.
     */
    SYNC
}
