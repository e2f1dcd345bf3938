/*
 * JPA entity for one client's use of a feature, optionally through a feature slice. It holds a use
 * count, an expiration, a reserved count and the reservation-usage rows that point to it. Setters
 * take interface types and cast them to this package's entity classes, so other implementations
 * throw ClassCastException. The expiration is stored as long milliseconds, with a null timestamp
 * stored as 0.
 */
package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsFeatureSlice;
import com.tellenix.glservice.interfaces.persistence.GlsReservationUsage;
import com.tellenix.glservice.interfaces.persistence.GlsUsage;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.Timestamp;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * The use of a feature (slice) by a client; the expiration is stored in milliseconds.
 */
@Entity
@Table(name = "gls_usage")
public class GlsUsageEntity implements GlsUsage {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Required at flush, as is the feature link below.
     */
    @ManyToOne
    @JoinColumn(name = "client_id", nullable = false)
    private GlsClientEntity client;

    @ManyToOne
    @JoinColumn(name = "feature_id", nullable = false)
    private GlsFeatureEntity feature;

    /**
     * Nullable, so a usage can exist without a feature slice.
     */
    @ManyToOne
    @JoinColumn(name = "feature_slice_id")
    private GlsFeatureSliceEntity featureSlice;

    @Column(name = "use_count")
    private long useCount;

    @Column(name = "expiration_time")
    private long expirationTime;

    @Column(name = "reserved_count")
    private long reservedCount;

    /**
     * The inverse side, mapped by GlsReservationUsageEntity.usage, so adding to this list alone
     * does not set usage_id. The list starts empty for new entities.
     */
    @OneToMany(mappedBy = "usage")
    private List<GlsReservationUsageEntity> reservationUsage = new ArrayList<>();

    @Override
    public GlsFeature getFeature() {
        return feature;
    }

    public void setFeature(GlsFeature feature) {
        // A cast of null passes, but feature_id must be non-null when the row is flushed.
        this.feature = (GlsFeatureEntity) feature;
    }

    public void setFeatureSlice(GlsFeatureSlice featureSlice) {
        this.featureSlice = (GlsFeatureSliceEntity) featureSlice;
    }

    public void setClient(GlsClient client) {
        this.client = (GlsClientEntity) client;
    }

    @Override
    public long getUseCount() {
        return useCount;
    }

    public void setUseCount(long useCount) {
        this.useCount = useCount;
    }

    @Override
    public Timestamp getExpirationTime() {
        // A stored 0 gives a Timestamp of 0 ms, never null.
        return new Timestamp(expirationTime, PropTimeUnits.MILLISECONDS);
    }

    public void setExpirationTime(Timestamp expirationTime) {
        // Null is stored as 0; otherwise the value is converted to milliseconds.
        this.expirationTime = expirationTime == null ? 0L : expirationTime.getMilliseconds();
    }

    @Override
    public long getReservedCount() {
        return reservedCount;
    }

    @Override
    public List<? extends GlsReservationUsage> getReservationUsage() {
        // Returns the entity's own list, not a copy.
        return reservationUsage;
    }
}
