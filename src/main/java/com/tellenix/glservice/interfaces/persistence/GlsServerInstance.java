package com.tellenix.glservice.interfaces.persistence;

import com.tellenix.lm.SharedConstants.FailOverRole;
import com.tellenix.lm.binary.Timestamp;

import java.util.Map;

/**
 * A (virtual) licence server instance as stored in the database.
 */
public interface GlsServerInstance {

    /**
     * ClientExpiryTimerTask loads instances by this id.
     */
    String getServerInstanceId();

    String getEnterpriseId();

    /** @return the id of the publisher (tenant) the instance belongs to */
    String getTenantId();

    String getSiteName();

    /**
     * These are separate flags; only ready has a setter here.
     */
    boolean getPendingDeletion();

    boolean isSuspended();

    /** @return true once the instance has synchronised and may serve */
    boolean isReady();

    void setReady(boolean ready);

    /** @return the publisher identity of the instance, or null if not known */
    GlsIdentityData getIdentity();

    FailOverRole getFailOverRole();

    /** @return the live map of the variables of the instance's URL */
    Map<String, String> getServerInstanceUrlVariableMap();

    byte[] getHostUUID();

    void setHostUUID(byte[] hostUUID);

    /** @return the time of the last reservation change in milliseconds, 0 if none */
    long getLastReservationTime();

    /**
     * The sync times below have no setters here; GlsServerInstanceSyncData has the matching
     * setters.
     */
    GlsServerInstanceCapabilityData getCapabilityData();

    Timestamp getLastSyncTime();

    Timestamp getLastOfflineSyncTime();

    Timestamp getLastSyncClientModTime();

    Timestamp getLastServerToServerSyncTime();

    GlsServerInstanceSyncData getSyncData();

    /**
     * Read back as a Timestamp, though the setter takes plain seconds.
     */
    Timestamp getMaintenanceEndTime();

    /** @param maintenanceEndTime the end of the maintenance in seconds, 0 for none */
    void setMaintenanceEndTime(long maintenanceEndTime);

    /** Makes a client a client of this instance. */
    void join(GlsClient client);
}
