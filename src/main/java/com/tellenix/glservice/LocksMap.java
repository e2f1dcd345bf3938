package com.tellenix.glservice;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The locks held on server instances.
 */
public interface LocksMap {
    /**
     * @return the lock of the server instance, the same object on every call for the same id
     */
    ReentrantLock getLock(String instanceId);
}
