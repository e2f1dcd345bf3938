package com.tellenix.glservice.bs;

/**
 * Access to the configuration sets (bean `configsetdao`).
 */
public class GlsConfigSetDao {
}
