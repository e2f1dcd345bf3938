package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.signer.Signer;

/**
 * A SYNC_ACKNOWLEDGMENT: the receiver of a sync message confirms the clients up to the sync time,
 * with a status list and, for a server that has none, its host UUID.
 */
public class SyncAcknowledgmentRecord extends SyncRecord
{
    public SyncAcknowledgmentRecord(Signer signer, Timestamp lastSyncTime)
    {
        super(PropMessageType.SYNC_ACKNOWLEDGMENT, signer);
        // Sets SYNC_TIME and SYNC_UNITS from the given time. A null time leaves the message
        // without a sync time.
        setLastSyncTime(lastSyncTime);
    }

    /** A record over a received acknowledgment. */
    public SyncAcknowledgmentRecord(PropertyMap props)
    {
        super(props, null);
    }
}
