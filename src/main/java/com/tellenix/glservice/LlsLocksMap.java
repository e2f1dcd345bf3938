package com.tellenix.glservice;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The locks of the server instances of a locally deployed server (bean "llsLocksMap", profile "lls"), one per
 * instance, kept for the life of the server.
 */
public class LlsLocksMap implements LocksMap {

    /**
     * Locks are never removed, so the map gains one entry for each instance id seen.
     */
    private final ConcurrentMap<String, ReentrantLock> locks = new ConcurrentHashMap<>();

    @Override
    public ReentrantLock getLock(String instanceId) {
        // computeIfAbsent is atomic, so concurrent callers for one id always get the same lock.
        return locks.computeIfAbsent(instanceId, id -> new ReentrantLock());
    }
}
