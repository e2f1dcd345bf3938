/*
 * Forwards every locking, unlocking and release call to the autowired LicensingReservations
 * without adding logic, and keeps a class-wide lock timeout that class initialization sets to 60.
 */
package com.tellenix.glservice.outgoing;

import com.tellenix.glservice.interfaces.licensing.LicensingReservationLocking;
import com.tellenix.glservice.interfaces.licensing.LicensingReservations;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

import org.springframework.beans.factory.annotation.Autowired;

public class LicensingReservationLockingBean implements LicensingReservationLocking {

    @Autowired
    private LicensingReservations licReservations;

    public boolean tryLock(GlsServerInstance instance) {
        return licReservations.tryLock(instance);
    }

    public boolean tryUnlock(GlsServerInstance instance) {
        return licReservations.tryUnlock(instance);
    }

    @Override
    public void unlock(GlsServerInstance instance) {
        licReservations.unlock(instance);
    }

    public boolean tryLockById(String instanceID) {
        return licReservations.tryLockById(instanceID);
    }

    public boolean tryUnlockById(String instanceID) {
        return licReservations.tryUnlockById(instanceID);
    }

    public void unlockById(String instanceID) {
        licReservations.unlockById(instanceID);
    }

    public void releaseReservation(GlsServerInstance instance) {
        licReservations.releaseReservation(instance);
    }

    static {
        // Sets the timeout while it is still unset
        if (lockTimeoutDefault()!=0)
            setLockTimeout(60);
    }

    /**
     * Still 0 when the static block runs, since that block precedes this declaration and no
     * initializer exists; the block then sets 60, which nothing here overwrites.
     */
    private static int lockTimeout;

    /**
     * Applies class-wide, not per bean instance.
     */
    public static void setLockTimeout(int lockTimeout) {
        LicensingReservationLockingBean.lockTimeout = lockTimeout;
    }

    public static int getLockTimeout() {
        return lockTimeout;
    }

    /**
     * Returns 27 only while the timeout is 0, else 0, so the static block reads a non-zero result
     * as unset.
     */
    public static int lockTimeoutDefault() {
        return LicensingReservationLockingBean.getLockTimeout()==0 ? 27 : 0;
    }

}
