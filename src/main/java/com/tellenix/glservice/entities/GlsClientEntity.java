/*
 * A JPA entity with one row per client of a server instance. The instance column is not nullable,
 * and the only way to set it is the package-private setInstance, so a client needs its instance
 * before it is first saved. Two host ids of the same embeddable type share the table through
 * column overrides. Times are stored as long milliseconds: an expiry of 0 reads back as null, and
 * touch restamps the update time before every insert and update.
 */
package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsHostid;
import com.tellenix.glservice.interfaces.persistence.GlsRequestMapping;
import com.tellenix.glservice.interfaces.persistence.GlsUsage;
import com.tellenix.glservice.types.HostClass;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.PropServedStatus;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

/**
 * A client (device) of a server instance. The update time (milliseconds) is set on every write, so the sync
 * queries find what changed; the expiry is stored in milliseconds, 0 for none.
 */
@Entity
@Table(name = "gls_client")
public class GlsClientEntity implements GlsClient {

    /**
     * The database assigns the id on insert, so it stays null until the entity is persisted. Until
     * then toString begins with "null".
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "instance_id", nullable = false)
    private GlsServerInstanceEntity instance;

    @Embedded
    @AttributeOverrides({
            // Both host ids use the same embeddable type, so each one needs its own column names.
            // Without these overrides the two embeddings would map to the same columns.
            @AttributeOverride(name = "hostidType", column = @Column(name = "hostid_type")),
            @AttributeOverride(name = "hostidValue", column = @Column(name = "hostid_value"))})
    private GlsHostidEntity hostid;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "hostidType", column = @Column(name = "request_hostid_type")),
            @AttributeOverride(name = "hostidValue", column = @Column(name = "request_hostid_value"))})
    private GlsHostidEntity requestHostid;

    @Enumerated(EnumType.STRING)
    @Column(name = "machine_type", length = 16)
    private MachineType machineType;

    @Column(name = "host_name")
    private String hostName;

    @Enumerated(EnumType.STRING)
    @Column(name = "host_type", length = 16)
    private HostClass hostType;

    /**
     * The UUID is stored as raw bytes, and ClientSync carries it as HOST_UUID.
     */
    @Lob
    @Column(name = "uuid")
    private byte[] uuid;

    @Column(name = "correlation_id")
    private String correlationId;

    /**
     * Milliseconds since the epoch, with 0 meaning the client has no expiry.
     */
    @Column(name = "expires")
    private long expires;

    /**
     * Set only by touch, in milliseconds. The setters of this class never change it.
     */
    @Column(name = "update_time")
    private long updateTime;

    /**
     * A Boolean rather than a boolean, so the column can also hold null besides true and false.
     */
    @Column(name = "concurrent_returned")
    private Boolean concurrentReturned;

    @Column(name = "undone")
    private boolean undone;

    @Enumerated(EnumType.STRING)
    @Column(name = "served_status", length = 32)
    private PropServedStatus servedStatus;

    @Column(name = "reservation_update_time")
    private long reservationUpdateTime;

    /**
     * Saving or merging the client also persists a new request mapping or merges a detached one.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    @JoinColumn(name = "request_mapping_id")
    private GlsRequestMappingEntity requestMapping;

    /**
     * The usage side owns this relation through its client field. Adding to this list alone
     * therefore writes nothing; the list starts empty so that getUsages on a new entity is never
     * null.
     */
    @OneToMany(mappedBy = "client")
    private List<GlsUsageEntity> usages = new ArrayList<>();

    /**
     * No-argument constructor for JPA only.
     */
    protected GlsClientEntity() {
    }

    /**
     * A new client of the given host ids; {@link GlsServerInstanceEntity#join} makes it a client of an instance.
     */
    public GlsClientEntity(GlsHostid hostid, GlsHostid requestHostid) {
        // Copies each host id into its own GlsHostidEntity. The entity then holds neither the
        // caller's objects nor one object shared by both fields, which matters when the same host
        // id is passed twice, as toClient does.
        this.hostid = copy(hostid);
        this.requestHostid = copy(requestHostid);
    }

    private static GlsHostidEntity copy(GlsHostid hostid) {
        return hostid == null ? null : new GlsHostidEntity(hostid.getHostidType(), hostid.getHostidValue());
    }

    /**
     * Runs before every insert and every update, overwriting whatever update time was there. This
     * is what lets the sync queries see the client as changed.
     */
    @PrePersist
    @PreUpdate
    void touch() {
        updateTime = System.currentTimeMillis();
    }

    /**
     * Package-private, so only code in this package can attach the client to an instance.
     */
    void setInstance(GlsServerInstanceEntity instance) {
        this.instance = instance;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Date getExpires() {
        // For example, a stored 0 gives null, and a stored 1000 gives a Date one second after the
        // epoch.
        return expires == 0L ? null : new Date(expires);
    }

    @Override
    public void setExpires(Date expires) {
        // A null expiry is stored as 0. A Date exactly at the epoch also becomes 0, so it reads
        // back as null.
        this.expires = expires == null ? 0L : expires.getTime();
    }

    @Override
    public Timestamp getUpdateTime() {
        // The units are given explicitly, and ClientSync.setLastUpdateTime writes them to the
        // message next to the time.
        return new Timestamp(updateTime, PropTimeUnits.MILLISECONDS);
    }

    @Override
    public GlsHostid getHostid() {
        return hostid;
    }

    @Override
    public GlsHostid getRequestHostid() {
        return requestHostid;
    }

    @Override
    public MachineType getMachineType() {
        return machineType;
    }

    public void setMachineType(MachineType machineType) {
        this.machineType = machineType;
    }

    @Override
    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    @Override
    public HostClass getHostType() {
        return hostType;
    }

    public void setHostType(HostClass hostType) {
        this.hostType = hostType;
    }

    @Override
    public byte[] getUuid() {
        return uuid;
    }

    public void setUuid(byte[] uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    @Override
    public Boolean getConcurrentReturned() {
        return concurrentReturned;
    }

    @Override
    public void setConcurrentReturned(Boolean returned) {
        concurrentReturned = returned;
    }

    @Override
    public boolean getUndone() {
        return undone;
    }

    @Override
    public List<? extends GlsUsage> getUsages() {
        // Returns the live list, not a copy.
        return usages;
    }

    @Override
    public PropServedStatus getServedStatus() {
        return servedStatus;
    }

    @Override
    public void setServedStatus(PropServedStatus status) {
        servedStatus = status;
    }

    @Override
    public void setRequestMapping(GlsRequestMapping mapping) {
        // Only a GlsRequestMappingEntity is accepted. Any other implementation fails this cast
        // with a ClassCastException.
        requestMapping = (GlsRequestMappingEntity) mapping;
    }

    @Override
    public void setReservationUpdateTime(long time) {
        reservationUpdateTime = time;
    }

    @Override
    public String toString() {
        return id + " " + hostid;
    }
}
