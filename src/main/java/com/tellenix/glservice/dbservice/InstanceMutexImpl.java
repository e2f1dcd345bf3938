package com.tellenix.glservice.dbservice;

import com.tellenix.glservice.interfaces.dbservice.InstanceMutex;
import com.tellenix.glservice.interfaces.dbservice.LockType;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * The per instance locks of the local server: one server process uses its database, so the locks live in memory.
 */
public class InstanceMutexImpl implements InstanceMutex {

    private final Map<String, Semaphore> locks = new ConcurrentHashMap<>();

    private Semaphore lock(GlsServerInstance instance, LockType type) {
        // One one-permit semaphore per instance id and lock type, made on first use and never
        // removed.
        return locks.computeIfAbsent(instance.getServerInstanceId() + '/' + type, key -> new Semaphore(1));
    }

    @Override
    public boolean tryLock(GlsServerInstance instance, LockType type) {
        // Returns false at once when the lock is held; it never waits.
        return lock(instance, type).tryAcquire();
    }

    @Override
    public void unlock(GlsServerInstance instance, LockType type) {
        // Call only after a successful tryLock: a release without one adds a second permit, and
        // two callers can then hold the lock.
        lock(instance, type).release();
    }
}
