package com.tellenix.glservice.interfaces;

/**
 * Processes the reservations of a server instance.
 */
public interface ReservationProcessingService {
}
