package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;

import java.util.UUID;

/**
 * Base of the message records: a record holding one message, with the properties most messages
 * share (source, target, identity, host UUID, status list).
 */
public class MessageRecord extends Record
{
    /** Host id type of the back office as source or target of a message. */
    public static final HostIdType BACK_OFFICE_ID_TYPE = HostIdType.STRING;

    /** A new message of the given type. */
    protected MessageRecord(PropMessageType type)
    {
        records.add(new PropertyMap());
        getPropertyMap().setIntValue(PropName.MESSAGE_TYPE, type.getId());
    }

    /** A record over a received message. */
    protected MessageRecord(PropertyMap props)
    {
        records.add(props);
    }

    /** A random (version 4) UUID for a host. */
    public static byte[] generateHostUUID() throws FlxException
    {
        return StringUtil.fromUUID(UUID.randomUUID().toString());
    }

    public PropertyMap getPropertyMap()
    {
        return records.get(0);
    }

    public void setSourceId(String id)
    {
        getPropertyMap().setStringValue(PropName.SOURCE_ID, id);
    }

    public String getSourceId()
    {
        return getPropertyMap().getStringValue(PropName.SOURCE_ID);
    }

    public void setSourceIdType(HostIdType type)
    {
        getPropertyMap().setIntValue(PropName.SOURCE_ID_TYPE, type.getId());
    }

    public HostIdType getSourceIdType()
    {
        return HostIdType.findId(getPropertyMap().getIntValue(PropName.SOURCE_ID_TYPE));
    }

    /** The source as a host id, or null if the message has no source. */
    public HostId getSourceHostId()
    {
        String id = getSourceId();
        return id == null ? null : HostId.newInstance(getSourceIdType(), id);
    }

    public void setTargetId(String id)
    {
        getPropertyMap().setStringValue(PropName.TARGET_ID, id);
    }

    public String getTargetId()
    {
        return getPropertyMap().getStringValue(PropName.TARGET_ID);
    }

    public void setTargetIdType(HostIdType type)
    {
        getPropertyMap().setIntValue(PropName.TARGET_ID_TYPE, type.getId());
    }

    public void setIdentityName(String name)
    {
        getPropertyMap().setStringValue(PropName.IDENTITY_NAME, name);
    }

    public void setHostUUID(byte[] uuid)
    {
        getPropertyMap().setBytesValue(PropName.HOST_UUID, uuid);
    }

    public byte[] getHostUUID()
    {
        return getPropertyMap().getBytesValue(PropName.HOST_UUID);
    }

    public void setStatusList(StatusList statusList)
    {
        getPropertyMap().setStatusList(statusList);
    }

    /** The status entries (empty list if none). */
    public StatusList getStatusList()
    {
        return getPropertyMap().getStatusList();
    }

    @Override
    public String toString()
    {
        return getPropertyMap().toString();
    }
}
