package com.tellenix.glservice.reservations;

import com.tellenix.glservice.licensing.interfaces.ClientReservationDetails;

/**
 * The reservations of a client (bean "clientResDetails").
 */
public class ClientReservationDetailsImplementation implements ClientReservationDetails {
}
