package com.tellenix.glservice;

import com.tellenix.glservice.interfaces.ReservationProcessingService;

/**
 * Processes the reservations of a server instance (bean "reservationProcessingService").
 */
public class ReservationProcessingServiceBean implements ReservationProcessingService {
}
