/*
 * A reserved feature named by name and version, with its state, reserved count and assigned count;
 * the assigned count and secondary flag can be set.
 */
package com.tellenix.glservice.interfaces.persistence;

import com.tellenix.glservice.types.ReservationEntryState;

/**
 * One feature of a reservation.
 */
public interface GlsReservationEntry {

    ReservationEntryState getState();

    String getFeatureName();

    String getFeatureVersion();

    long getFeatureCount();

    long getAssignedCount();

    void setAssignedCount(long count);

    void setSecondary(boolean secondary);
}
