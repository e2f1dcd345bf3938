package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

/**
 * A feature served to a client, as a sync message reports it: name, version, feature id, count and
 * expiration (seconds since the epoch, or {@link Timestamp#PERMANENT}).
 */
public class FeatureSync
{
    final Record.PropertyMap props;

    public FeatureSync(String name, String version, String featureId, long count, Timestamp expiration)
    {
        props = new Record.PropertyMap();
        props.setStringValue(PropName.FEATURE_NAME, name);
        // Uses the setters so the constructor writes the same keys and forms that later changes
        // do.
        setVersion(version);
        setFeatureId(featureId);
        setCount(count);
        setExpiration(expiration);
    }

    /** A feature read from a message. */
    FeatureSync(Record.PropertyMap props)
    {
        // Wraps the given map without copying it, so the setters change that map.
        this.props = props;
    }

    public void setVersion(String version)
    {
        props.setStringValue(PropName.FEATURE_VERSION, version);
    }

    public void setCount(long count)
    {
        props.setLongValue(PropName.FEATURE_COUNT, count);
    }

    public long getLongCount()
    {
        return props.getLongValue(PropName.FEATURE_COUNT);
    }

    public void setFeatureId(String featureId)
    {
        props.setStringValue(PropName.FEATURE_ID, featureId);
    }

    public String getFeatureId()
    {
        return props.getStringValue(PropName.FEATURE_ID);
    }

    public void setExpiration(Timestamp expiration)
    {
        // Stored as seconds; getExpiration builds a new Timestamp from them on each call.
        props.setLongValue(PropName.FEATURE_EXPIRATION, expiration.getSeconds());
    }

    public Timestamp getExpiration()
    {
        return new Timestamp(props.getLongValue(PropName.FEATURE_EXPIRATION));
    }
}
