package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.SyncVersion;
import com.tellenix.lm.signer.Signer;

/**
 * A SYNC_MESSAGE: a licence server reports the clients it served since the sync time (CLIENT
 * entries, see {@link ClientSync}), with the borrow and renew intervals, the span and count of
 * deleted clients, and summaries of one-time activations and metered use; the back office (or a
 * peer) answers one with its clients.  Times are in the units of the message.
 */
public class SyncMessageRecord extends SyncRecord
{
    /** Most entries a message can hold. */
    private static final int MAX_ENTRIES = 0xffff;

    public SyncMessageRecord(Signer signer, String publisher)
    {
        super(PropMessageType.SYNC_MESSAGE, signer);
        getPropertyMap().setStringValue(PropName.VENDOR, publisher);
    }

    /** A record over a received message. */
    public SyncMessageRecord(PropertyMap props)
    {
        super(props, null);
    }

    /** A record over a received message whose envelope signature the signer checks. */
    public SyncMessageRecord(PropertyMap props, Signer signer)
    {
        super(props, signer);
    }

    public void setBorrowInterval(int seconds)
    {
        getPropertyMap().setIntValue(PropName.BORROW_INTERVAL, seconds);
    }

    public void setRenewInterval(int seconds)
    {
        getPropertyMap().setIntValue(PropName.RENEW_INTERVAL, seconds);
    }

    public void setDeletedStartTime(Timestamp time)
    {
        // The time is converted to the message's current units. Set the sync time first:
        // setLastSyncTime can change the units and does not convert times already set.
        getPropertyMap().setLongValue(PropName.DELETED_START, time.getTime(getUnits()));
    }

    public void setDeletedEndTime(Timestamp time)
    {
        getPropertyMap().setLongValue(PropName.DELETED_END, time.getTime(getUnits()));
    }

    public void setDeletedCount(int count)
    {
        getPropertyMap().setIntValue(PropName.DELETED_COUNT, count);
    }

    public void setVersion(SyncVersion version)
    {
        getPropertyMap().setIntValue(PropName.SYNC_VERSION, version.getId());
    }

    public void setNeedUUID()
    {
        getPropertyMap().setBooleanValue(PropName.NEED_UUID, true);
    }

    /** Marks a message written to a file for an offline sync rather than posted. */
    public void setOffline(boolean offline)
    {
        getPropertyMap().setBooleanValue(PropName.OFFLINE, offline);
    }

    public void addFeatureActivationSummary(FeatureActivationSummary summary) throws FlxException
    {
        // Summaries and clients all count against the one MAX_ENTRIES limit.
        add(PropName.ACTIVATION_SUMMARY, summary.props);
    }

    public void addMeteredUsageSummary(MeteredUsageSummary summary) throws FlxException
    {
        add(PropName.METERED_SUMMARY, summary.props);
    }

    public boolean hasMeteredUsageSummary()
    {
        return getPropertyMap().haveValue(PropName.METERED_SUMMARY);
    }

    public MeteredUsageSummary[] getMeteredUsageSummaries()
    {
        PropertyMap[] maps = getPropertyMap().getStructValues(PropName.METERED_SUMMARY);
        MeteredUsageSummary[] summaries = new MeteredUsageSummary[maps.length];
        for (int i = 0; i < maps.length; i++)
            summaries[i] = new MeteredUsageSummary(maps[i]);
        return summaries;
    }

    public void addClient(ClientSync client) throws FlxException
    {
        add(PropName.CLIENT, client.getPropertyMap());
    }

    public boolean hasClients()
    {
        return getPropertyMap().haveValue(PropName.CLIENT);
    }

    /** The clients, in order. */
    public ClientSync[] getClients()
    {
        PropertyMap[] maps = getPropertyMap().getStructValues(PropName.CLIENT);
        ClientSync[] clients = new ClientSync[maps.length];
        for (int i = 0; i < maps.length; i++)
            clients[i] = new ClientSync(maps[i]);
        return clients;
    }

    /** The sync time of the next message: the latest of the sync time and the clients' update times. */
    public Timestamp getNextSyncTime()
    {
        Timestamp next = getLastSyncTime();
        // Client times compare by instant whatever their units, and a null update time is skipped.
        for (ClientSync client : getClients())
            next = Timestamp.max(new Timestamp[] { next, client.getLastUpdateTime() });
        // The result is in the message units and truncated: a client at 1500999 ms gives 1500 in a
        // message kept in seconds.
        return new Timestamp(next.getTime(getUnits()), getUnits());
    }

    private void add(PropName name, PropertyMap entry) throws FlxException
    {
        // The limit applies to the size of the whole property map, not only to the entries added
        // here. It is checked before adding.
        if (getPropertyMap().size() >= MAX_ENTRIES)
            throw new FlxException("flxErr.sync.full", new Object[] { MAX_ENTRIES });
        getPropertyMap().addValue(name, entry);
    }
}
