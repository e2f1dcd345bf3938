/*
 * JPA entity for the part of a usage taken from the reservation of one host. It holds the owning
 * usage, the host id, the reservation version and the reserved count. The fields can only be read
 * here.
 */
package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsHostid;
import com.tellenix.glservice.interfaces.persistence.GlsReservationUsage;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The part of a usage taken from the reservation of a host.
 */
@Entity
@Table(name = "gls_reservation_usage")
public class GlsReservationUsageEntity implements GlsReservationUsage {

    /**
     * Null until the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * This side owns the relation: this field sets usage_id, and GlsUsageEntity's list is only its
     * mapped view.
     */
    @ManyToOne
    @JoinColumn(name = "usage_id", nullable = false)
    private GlsUsageEntity usage;

    /**
     * There are no attribute overrides, so the host id uses the embeddable's own hostid_type and
     * hostid_value columns.
     */
    @Embedded
    private GlsHostidEntity hostid;

    @Column(name = "reservation_version")
    private String reservationVersion;

    /**
     * A primitive long, so it reads as 0 when it was never set.
     */
    @Column(name = "reserved_count")
    private long reservedCount;

    @Override
    public GlsHostid getHostid() {
        return hostid;
    }

    @Override
    public String getReservationVersion() {
        return reservationVersion;
    }

    @Override
    public long getReservedCount() {
        return reservedCount;
    }
}
