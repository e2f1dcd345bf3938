package com.tellenix.glservice.dbservice;

import com.tellenix.glservice.interfaces.dbservice.ReservationService;

/**
 * Access to the reservations (bean `reserveservice`).
 */
public class ReservationServiceImpl implements ReservationService {
}
