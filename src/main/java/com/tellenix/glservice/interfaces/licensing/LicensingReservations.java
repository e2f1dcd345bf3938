package com.tellenix.glservice.interfaces.licensing;

import com.tellenix.glservice.db.DbContext;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;

/**
 * Locks and checks the reservations of a server instance.
 */
public interface LicensingReservations {

    /**
     * The try variants return whether the step succeeded; the ById variants take the instance id
     * instead of the loaded instance.
     */
    boolean tryLock(GlsServerInstance instance);

    boolean tryUnlock(GlsServerInstance instance);

    void unlock(GlsServerInstance instance);

    boolean tryLockById(String instanceId);

    boolean tryUnlockById(String instanceId);

    void unlockById(String instanceId);

    /**
     * Unlike the lock methods, this acts on the reservation itself.
     */
    void releaseReservation(GlsServerInstance instance);

    /**
     * Checks the reservations of a server instance against its features.
     *
     * @param instance the server instance
     * @param source what triggered the check, for the log
     * @param context the context the changes are saved in
     */
    void validateReservations(GlsServerInstance instance, String source, DbContext context) throws FlxException;
}
