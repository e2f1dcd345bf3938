package com.tellenix.glservice.interfaces.persistence;

import com.tellenix.lm.binary.Timestamp;

import java.util.List;

/**
 * The use of a feature by a client.
 */
public interface GlsUsage {

    GlsFeature getFeature();

    long getUseCount();

    Timestamp getExpirationTime();

    /**
     * The reserved count sits beside the per-reservation breakdown in getReservationUsage.
     */
    long getReservedCount();

    List<? extends GlsReservationUsage> getReservationUsage();
}
