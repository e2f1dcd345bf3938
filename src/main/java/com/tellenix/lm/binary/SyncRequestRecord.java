package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;

/**
 * A SYNC_REQUEST: a licence server asks its back office (or a peer) for the client records changed
 * since the sync time, at most MAX_RECORDS of them, optionally with the one-time activation and
 * metered usage summaries.
 */
public class SyncRequestRecord extends SyncRecord
{
    public SyncRequestRecord(Signer signer, String vendor, int maxRecords, Timestamp syncTime)
    {
        super(PropMessageType.SYNC_REQUEST, signer);
        getPropertyMap().setStringValue(PropName.VENDOR, vendor);
        // Stored as given, with no range check.
        getPropertyMap().setIntValue(PropName.MAX_RECORDS, maxRecords);
        // Set last so that its units become the request's units. A null time sends no sync time.
        setLastSyncTime(syncTime);
    }

    /** A record over a received request. */
    public SyncRequestRecord(PropertyMap props)
    {
        super(props, null);
    }

    public int getMaxRecords()
    {
        return getPropertyMap().getIntValue(PropName.MAX_RECORDS);
    }

    public void setActivationSummaryRequired(boolean required)
    {
        getPropertyMap().setBooleanValue(PropName.ACTIVATION_SUMMARY_REQUIRED, required);
    }

    public void setMeteredUsageSummaryRequired(boolean required)
    {
        getPropertyMap().setBooleanValue(PropName.METERED_SUMMARY_REQUIRED, required);
    }
}
