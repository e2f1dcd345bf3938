package com.tellenix.glservice.interfaces.licensing;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

/**
 * Releases the reservation lock of a server instance.
 */
public interface LicensingReservationLocking {

    /**
     * Releases the instance's reservation lock without reporting whether one was held.
     */
    void unlock(GlsServerInstance instance);
}
