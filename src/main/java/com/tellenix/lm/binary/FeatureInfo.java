/*
 * Holds a requested feature as three fixed values plus a mutable partial flag. fromPropertyMap
 * reads a DESIRED_FEATURE map through the constructor and then setPartial. toPropertyMap writes
 * the values back into a new map.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

/**
 * A feature a capability request asks for (a DESIRED_FEATURE entry): name, version and count;
 * partial when a smaller count may be granted.
 */
public class FeatureInfo
{
    private final String name;
    private final String version;
    private final long count;
    /**
     * The only field that can change after construction, so the constructor leaves it false until
     * setPartial is called.
     */
    private boolean partial;

    public FeatureInfo(String name, String version, long count)
    {
        this.name = name;
        this.version = version;
        this.count = count;
    }

    /** Reads a DESIRED_FEATURE map. */
    static FeatureInfo fromPropertyMap(Record.PropertyMap map)
    {
        FeatureInfo info = new FeatureInfo(map.getStringValue(PropName.FEATURE_NAME),
                                           map.getStringValue(PropName.FEATURE_VERSION),
                                           map.getLongValue(PropName.FEATURE_COUNT));
        info.setPartial(map.getBooleanValue(PropName.PARTIAL));
        return info;
    }

    Record.PropertyMap toPropertyMap()
    {
        Record.PropertyMap map = new Record.PropertyMap();
        map.setStringValue(PropName.FEATURE_NAME, name);
        map.setStringValue(PropName.FEATURE_VERSION, version);
        map.setLongValue(PropName.FEATURE_COUNT, count);
        // PARTIAL is written only for a partial request, so a request that needs the full count
        // leaves the key out of the map entirely.
        if (partial)
            map.setBooleanValue(PropName.PARTIAL, true);
        return map;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public long getLongCount()
    {
        return count;
    }

    public void setPartial(boolean partial)
    {
        this.partial = partial;
    }
}
