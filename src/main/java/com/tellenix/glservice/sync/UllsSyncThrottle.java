/*
 * Sync throttle for the lls profile that never limits syncing: every instance is reported as
 * allowed and none as blocked.
 */
package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.sync.SyncThrottle;
import com.tellenix.lm.binary.ErrorRecord;

import org.springframework.context.annotation.Profile;

@Profile(value={"lls"})
public class UllsSyncThrottle
implements SyncThrottle {
    public boolean isBlocked(String instanceID) {
        return false;
    }

    @Override
    public boolean isAllowed(String instanceID) {
        return true;
    }

    @Override
    public void unblock(String instanceID) {
    }

    // The start, complete, reset and error callbacks keep no state, so repeated or out-of-order
    // calls change nothing.
    public void onSyncStart(String instanceID) {
    }

    public void onSyncComplete(String instanceID) {
    }

    public void reset(String instanceID) {
    }

    @Override
    public void onSyncError(String instanceID, ErrorRecord errorRecord) {
    }
}
