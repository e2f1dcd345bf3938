package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

/**
 * A feature a licence server serves to its clients (a SERVED_FEATURE entry of a served capability
 * response): a copy of a licence feature with its own count, maximum count and expiration.
 */
public class ServedFeature extends Feature
{
    /**
     * Copies the given feature's values; the setters below change only this served copy's values.
     */
    public ServedFeature(Feature feature)
    {
        super(feature);
    }

    /** The expiration day, "d-mmm-yyyy" or "permanent". */
    public void setExpirationDate(String date)
    {
        setStringValue(PropName.FEATURE_EXPIRATION, date);
    }

    /** The exact expiration time, in seconds, replacing the expiration day. */
    public void setExpiration(Timestamp expiration)
    {
        setLongValue(PropName.FEATURE_EXPIRATION, expiration.getSeconds());
    }

    /** The count the server may hand out at most, overage included. */
    public void setMaxCount(long maxCount)
    {
        setLongValue(PropName.FEATURE_MAX_COUNT, maxCount);
    }
}
