/*
 * Embeddable value type holding a host id type and value, stored as columns inside the entity that
 * contains it. Ordering compares the type first and then the value, with nulls first. equals uses
 * that ordering, so two host ids match when both parts match. hashCode hashes the same two fields.
 */
package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsHostid;
import com.tellenix.lm.SharedConstants.HostIdType;

import java.util.Comparator;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * A host id as stored in the columns of the entity that holds it (client, request mapping, reservation usage).
 */
@Embeddable
public class GlsHostidEntity implements GlsHostid {

    /**
     * The type sorts by enum declaration order and the value sorts as a string; a null in either
     * part sorts before any non-null, so (null, "b") comes before (T, "a").
     */
    private static final Comparator<GlsHostid> ORDER = Comparator
            .comparing(GlsHostid::getHostidType, Comparator.nullsFirst(Comparator.naturalOrder()))
            .thenComparing(GlsHostid::getHostidValue, Comparator.nullsFirst(Comparator.naturalOrder()));

    /**
     * Stored as the constant's name, so renaming a constant breaks rows already saved, while
     * reordering the constants does not.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "hostid_type", length = 32)
    private HostIdType hostidType;

    @Column(name = "hostid_value")
    private String hostidValue;

    /**
     * JPA needs a no-argument constructor to create the embeddable when it loads a row.
     */
    public GlsHostidEntity() {
    }

    public GlsHostidEntity(HostIdType hostidType, String hostidValue) {
        this.hostidType = hostidType;
        this.hostidValue = hostidValue;
    }

    @Override
    public HostIdType getHostidType() {
        return hostidType;
    }

    @Override
    public String getHostidValue() {
        return hostidValue;
    }

    @Override
    public int compareTo(GlsHostid other) {
        // The key extractors call methods on other, so a null other throws NullPointerException.
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object other) {
        // Any GlsHostid implementation can be equal to this one if its type and value compare
        // equal; null fails the instanceof check and returns false.
        return other instanceof GlsHostid && compareTo((GlsHostid) other) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostidType, hostidValue);
    }

    @Override
    public String toString() {
        // A type T and value "v" give "T:v"; a missing part prints as "null".
        return hostidType + ":" + hostidValue;
    }
}
