package com.tellenix.glservice;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The locks of the server instances a data center node serves (bean "clsLocksmap", profile "!lls"), one per
 * instance, made when the instance is first locked on this node.
 */
public class ClsLocksMap implements LocksMap {

    private final ConcurrentMap<String, ReentrantLock> locks = new ConcurrentHashMap<>();

    @Override
    public ReentrantLock getLock(String instanceId) {
        // computeIfAbsent yields one lock per id even when first calls race. Locks are never
        // removed from the map.
        return locks.computeIfAbsent(instanceId, id -> new ReentrantLock());
    }
}
