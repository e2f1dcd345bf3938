/*
 * A named group of reservations whose JSON shape depends on the active Jackson view: id and name
 * belong to the Normal view, the reservation list to Nested, and the derived count to Size.
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonView;

import java.util.ArrayList;
import java.util.List;

public class ReservationGroup {
    @JsonView(ReservationView.Normal.class)
    private Long id;

    @JsonView(ReservationView.Normal.class)
    private String name;

    @JsonView(ReservationView.Nested.class)
    private List<Reservation> reservations = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Reservation> getReservations() {
        return reservations;
    }

    public void setReservations(List<Reservation> reservations) {
        this.reservations = reservations;
    }

    /**
     * Computed from the list on each call, so it always matches what setReservations last stored.
     */
    @JsonView(ReservationView.Size.class)
    public int getReservationCount() {
        return reservations.size();
    }
}
