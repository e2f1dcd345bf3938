package com.tellenix.glservice.interfaces.persistence;

import java.util.List;

/**
 * A reservation of features for a host.
 */
public interface GlsReservation {

    /**
     * The wildcard type means callers cannot add entries to this list.
     */
    List<? extends GlsReservationEntry> getReservationEntries();
}
