package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.BindingBreakType;
import com.tellenix.lm.SharedConstants.ExpirationUnits;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.RequestOperation;
import com.tellenix.lm.signer.Signer;

import java.util.ArrayList;
import java.util.List;

/**
 * A CAPABILITY_REQUEST: a client or licence server (SOURCE_ID, more host ids in HOST_ID entries)
 * asks a back office or licence server for features, by ACTIVATION entries (activation id, copies)
 * and DESIRED_FEATURE entries, with its host details, vendor dictionary and flags.  It is signed
 * by the client signer when written.
 */
public class CapabilityRequestRecord extends MessageRecord
{
    /**
     * @param clientSigner signs the request when written; null leaves it unsigned
     * @param lastUpdateTime time of the last response the requester got (seconds), negative if none
     */
    public CapabilityRequestRecord(Signer clientSigner, String publisher, long lastUpdateTime)
    {
        super(PropMessageType.CAPABILITY_REQUEST, clientSigner);
        // A null publisher leaves VENDOR out.
        if (publisher != null)
            getPropertyMap().setStringValue(PropName.VENDOR, publisher);
        // Only a negative time leaves the field out; zero is still written.
        if (lastUpdateTime >= 0)
            getPropertyMap().setLongValue(PropName.LAST_UPDATE_TIME, lastUpdateTime);
    }

    /** A received request. */
    public CapabilityRequestRecord(Record.PropertyMap props)
    {
        super(props);
    }

    /** The first host id is the source; the others go in HOST_ID entries. */
    public void setSourceHostIds(List<HostId> hostIds)
    {
        Record.PropertyMap props = getPropertyMap();
        // Old HOST_ID entries go first, so a second call replaces rather than appends. An empty
        // list only clears them and keeps any earlier source id.
        props.remove(PropName.HOST_ID);
        for (int i = 0; i < hostIds.size(); i++)
        {
            // For example, three ids: the first sets SOURCE_ID and its type, the other two become
            // two HOST_ID entries.
            if (i == 0)
            {
                setSourceId(hostIds.get(0).getValue());
                setSourceIdType(hostIds.get(0).getType());
            }
            else
                props.addValue(PropName.HOST_ID, hostIds.get(i).toPropertyMap());
        }
    }

    public void setBackupServerId(HostId hostId)
    {
        getPropertyMap().setStructValue(PropName.BACKUP_SERVER_ID, hostId.toPropertyMap());
    }

    public void setMachineType(MachineType type)
    {
        getPropertyMap().setIntValue(PropName.MACHINE_TYPE, type.getId());
    }

    public MachineType getMachineType()
    {
        return MachineType.findId(getPropertyMap().getIntValue(PropName.MACHINE_TYPE));
    }

    public void setVmInfo(Dictionary vmInfo)
    {
        getPropertyMap().setStructValue(PropName.VM_INFO, vmInfo.toPropertyMap());
    }

    /** The VM details, or null. */
    public Dictionary getVmInfo()
    {
        Record.PropertyMap map = getPropertyMap().getStructValue(PropName.VM_INFO);
        // Null when the request carries no VM_INFO.
        return map == null ? null : new Dictionary(map);
    }

    public void setHostName(String name)
    {
        getPropertyMap().setStringValue(PropName.HOST_NAME, name);
    }

    public void setHostType(String type)
    {
        getPropertyMap().setStringValue(PropName.HOST_TYPE, type);
    }

    /** Asks the issuer to give the host a UUID. */
    public void setNeedUUID()
    {
        getPropertyMap().setBooleanValue(PropName.NEED_UUID, true);
    }

    /** The host UUID; an empty array when the host asks for one, null if absent. */
    @Override
    public byte[] getHostUUID()
    {
        byte[] uuid = super.getHostUUID();
        // With NEED_UUID set and no UUID, callers get length 0 for "asks for one", distinct from
        // null for "absent".
        return uuid == null && getPropertyMap().getBooleanValue(PropName.NEED_UUID) ? new byte[0] : uuid;
    }

    public void setServer(boolean server)
    {
        getPropertyMap().setBooleanValue(PropName.SERVER, server);
    }

    /** True if a licence server sends the request. */
    public boolean isServer()
    {
        return getPropertyMap().getBooleanValue(PropName.SERVER);
    }

    public void setServerInstance(int instance)
    {
        getPropertyMap().setIntValue(PropName.SERVER_INSTANCE, instance);
    }

    public void setResponseForced(boolean forced)
    {
        getPropertyMap().setBooleanValue(PropName.FORCE_RESPONSE, forced);
    }

    public void setIncremental(boolean incremental)
    {
        getPropertyMap().setBooleanValue(PropName.INCREMENTAL, incremental);
    }

    public void setBufferResponseNeeded(boolean buffer)
    {
        getPropertyMap().setBooleanValue(PropName.BUFFER_RESPONSE, buffer);
    }

    public void setOneTimeActivation(boolean oneTime)
    {
        getPropertyMap().setBooleanValue(PropName.ONE_TIME_ACTIVATION, oneTime);
    }

    public void setOverageControlEnabled(boolean enabled)
    {
        getPropertyMap().setBooleanValue(PropName.OVERAGE_ALLOWED, enabled);
    }

    public void setActivationIds(ArrayList<ActivationId> ids)
    {
        Record.PropertyMap props = getPropertyMap();
        // Earlier ACTIVATION entries are dropped, so the list given replaces them.
        props.remove(PropName.ACTIVATION);
        for (ActivationId id : ids)
        {
            Record.PropertyMap map = new Record.PropertyMap();
            map.setStringValue(PropName.ACTIVATION_ID, id.getId());
            map.setIntValue(PropName.ACTIVATION_COPIES, id.getCopies());
            // PARTIAL is written only when true, so a full request carries no such field.
            if (id.isPartial())
                map.setBooleanValue(PropName.PARTIAL, true);
            props.addValue(PropName.ACTIVATION, map);
        }
    }

    public ActivationId[] getActivationIds()
    {
        List<ActivationId> ids = new ArrayList<ActivationId>();
        for (Record.PropertyMap map : getPropertyMap().getStructValues(PropName.ACTIVATION))
        {
            ActivationId id = new ActivationId(map.getStringValue(PropName.ACTIVATION_ID),
                                               map.getIntValue(PropName.ACTIVATION_COPIES));
            id.setPartial(map.getBooleanValue(PropName.PARTIAL));
            ids.add(id);
        }
        // Entries in stored order; an empty array, never null, when there are none.
        return ids.toArray(new ActivationId[0]);
    }

    public void setDesiredFeatures(FeatureInfo[] features)
    {
        Record.PropertyMap props = getPropertyMap();
        // Earlier DESIRED_FEATURE entries are dropped, so the array given replaces them.
        props.remove(PropName.DESIRED_FEATURE);
        for (FeatureInfo feature : features)
            props.addValue(PropName.DESIRED_FEATURE, feature.toPropertyMap());
    }

    public FeatureInfo[] getDesiredFeatures()
    {
        List<FeatureInfo> features = new ArrayList<FeatureInfo>();
        for (Record.PropertyMap map : getPropertyMap().getStructValues(PropName.DESIRED_FEATURE))
            features.add(FeatureInfo.fromPropertyMap(map));
        return features.toArray(new FeatureInfo[0]);
    }

    public void setBorrowInterval(int interval)
    {
        getPropertyMap().setIntValue(PropName.BORROW_INTERVAL, interval);
    }

    /** The units of the borrow interval; null leaves the issuer's default. */
    public void setBorrowGranularity(ExpirationUnits units)
    {
        // A null value removes any units set earlier rather than storing a null.
        getPropertyMap().setValue(PropName.BORROW_GRANULARITY, units == null ? null : units.getId());
    }

    public void setVendorDictionary(Dictionary dictionary)
    {
        getPropertyMap().setStructValue(PropName.VENDOR_DICTIONARY, dictionary.toPropertyMap());
    }

    public void setFeatureSelectorDictionary(Dictionary dictionary)
    {
        getPropertyMap().setStructValue(PropName.FEATURE_SELECTOR_DICTIONARY, dictionary.toPropertyMap());
    }

    /** Asks for the whole vendor dictionary in the response. */
    public void setIncludeVendorDictionary(boolean include)
    {
        getPropertyMap().setBooleanValue(PropName.INCLUDE_VENDOR_DICTIONARY, include);
    }

    /** Asks for these keys of the vendor dictionary in the response. */
    public void setVendorDictionaryKeys(String[] keys)
    {
        // An empty array removes the key list rather than storing an empty one; keys itself must
        // not be null.
        getPropertyMap().setValue(PropName.VENDOR_DICTIONARY_KEY, keys.length == 0 ? null : keys);
    }

    public void setRequestorId(String id)
    {
        getPropertyMap().setStringValue(PropName.REQUESTOR_ID, id);
    }

    public void setAcquisitionId(String id)
    {
        getPropertyMap().setStringValue(PropName.ACQUISITION_ID, id);
    }

    public void setEnterpriseId(String id)
    {
        getPropertyMap().setStringValue(PropName.ENTERPRISE_ID, id);
    }

    public void setTrusted(boolean trusted)
    {
        getPropertyMap().setBooleanValue(PropName.TRUSTED, trusted);
    }

    public void setCorrelationId(String id)
    {
        getPropertyMap().setStringValue(PropName.CORRELATION_ID, id);
    }

    public void setRequestOperation(RequestOperation operation)
    {
        getPropertyMap().setIntValue(PropName.REQUEST_OPERATION, operation.getId());
    }

    /** The time the request is made, in milliseconds. */
    public void setMessageTime(Timestamp time)
    {
        // Milliseconds here, while LAST_UPDATE_TIME from the constructor is in seconds.
        getPropertyMap().setLongValue(PropName.MESSAGE_TIME, time.getMilliseconds());
    }

    /** End of the binding grace period, in milliseconds. */
    public void setBindingGracePeriodEnd(Timestamp time)
    {
        getPropertyMap().setLongValue(PropName.BINDING_GRACE_PERIOD_END, time.getMilliseconds());
    }

    public void setBindingBreakType(BindingBreakType type)
    {
        getPropertyMap().setIntValue(PropName.BINDING_BREAK_TYPE, type.getId());
    }

    /** Asks for all features in all versions (with the preview operation). */
    public void setRequestAll(boolean all)
    {
        getPropertyMap().setBooleanValue(PropName.REQUEST_ALL, all);
    }
}
