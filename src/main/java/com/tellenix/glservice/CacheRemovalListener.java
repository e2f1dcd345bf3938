package com.tellenix.glservice;

import com.github.benmanes.caffeine.cache.RemovalCause;
import com.github.benmanes.caffeine.cache.RemovalListener;
import com.tellenix.glservice.logging.FormatLogger;

/**
 * Logs the entries removed from the cache of the "cache" profile, with the cause of the removal.
 */
public class CacheRemovalListener implements RemovalListener<Object, Object> {

    private final FormatLogger logger;

    /**
     * @param logger the logger to write to; null for this class's own
     */
    public CacheRemovalListener(FormatLogger logger) {
        this.logger = logger != null ? logger : FormatLogger.getLogger(CacheRemovalListener.class);
    }

    @Override
    public void onRemoval(Object key, Object value, RemovalCause cause) {
        // Called for every removal, whether by expiry, size limit or explicit eviction, and the
        // cause tells which. Output appears only at debug level.
        logger.fmtDebug("Cache entry {0} removed ({1})", key, cause);
    }
}
