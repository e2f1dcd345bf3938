/*
 * Checks that InstanceMutexGuard takes a lock at most once and releases it on close only if it
 * actually holds it. A fake InstanceMutex logs every lock and unlock call in order.
 */
package com.tellenix.glservice.interfaces.dbservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class InstanceMutexGuardTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * free decides whether every tryLock succeeds. The instance is ignored, which is why the tests
     * can pass null.
     */
    private InstanceMutex mutex(boolean free) {
        return new InstanceMutex() {
            @Override
            public boolean tryLock(GlsServerInstance instance, LockType type) {
                calls.add("lock " + type);
                return free;
            }

            @Override
            public void unlock(GlsServerInstance instance, LockType type) {
                calls.add("unlock " + type);
            }
        };
    }

    @Test
    void releasesOnlyALockItTook() {
        try (InstanceMutexGuard guard = new InstanceMutexGuard(mutex(true), null, LockType.SYNC)) {
            assertTrue(guard.tryAcquire());
            // A second acquire while the lock is held succeeds without another tryLock, as the
            // single "lock SYNC" in the log shows.
            assertTrue(guard.tryAcquire());
        }
        try (InstanceMutexGuard guard = new InstanceMutexGuard(mutex(false), null, LockType.SYNC)) {
            assertFalse(guard.tryAcquire());
        }
        // The held lock is released once; the lock that was refused is never released.
        assertEquals(List.of("lock SYNC", "unlock SYNC", "lock SYNC"), calls);
    }
}
