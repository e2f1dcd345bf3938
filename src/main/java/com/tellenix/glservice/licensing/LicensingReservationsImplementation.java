package com.tellenix.glservice.licensing;

import com.tellenix.glservice.LocksMap;
import com.tellenix.glservice.db.DbContext;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.licensing.LicensingReservations;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.types.FeatureKind;

import java.util.concurrent.locks.ReentrantLock;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Locks and checks the reservations of the server instances (bean "licensingreservations"). The reservation lock of
 * an instance is its lock in the {@link LocksMap}; it belongs to the thread that took it, so unlocking from a thread
 * that does not hold it does nothing.
 */
public class LicensingReservationsImplementation implements LicensingReservations {
    private static final FormatLogger log = FormatLogger.getLogger(LicensingReservationsImplementation.class);

    private LocksMap locks;
    private DbService dbService;

    @Autowired
    public void setLocks(LocksMap locks) {
        this.locks = locks;
    }

    @Autowired
    public void setDbService(DbService dbService) {
        this.dbService = dbService;
    }

    @Override
    public boolean tryLock(GlsServerInstance instance) {
        return tryLockById(instance.getServerInstanceId());
    }

    @Override
    public boolean tryUnlock(GlsServerInstance instance) {
        return tryUnlockById(instance.getServerInstanceId());
    }

    @Override
    public void unlock(GlsServerInstance instance) {
        unlockById(instance.getServerInstanceId());
    }

    @Override
    public boolean tryLockById(String instanceId) {
        // Does not wait: returns false when another thread holds the lock. The same thread may
        // lock again, and each hold needs its own unlock.
        return locks.getLock(instanceId).tryLock();
    }

    @Override
    public boolean tryUnlockById(String instanceId) {
        ReentrantLock lock = locks.getLock(instanceId);
        // Checked first because ReentrantLock.unlock throws IllegalMonitorStateException for a
        // thread that does not hold the lock.
        if (!lock.isHeldByCurrentThread()) {
            return false;
        }
        lock.unlock();
        return true;
    }

    @Override
    public void unlockById(String instanceId) {
        tryUnlockById(instanceId);
    }

    /**
     * Gives up every hold the current thread has on the reservation lock of the instance.
     */
    @Override
    public void releaseReservation(GlsServerInstance instance) {
        // Runs once per hold, so a lock taken three times by this thread is fully released. A
        // thread with no hold leaves at once.
        while (tryUnlock(instance)) {
            // one hold less
        }
    }

    /**
     * Cuts the reserved counts of the features that reserve more than their count, unassigned reservations first,
     * and saves those features; the instance is saved with the context.
     */
    @Override
    public void validateReservations(GlsServerInstance instance, String source, DbContext context) {
        for (GlsFeature feature : dbService.getFeatures(instance, FeatureKind.NORMAL_FEATURE)) {
            // Example: count 10, assigned 6, unassigned 7 gives excess 3, all taken from
            // unassigned (7 to 4). With unassigned 1, unassigned goes to 0 and assigned drops by 2
            // to 4.
            long excess = feature.getAssignedReserved() + feature.getUnassignedReserved() - feature.getFeatureCount();
            if (excess <= 0) {
                continue;
            }
            log.fmtPolicy("{0}: feature {1} of server instance {2} reserves {3} more than its count {4}", source,
                    feature.getFeatureId(), instance.getServerInstanceId(), excess, feature.getFeatureCount());
            long fromUnassigned = Math.min(excess, feature.getUnassignedReserved());
            feature.setUnassignedReserved(feature.getUnassignedReserved() - fromUnassigned);
            feature.setAssignedReserved(feature.getAssignedReserved() - (excess - fromUnassigned));
            dbService.saveFeature(feature);
        }
        // The instance is added whether or not any feature changed.
        context.addInstance(instance);
    }
}
