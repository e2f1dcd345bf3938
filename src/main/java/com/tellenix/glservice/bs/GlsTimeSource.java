package com.tellenix.glservice.bs;

/**
 * The time source of the configuration service (bean `timesource`).
 */
public class GlsTimeSource {
}
