package com.tellenix.glservice.interfaces.sync;

import com.tellenix.lm.binary.ErrorRecord;

/**
 * Holds back the sync of instances the back office refused.
 */
public interface SyncThrottle {

    /** @return true if the instance may sync now */
    boolean isAllowed(String instanceId);

    /** Lets the instance sync again. */
    void unblock(String instanceId);

    /** Records an error the back office answered a sync with. */
    void onSyncError(String instanceId, ErrorRecord error);

    /** @return true if the instance may sync now; the same as {@link #isAllowed(String)} */
    default boolean isSyncAllowed(String instanceId) {
        // Delegates to isAllowed; implementations override isAllowed only, so the two checks
        // cannot disagree.
        return isAllowed(instanceId);
    }
}
