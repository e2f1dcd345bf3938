/*
 * Builds and reads the PRODUCT_IDENTIFICATION map of a UAI request. toPropertyMap builds a new
 * map, and the constructor wraps one read from a message.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

/**
 * The product a UAI request is about (PRODUCT_IDENTIFICATION): product package id, language and
 * platform.
 */
public class ProductIdentification
{
    private final Record.PropertyMap props;

    ProductIdentification(Record.PropertyMap props)
    {
        this.props = props;
    }

    /**
     * A null argument leaves that property out, because setting null removes the name.
     */
    static Record.PropertyMap toPropertyMap(String productId, String language, String platform)
    {
        Record.PropertyMap props = new Record.PropertyMap();
        props.setStringValue(PropName.PRODUCT_ID, productId);
        props.setStringValue(PropName.LANGUAGE, language);
        props.setStringValue(PropName.PLATFORM, platform);
        return props;
    }

    public String getProductPackageId()
    {
        // Null when the map has no string PRODUCT_ID.
        return props.getStringValue(PropName.PRODUCT_ID);
    }
}
