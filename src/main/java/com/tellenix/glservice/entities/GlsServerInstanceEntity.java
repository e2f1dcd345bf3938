/*
 * JPA entity for a server instance. It holds identifiers, state flags, the failover role, the host
 * UUID, the reservation model text, timestamps, URL variables and a link to its identity. It also
 * implements the sync-data, capability-data and identifier interfaces, so getSyncData and
 * getCapabilityData return this same object with the same state. Sync and connection times are
 * stored as long milliseconds. The two millis helpers convert them to and from Timestamp, and a
 * null timestamp is stored as 0. equals and hashCode depend only on the database id.
 */
package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsIdentityData;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceCapabilityData;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceIdentifiers;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceSyncData;
import com.tellenix.lm.SharedConstants.FailOverRole;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.Timestamp;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;

/**
 * A (virtual) licence server instance. Times are stored in milliseconds (0 = never), the maintenance end in
 * seconds; the instance is its own sync and capability data.
 */
@Entity
@Table(name = "gls_server_instance")
public class GlsServerInstanceEntity implements GlsServerInstance, GlsServerInstanceSyncData,
        GlsServerInstanceCapabilityData, GlsServerInstanceIdentifiers {

    /**
     * Null until insert; equals and hashCode below are keyed on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Unique and required; toString returns it.
     */
    @Column(name = "server_instance_id", nullable = false, unique = true)
    private String serverInstanceId;

    @Column(name = "enterprise_id")
    private String enterpriseId;

    @Column(name = "tenant_id")
    private String tenantId;

    @Column(name = "site_name")
    private String siteName;

    /**
     * The primitive flags start as false on a new instance.
     */
    @Column(name = "pending_deletion")
    private boolean pendingDeletion;

    @Column(name = "suspended")
    private boolean suspended;

    @Column(name = "ready")
    private boolean ready;

    /**
     * Stored as the constant's name in a column of at most 16 characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "fail_over_role", length = 16)
    private FailOverRole failOverRole;

    @Lob
    @Column(name = "host_uuid")
    private byte[] hostUUID;

    @Lob
    @Column(name = "reservation_model")
    private String reservationModel;

    /**
     * Returned as a raw long, unlike the other times, which are wrapped in Timestamp.
     */
    @Column(name = "last_reservation_time")
    private long lastReservationTime;

    @Column(name = "last_sync_time")
    private long lastSyncTime;

    @Column(name = "last_offline_sync_time")
    private long lastOfflineSyncTime;

    @Column(name = "last_sync_client_mod_time")
    private long lastSyncClientModTime;

    @Column(name = "last_s2s_sync_time")
    private long lastServerToServerSyncTime;

    /**
     * This field and lastBackOfficeSyncSessionTime have setters only; nothing here reads them
     * back.
     */
    @Column(name = "last_s2s_session_time")
    private long lastServerSyncSessionTime;

    @Column(name = "last_bo_connection")
    private long lastBackOfficeConnection;

    @Column(name = "last_bo_session_time")
    private long lastBackOfficeSyncSessionTime;

    /**
     * Stored exactly as passed, without the millis conversion. It is read back through the
     * one-argument Timestamp constructor, which decides its unit.
     */
    @Column(name = "maintenance_end_time")
    private long maintenanceEndTime;

    /**
     * Fetched eagerly, so the identity is loaded together with the instance; the join column is
     * nullable.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "identity_id")
    private GlsIdentityDataEntity identity;

    /**
     * Eager element collection in its own table, keyed by instance_id with var_name → var_value.
     * It starts as an empty map, so a new instance never returns null here.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "gls_instance_url_variable", joinColumns = @JoinColumn(name = "instance_id"))
    @MapKeyColumn(name = "var_name")
    @Column(name = "var_value")
    private Map<String, String> urlVariables = new HashMap<>();

    /**
     * Wraps the stored value as milliseconds; 0 gives a Timestamp of 0, not null.
     */
    private static Timestamp millis(long time) {
        return new Timestamp(time, PropTimeUnits.MILLISECONDS);
    }

    /**
     * Null becomes 0, so setLastSyncTime(null) followed by getLastSyncTime() yields a Timestamp of
     * 0 ms.
     */
    private static long millis(Timestamp time) {
        return time == null ? 0L : time.getMilliseconds();
    }

    @Override
    public String getServerInstanceId() {
        return serverInstanceId;
    }

    @Override
    public String getEnterpriseId() {
        return enterpriseId;
    }

    @Override
    public String getTenantId() {
        return tenantId;
    }

    @Override
    public String getSiteName() {
        return siteName;
    }

    @Override
    public boolean getPendingDeletion() {
        return pendingDeletion;
    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public GlsIdentityData getIdentity() {
        return identity;
    }

    @Override
    public FailOverRole getFailOverRole() {
        return failOverRole;
    }

    @Override
    public Map<String, String> getServerInstanceUrlVariableMap() {
        // Returns the entity's own map, so changes made through it become changes to this managed
        // entity's collection.
        return urlVariables;
    }

    @Override
    public byte[] getHostUUID() {
        return hostUUID;
    }

    @Override
    public void setHostUUID(byte[] hostUUID) {
        // Stores the array reference as given, without copying it.
        this.hostUUID = hostUUID;
    }

    @Override
    public long getLastReservationTime() {
        return lastReservationTime;
    }

    @Override
    public GlsServerInstanceCapabilityData getCapabilityData() {
        // The capability view is this object, so its reads see the same fields.
        return this;
    }

    @Override
    public GlsServerInstanceSyncData getSyncData() {
        return this;
    }

    @Override
    public Timestamp getLastSyncTime() {
        return millis(lastSyncTime);
    }

    @Override
    public void setLastSyncTime(Timestamp time) {
        lastSyncTime = millis(time);
    }

    @Override
    public Timestamp getLastOfflineSyncTime() {
        return millis(lastOfflineSyncTime);
    }

    @Override
    public void setLastOfflineSyncTime(Timestamp time) {
        lastOfflineSyncTime = millis(time);
    }

    @Override
    public Timestamp getLastSyncClientModTime() {
        return millis(lastSyncClientModTime);
    }

    @Override
    public void setLastSyncClientModTime(Timestamp time) {
        lastSyncClientModTime = millis(time);
    }

    @Override
    public Timestamp getLastServerToServerSyncTime() {
        return millis(lastServerToServerSyncTime);
    }

    @Override
    public void setLastServerToServerSyncTime(Timestamp time) {
        lastServerToServerSyncTime = millis(time);
    }

    @Override
    public void setLastServerSyncSessionTime(Timestamp time) {
        lastServerSyncSessionTime = millis(time);
    }

    @Override
    public Timestamp getLastBackOfficeConnection() {
        return millis(lastBackOfficeConnection);
    }

    @Override
    public void setLastBackOfficeConnection(Timestamp time) {
        lastBackOfficeConnection = millis(time);
    }

    @Override
    public void setLastBackOfficeSyncSessionTime(Timestamp time) {
        lastBackOfficeSyncSessionTime = millis(time);
    }

    @Override
    public Timestamp getMaintenanceEndTime() {
        // Unlike the other times, this uses the one-argument Timestamp constructor.
        return new Timestamp(maintenanceEndTime);
    }

    @Override
    public void setMaintenanceEndTime(long maintenanceEndTime) {
        this.maintenanceEndTime = maintenanceEndTime;
    }

    /**
     * Links the two by setting this instance on the client; the client must be a GlsClientEntity.
     */
    @Override
    public void join(GlsClient client) {
        ((GlsClientEntity) client).setInstance(this);
    }

    @Override
    public boolean equals(Object other) {
        // Only two saved instances with the same id are equal; an unsaved instance (null id) is
        // equal to no object.
        return other instanceof GlsServerInstanceEntity && id != null
                && id.equals(((GlsServerInstanceEntity) other).id);
    }

    @Override
    public int hashCode() {
        // An unsaved instance hashes to 0, and its hash changes once the id is assigned.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Returns serverInstanceId, which is null on an instance that has never had it set.
        return serverInstanceId;
    }

    /** @return the JSON text of the instance's reservation model, or null if none is installed (RulesCache) */
    public String getReservationModel() {
        return reservationModel;
    }
}
