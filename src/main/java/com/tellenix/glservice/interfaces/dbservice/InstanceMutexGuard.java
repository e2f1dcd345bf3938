package com.tellenix.glservice.interfaces.dbservice;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

/**
 * Holds an {@link InstanceMutex} lock for the length of a try-with-resources block.
 */
public class InstanceMutexGuard implements AutoCloseable {

    private final InstanceMutex mutex;
    private final GlsServerInstance instance;
    private final LockType type;
    /**
     * This is true only while this guard holds the lock, so close releases only a lock it took.
     */
    private boolean acquired;

    public InstanceMutexGuard(InstanceMutex mutex, GlsServerInstance instance, LockType type) {
        this.mutex = mutex;
        this.instance = instance;
        this.type = type;
    }

    /**
     * @return true if the lock is held
     */
    public boolean tryAcquire() {
        // Once the lock is held, calling again takes no second lock.
        if (!acquired) {
            acquired = mutex.tryLock(instance, type);
        }
        return acquired;
    }

    /**
     * Releases the lock if this guard took it.
     */
    @Override
    public void close() {
        if (acquired) {
            // The flag is cleared before unlocking, so a second close never unlocks again, even if
            // unlock threw.
            acquired = false;
            mutex.unlock(instance, type);
        }
    }
}
