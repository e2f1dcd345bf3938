package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

/**
 * The units of a metered feature used in all, as a sync message reports it (METERED_SUMMARY).
 */
public class MeteredUsageSummary
{
    final Record.PropertyMap props;

    public MeteredUsageSummary(String featureId, long used)
    {
        props = new Record.PropertyMap();
        props.setStringValue(PropName.FEATURE_ID, featureId);
        // Stored under SUMMARY_COUNT, not the FEATURE_COUNT that MeteredFeature uses.
        props.setLongValue(PropName.SUMMARY_COUNT, used);
    }

    /** A summary read from a message. */
    MeteredUsageSummary(Record.PropertyMap props)
    {
        // The map is wrapped, not copied, so the getters read the message's own values.
        this.props = props;
    }

    public String getFeatureId()
    {
        return props.getStringValue(PropName.FEATURE_ID);
    }

    public long getUsedCount()
    {
        return props.getLongValue(PropName.SUMMARY_COUNT);
    }
}
