/*
 * JPA entity for one feature's share within one partition of a server instance. Each row must
 * point to a server instance and a feature, and also holds a partition name, a used count and a
 * requested string. Code outside the class can read the feature and the used count and can change
 * the used count; the other columns have no accessors here.
 */
package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsFeatureSlice;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The part of a feature held by one partition of a server instance, with its use.
 */
@Entity
@Table(name = "gls_feature_slice")
public class GlsFeatureSliceEntity implements GlsFeatureSlice {

    /**
     * Filled in by the database's identity column, so it stays null until the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The join column is not nullable, so a slice must be linked to an instance before it is
     * flushed.
     */
    @ManyToOne
    @JoinColumn(name = "instance_id", nullable = false)
    private GlsServerInstanceEntity instance;

    /**
     * Also required at flush, like the instance link above.
     */
    @ManyToOne
    @JoinColumn(name = "feature_id", nullable = false)
    private GlsFeatureEntity feature;

    @Column(name = "partition_name")
    private String partitionName;

    /**
     * A primitive long, so a new slice starts with a used count of 0.
     */
    @Column(name = "used")
    private long used;

    @Column(name = "requested_string")
    private String requestedString;

    @Override
    public GlsFeature getFeature() {
        return feature;
    }

    public long getUsed() {
        return used;
    }

    /**
     * On a managed entity, JPA writes the new count at the next flush or commit.
     */
    public void setUsed(long used) {
        this.used = used;
    }
}
