package com.tellenix.glservice.bs;

/**
 * Access to the configuration item descriptions (bean `configmetadao`).
 */
public class GlsConfigMetaDao {
}
