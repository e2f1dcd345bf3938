package com.tellenix.glservice.interfaces.persistence;

/**
 * Builds reservation usages.
 */
public interface GlsReservationUsageBuilderBean {
}
