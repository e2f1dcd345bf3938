package com.tellenix.glservice.interfaces.dbservice;

/**
 * Access to the reservations.
 */
public interface ReservationService {
}
