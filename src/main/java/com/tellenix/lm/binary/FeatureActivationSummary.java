package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

/**
 * How many one-time activations of a feature a sync message reports (ACTIVATION_SUMMARY).
 */
public class FeatureActivationSummary
{
    /**
     * Read directly by classes in this package; there is no getter.
     */
    final Record.PropertyMap props = new Record.PropertyMap();

    public FeatureActivationSummary(String featureId, int count)
    {
        props.setStringValue(PropName.FEATURE_ID, featureId);
        props.setIntValue(PropName.SUMMARY_COUNT, count);
    }
}
