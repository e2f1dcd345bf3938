package com.tellenix.glservice.interfaces.persistence;

import com.tellenix.lm.binary.Timestamp;

/**
 * The capability exchange data of a server instance.
 */
public interface GlsServerInstanceCapabilityData {

    Timestamp getLastBackOfficeConnection();

    /**
     * GlsServerInstanceSyncData also has a setLastBackOfficeConnection.
     */
    void setLastBackOfficeConnection(Timestamp time);
}
