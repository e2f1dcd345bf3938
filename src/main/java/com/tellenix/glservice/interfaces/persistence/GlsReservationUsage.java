package com.tellenix.glservice.interfaces.persistence;

/**
 * The part of a usage taken from a reservation.
 */
public interface GlsReservationUsage {

    GlsHostid getHostid();

    String getReservationVersion();

    /**
     * The share of the usage's count that this reservation supplied.
     */
    long getReservedCount();
}
