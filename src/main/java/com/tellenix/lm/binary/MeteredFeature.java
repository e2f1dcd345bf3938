package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

/**
 * Metered use of a feature by a client, as a sync message reports it: name, version, units used,
 * feature id, and the times (seconds) of the last response and the last consumption.
 */
public class MeteredFeature
{
    final Record.PropertyMap props = new Record.PropertyMap();

    public MeteredFeature(String name, String version, long count)
    {
        props.setStringValue(PropName.FEATURE_NAME, name);
        // The version goes through the same setter callers use later, so both paths write
        // FEATURE_VERSION.
        setVersion(version);
        // The count is the units used, stored as a long.
        props.setLongValue(PropName.FEATURE_COUNT, count);
    }

    public void setVersion(String version)
    {
        props.setStringValue(PropName.FEATURE_VERSION, version);
    }

    public void setFeatureId(String featureId)
    {
        props.setStringValue(PropName.FEATURE_ID, featureId);
    }

    public void setLastUpdateTime(Timestamp time)
    {
        // Stored as whole seconds from Timestamp.getSeconds, as a long.
        props.setLongValue(PropName.LAST_UPDATE_TIME, time.getSeconds());
    }

    public void setLastConsumedTime(Timestamp time)
    {
        props.setLongValue(PropName.LAST_CONSUMED_TIME, time.getSeconds());
    }
}
