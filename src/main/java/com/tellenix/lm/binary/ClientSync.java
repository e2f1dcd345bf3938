package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropServedStatus;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.SharedConstants.RequestOperation;

import java.util.List;

/**
 * One client of a licence server as a sync message reports it (a CLIENT entry): the server that
 * serves it (SOURCE_ID), its host ids, the host id of its last request, its state, the time of its
 * last update with the units of that time, and the features it holds: concurrent, overage and
 * metered.
 */
public class ClientSync
{
    private final Record.PropertyMap props;

    /** A client read from a message, or a new one when props is null. */
    public ClientSync(Record.PropertyMap props)
    {
        if (props == null)
        {
            props = new Record.PropertyMap();
            props.setBooleanValue(PropName.REQUEST_HOST_ID_VALID, true);
        }
        this.props = props;
    }

    Record.PropertyMap getPropertyMap()
    {
        return props;
    }

    public void setServerId(String id)
    {
        props.setStringValue(PropName.SOURCE_ID, id);
    }

    public void setServerIdType(HostIdType type)
    {
        props.setIntValue(PropName.SOURCE_ID_TYPE, type.getId());
    }

    public void setServedStatus(PropServedStatus status)
    {
        props.setIntValue(PropName.SERVED_STATUS, status.getId());
    }

    public PropServedStatus getServedStatus()
    {
        return PropServedStatus.findId(props.getIntValue(PropName.SERVED_STATUS));
    }

    public void setLastUpdateTime(Timestamp time)
    {
        props.setLongValue(PropName.LAST_UPDATE_TIME, time.getTime());
        props.setIntValue(PropName.SYNC_UNITS, time.getUnits().getId());
    }

    /** The time of the last update, in the units it was given in. */
    public Timestamp getLastUpdateTime()
    {
        return new Timestamp(props.getLongValue(PropName.LAST_UPDATE_TIME),
                             PropTimeUnits.findId(props.getIntValue(PropName.SYNC_UNITS)));
    }

    public void setClientType(String type)
    {
        props.setStringValue(PropName.CLIENT_TYPE, type);
    }

    public String getClientType()
    {
        return props.getStringValue(PropName.CLIENT_TYPE);
    }

    public void setClientName(String name)
    {
        props.setStringValue(PropName.CLIENT_NAME, name);
    }

    public String getClientName()
    {
        return props.getStringValue(PropName.CLIENT_NAME);
    }

    public void setUUID(byte[] uuid)
    {
        props.setBytesValue(PropName.HOST_UUID, uuid);
    }

    public byte[] getUUID()
    {
        return props.getBytesValue(PropName.HOST_UUID);
    }

    public void setRequestHostId(HostId hostId)
    {
        props.setStructValue(PropName.REQUEST_HOST_ID, hostId.toPropertyMap());
    }

    /** The host id of the client's last request, or null. */
    public HostId getRequestHostId()
    {
        return HostId.fromPropertyMap(props.getStructValue(PropName.REQUEST_HOST_ID));
    }

    public void setRequestHostIdValid(boolean valid)
    {
        props.setBooleanValue(PropName.REQUEST_HOST_ID_VALID, valid);
    }

    public void setMachineType(MachineType type)
    {
        props.setIntValue(PropName.MACHINE_TYPE, type.getId());
    }

    public MachineType getMachineType()
    {
        return MachineType.findId(props.getIntValue(PropName.MACHINE_TYPE));
    }

    public void setRequestOperation(RequestOperation operation)
    {
        props.setIntValue(PropName.REQUEST_OPERATION, operation.getId());
    }

    public void setRequestorId(String id)
    {
        props.setStringValue(PropName.REQUESTOR_ID, id);
    }

    public void setAcquisitionId(String id)
    {
        props.setStringValue(PropName.ACQUISITION_ID, id);
    }

    public void setEnterpriseId(String id)
    {
        props.setStringValue(PropName.ENTERPRISE_ID, id);
    }

    public void setCorrelationId(String id)
    {
        props.setStringValue(PropName.CORRELATION_ID, id);
    }

    public String getCorrelationId()
    {
        return props.getStringValue(PropName.CORRELATION_ID);
    }

    public void setTrusted(boolean trusted)
    {
        props.setBooleanValue(PropName.TRUSTED, trusted);
    }

    public void setBufferResponse(boolean buffer)
    {
        props.setBooleanValue(PropName.BUFFER_RESPONSE, buffer);
    }

    public void setCloneSuspect(boolean suspect)
    {
        props.setBooleanValue(PropName.CLONE_SUSPECT, suspect);
    }

    public void addConcurrentFeature(FeatureSync feature)
    {
        props.addValue(PropName.CONCURRENT_FEATURE, feature.props);
    }

    /** The concurrent features, in order. */
    public FeatureSync[] getConcurrentFeatures()
    {
        Record.PropertyMap[] maps = props.getStructValues(PropName.CONCURRENT_FEATURE);
        FeatureSync[] features = new FeatureSync[maps.length];
        for (int i = 0; i < maps.length; i++)
            features[i] = new FeatureSync(maps[i]);
        return features;
    }

    public void addOverageFeature(FeatureSync feature)
    {
        props.addValue(PropName.OVERAGE_FEATURE, feature.props);
    }

    public void addMeteredFeature(MeteredFeature feature)
    {
        props.addValue(PropName.METERED_FEATURE, feature.props);
    }

    /** Sets the vendor dictionary; a null or empty one removes it. */
    public void setVendorDictionary(Dictionary dictionary)
    {
        props.setValue(PropName.VENDOR_DICTIONARY, dictionary == null || dictionary.size() == 0 ? null
                                                                                            : dictionary.toPropertyMap());
    }

    /** Sets the virtual-machine attributes; a null or empty dictionary removes them. */
    public void setVmInfo(Dictionary vmInfo)
    {
        props.setValue(PropName.VM_INFO, vmInfo == null || vmInfo.size() == 0 ? null : vmInfo.toPropertyMap());
    }

    /** Sets the client's host ids (HOST_ID entries). */
    public void setClientHostIds(List<HostId> hostIds)
    {
        props.remove(PropName.HOST_ID);
        for (HostId hostId : hostIds)
            props.addValue(PropName.HOST_ID, hostId.toPropertyMap());
    }

    /** The client as one framed (untyped) message. */
    public byte[] getBytes() throws FlxException
    {
        return props.getBytes();
    }

    @Override
    public String toString()
    {
        return props.toString();
    }
}
