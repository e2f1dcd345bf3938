package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.signer.Signer;

/**
 * Base of the sync messages: the sync time (SYNC_TIME) and the units of the times of the message
 * (SYNC_UNITS), and whether a licence server sent it.
 */
abstract class SyncRecord extends MessageRecord
{
    SyncRecord(PropMessageType type, Signer signer)
    {
        super(type, signer);
    }

    SyncRecord(PropertyMap props, Signer signer)
    {
        super(props, signer);
    }

    /** Sets the sync time; its units become the units of the message.  Null removes it. */
    public void setLastSyncTime(Timestamp time)
    {
        PropertyMap props = getPropertyMap();
        // Only SYNC_TIME is removed; SYNC_UNITS stays, so the message keeps its units.
        if (time == null)
            props.remove(PropName.SYNC_TIME);
        else
        {
            // The time is stored in its own units with no conversion. Times set earlier in other
            // units keep their old values.
            props.setLongValue(PropName.SYNC_TIME, time.getTime());
            props.setIntValue(PropName.SYNC_UNITS, time.getUnits().getId());
        }
    }

    /** The sync time, in the units of the message (0 if the message has none). */
    public Timestamp getLastSyncTime()
    {
        return new Timestamp(getPropertyMap().getLongValue(PropName.SYNC_TIME), getUnits());
    }

    /** The units of the times of the message; microseconds if it names none. */
    public PropTimeUnits getUnits()
    {
        return PropTimeUnits.findId(getPropertyMap().getIntValue(PropName.SYNC_UNITS));
    }

    /** Marks the message as sent by a licence server. */
    public void setServer(boolean server)
    {
        getPropertyMap().setBooleanValue(PropName.SERVER, server);
    }
}
