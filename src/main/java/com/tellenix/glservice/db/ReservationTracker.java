package com.tellenix.glservice.db;

import com.tellenix.glservice.interfaces.persistence.GlsReservationEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the reservation entries a sync assigns to features.
 */
public class ReservationTracker {

    /**
     * Entries are kept in the order they are added; adding one twice keeps both.
     */
    private final List<GlsReservationEntry> entries = new ArrayList<>();

    public void addEntry(GlsReservationEntry entry) {
        entries.add(entry);
    }
}
