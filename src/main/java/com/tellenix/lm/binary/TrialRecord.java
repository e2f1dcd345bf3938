package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropPubCriterion;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

/**
 * A publisher-defined trial: a product id, a trial id (1..65535), whether a device may load it once
 * or always, how long it runs once started (seconds), the last day it can be started and its
 * features, written as a TRIAL message signed by the back office, each feature first.
 */
public class TrialRecord extends MessageRecord
{
    /** @param signer the back-office signer, or null to write the trial unsigned */
    public TrialRecord(Signer signer)
    {
        super(PropMessageType.TRIAL, signer);
    }

    public void setProductID(String id)
    {
        getPropertyMap().setStringValue(PropName.PRODUCT_ID, id);
    }

    public void setPublisherTrialID(int id)
    {
        // Stored as given; the 1..65535 range is not checked here.
        getPropertyMap().setIntValue(PropName.TRIAL_ID, id);
    }

    public void setPublisherDefinedCriterion(PropPubCriterion criterion)
    {
        getPropertyMap().setIntValue(PropName.PUB_CRITERION, criterion.getId());
    }

    public void setPublisherDefinedDuration(int seconds)
    {
        getPropertyMap().setIntValue(PropName.PUB_DURATION, seconds);
    }

    /**
     * The last day the trial can be started: "permanent" or d-mmm-yyyy.
     * @throws IllegalArgumentException for another value
     */
    public void setTrialExpiration(String date)
    {
        // The date is normalised before storing. An invalid date throws and leaves the map as it
        // was.
        getPropertyMap().setStringValue(PropName.TRIAL_EXPIRATION, DateUtil.normalizeExpiration(date, false));
    }

    public void addFeature(Feature feature)
    {
        // Each call adds another FEATURE entry.
        getPropertyMap().addValue(PropName.FEATURE, feature);
    }

    /** The trial, signed when there is a signer: each feature first. */
    @Override
    public byte[] getBytes() throws SignerException
    {
        // Features are signed at write time, before the message, so the message signature covers
        // their signatures and later feature changes still get signed. With no signer, neither the
        // features nor the message are signed.
        if (signer != null)
            for (Record.PropertyMap feature : getPropertyMap().getStructValues(PropName.FEATURE))
                signer.sign(feature, true);
        return super.getBytes();
    }
}
