package com.tellenix.glservice.interfaces.dbservice;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

/**
 * Mutual exclusion of work on a server instance, across the servers sharing a database.
 */
public interface InstanceMutex {

    /** @return true if the lock was taken; false if another holder has it */
    boolean tryLock(GlsServerInstance instance, LockType type);

    /**
     * InstanceMutexGuard calls this only after its own tryLock succeeded.
     */
    void unlock(GlsServerInstance instance, LockType type);
}
