package com.tellenix.glservice.conversions;

import com.tellenix.glservice.entities.GlsFeatureEntity;
import com.tellenix.glservice.interfaces.conversions.FeatureConversionBean;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.DateUtil;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.FeatureSync;
import com.tellenix.lm.binary.Record;

import java.util.Date;

/**
 * Converts between the stored features of a server instance and the features of binary messages.
 */
public class FeatureConversionBeanImplementation implements FeatureConversionBean {

    /** Expiration of a feature that does not expire. */
    private static final String PERMANENT = "permanent";

    @Override
    public Feature toFeature(GlsFeature feature) throws FlxException {
        final Record.PropertyMap map = new Record.PropertyMap();
        map.setStringValue(PropName.FEATURE_NAME, feature.getFeatureName());
        map.setStringValue(PropName.FEATURE_VERSION, feature.getFeatureVersion());
        map.setLongValue(PropName.FEATURE_COUNT, feature.getFeatureCount());
        map.setStringValue(PropName.FEATURE_EXPIRATION,
                feature.getExpiry() == null ? PERMANENT : DateUtil.makeFlexDate(feature.getExpiry(), true));
        if (feature.getIssued() != null) {
            map.setStringValue(PropName.FEATURE_ISSUED, DateUtil.makeFlexDate(feature.getIssued(), true));
        }
        if (feature.getStarts() != null) {
            map.setStringValue(PropName.FEATURE_START, DateUtil.makeFlexDate(feature.getStarts(), true));
        }
        return new Feature(map);
    }

    @Override
    public GlsFeature toFeature(GlsServerInstance instance, FeatureSync feature) throws FlxException {
        final Date expiry = feature.getExpiration() == null ? null : feature.getExpiration().toDate();
        return new GlsFeatureEntity(instance, feature.getFeatureId(), feature.getLongCount(), expiry);
    }
}
