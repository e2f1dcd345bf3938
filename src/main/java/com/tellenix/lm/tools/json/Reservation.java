/*
 * Describes one reservation: its id, an IP address, a host id, a last-modified time kept as text
 * and the list of entries it reserves. Each field is annotated for JSON directly, the setters
 * store values without checks, and toString lists the fields by name through
 * NonNullElementStringBuilder.
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.tellenix.lm.tools.utils.NonNullElementStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * NON_EMPTY leaves out nulls and also empty strings and empty lists, so a reservation with no
 * entries is written without reservationEntries; the Normal view puts it in the Size and Nested
 * views too.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonView(ReservationView.Normal.class)
public class Reservation {

    @JsonProperty
    private Long id;

    @JsonProperty
    private String IpAddress;

    @JsonProperty
    private JsonHostId hostId;

    @JsonProperty
    private String lastModified;

    /**
     * Starts empty so entries can be added without a null check.
     */
    @JsonProperty
    private List<ReservationEntry> reservationEntries = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIpAddress() {
        return IpAddress;
    }

    public void setIpAddress(String ipAddress) {
        IpAddress = ipAddress;
    }

    public JsonHostId getHostId() {
        return hostId;
    }

    public void setHostId(JsonHostId hostId) {
        this.hostId = hostId;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public List<ReservationEntry> getReservationEntries() {
        return reservationEntries;
    }

    public void setReservationEntries(List<ReservationEntry> reservationEntries) {
        this.reservationEntries = reservationEntries;
    }

    @Override
    public String toString() {
        return new NonNullElementStringBuilder("Reservation")
                .add("id", id)
                .add("IpAddress",IpAddress)
                .add("hostId", hostId)
                .add("lastModified", lastModified)
                .add("reservationEntries", reservationEntries)
                .toString();
    }
}
