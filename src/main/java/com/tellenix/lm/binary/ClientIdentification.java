package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

/**
 * The client a UAI request comes from (CLIENT_IDENTIFICATION): its host id, platform, publisher
 * (VENDOR) and identity name.
 */
public class ClientIdentification
{
    private final Record.PropertyMap props;

    /**
     * Reads through to the given map; nothing is kept apart from it.
     */
    ClientIdentification(Record.PropertyMap props)
    {
        this.props = props;
    }

    /**
     * The publisher is stored under VENDOR, which getVendorName reads back.
     */
    static Record.PropertyMap toPropertyMap(HostId hostId, String platform, String publisher, String identity)
    {
        Record.PropertyMap props = new Record.PropertyMap();
        props.setStructValue(PropName.HOST_ID, hostId.toPropertyMap());
        props.setStringValue(PropName.PLATFORM, platform);
        props.setStringValue(PropName.VENDOR, publisher);
        props.setStringValue(PropName.IDENTITY_NAME, identity);
        return props;
    }

    /** The value of the client's host id, or null. */
    public String getHostId()
    {
        // A missing HOST_ID struct yields null here as well.
        HostId hostId = HostId.fromPropertyMap(props.getStructValue(PropName.HOST_ID));
        return hostId == null ? null : hostId.getValue();
    }

    public String getVendorName()
    {
        return props.getStringValue(PropName.VENDOR);
    }
}
