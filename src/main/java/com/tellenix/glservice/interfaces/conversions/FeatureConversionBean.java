package com.tellenix.glservice.interfaces.conversions;

import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.FeatureSync;

/**
 * Converts between stored features and the features of binary messages.
 */
public interface FeatureConversionBean {

    /** @return the binary feature to deploy for a stored one */
    Feature toFeature(GlsFeature feature) throws FlxException;

    /** @return a new (unsaved) feature of the instance built from a sync record */
    GlsFeature toFeature(GlsServerInstance instance, FeatureSync feature) throws FlxException;

    /** @return a new (unsaved) feature of the instance built from a feature of a capability response */
    GlsFeature toFeature(GlsServerInstance instance, Feature feature, String vendor) throws FlxException;
}
