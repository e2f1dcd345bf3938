package com.tellenix.glservice;

import java.util.concurrent.locks.StampedLock;

/**
 * The lock of one server instance: a request to the back office for the instance holds it for writing.
 */
public class InstanceLock extends StampedLock {

    /**
     * StampedLock is serializable, so the subclass fixes its version id.
     */
    private static final long serialVersionUID = 1L;
}
