package com.tellenix.glservice.licensing.interfaces;

/**
 * The reservations of a client.
 */
public interface ClientReservationDetails {
}
