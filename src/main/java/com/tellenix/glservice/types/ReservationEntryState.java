package com.tellenix.glservice.types;

/**
 * The state of an entry of a reservation.
 */
public enum ReservationEntryState {
    /**
     * Unlike the other SOAP enums here, this one has no parse or toString helpers.
     */
    UNASSIGNED,
    DISABLED,
    ENABLED
}
