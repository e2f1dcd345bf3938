/*
 * Cache loader that builds the per-key attempt counter the first time a key is looked up.
 */
package com.tellenix.glservice.sync;

import com.google.common.cache.CacheLoader;

class ThrottleStateLoader
extends CacheLoader<String, SyncAttemptCounter> {
    final DataCenterSyncThrottle throttle;

    ThrottleStateLoader(DataCenterSyncThrottle dataCenterSyncThrottle) {
        this.throttle = dataCenterSyncThrottle;
    }

    /**
     * Each new key gets a counter that starts unblocked with zero attempts.
     */
    public SyncAttemptCounter load(String key) throws Exception {
        return new SyncAttemptCounter(false);
    }
}
