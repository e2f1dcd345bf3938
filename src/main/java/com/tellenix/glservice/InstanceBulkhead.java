package com.tellenix.glservice;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;

/**
 * Limits the calls running at the same time for one server instance, so that a busy instance cannot take all the
 * threads of the server (bean "instanceBulkhead", used by {@link InstanceBulkheadInterceptor}).
 */
public class InstanceBulkhead {

    /** the calls one server instance may run at the same time */
    static final int MAX_CONCURRENT_CALLS = 10;

    /**
     * There is one semaphore per instance id. Entries are never removed.
     */
    private final ConcurrentMap<String, Semaphore> permits = new ConcurrentHashMap<>();

    /**
     * @return true if the call may run; it must then be ended with {@link #leave(String)}
     */
    public boolean tryEnter(String instanceId) {
        // computeIfAbsent hands every caller of an id the same semaphore. tryAcquire never waits,
        // so an 11th concurrent call is refused at once.
        return permits.computeIfAbsent(instanceId, id -> new Semaphore(MAX_CONCURRENT_CALLS)).tryAcquire();
    }

    /**
     * Ends a call that {@link #tryEnter(String)} let run.
     */
    public void leave(String instanceId) {
        // Call this only after tryEnter returned true. Any other call raises the permits above the
        // limit.
        Semaphore semaphore = permits.get(instanceId);
        if (semaphore != null) {
            semaphore.release();
        }
    }
}
