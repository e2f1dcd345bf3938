/*
 * Write side of a server instance's sync times: one setter per timestamp, for back office,
 * server-to-server and offline sync, client modification time and sessions.
 */
package com.tellenix.glservice.interfaces.persistence;

import com.tellenix.lm.binary.Timestamp;

/**
 * The sync times of a server instance.
 */
public interface GlsServerInstanceSyncData {

    void setLastSyncTime(Timestamp time);

    void setLastOfflineSyncTime(Timestamp time);

    void setLastSyncClientModTime(Timestamp time);

    void setLastBackOfficeConnection(Timestamp time);

    void setLastBackOfficeSyncSessionTime(Timestamp time);

    void setLastServerToServerSyncTime(Timestamp time);

    void setLastServerSyncSessionTime(Timestamp time);
}
