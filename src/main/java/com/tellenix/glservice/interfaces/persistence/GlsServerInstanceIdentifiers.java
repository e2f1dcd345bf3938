package com.tellenix.glservice.interfaces.persistence;

/**
 * The identifying fields of a server instance.
 */
public interface GlsServerInstanceIdentifiers {

    /**
     * ClientExpiryTimerTask lists instances through this and then loads each one by id.
     */
    String getServerInstanceId();

    String getTenantId();
}
