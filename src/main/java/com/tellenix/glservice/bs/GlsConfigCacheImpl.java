package com.tellenix.glservice.bs;

import com.tellenix.glservice.interfaces.persistence.GlsConfigCache;

/**
 * Cache of the persisted configuration (bean `configcache`).
 */
public class GlsConfigCacheImpl implements GlsConfigCache {
}
