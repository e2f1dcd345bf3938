package com.tellenix.glservice.bs;

/**
 * Access to the stored configuration values (bean `configdao`).
 */
public class GlsConfigDao {
}
