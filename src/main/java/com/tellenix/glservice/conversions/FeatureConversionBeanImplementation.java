/*
 * Converts licence features in three ways. A stored feature becomes a binary Feature built from a
 * property map. A feature of a sync record becomes a minimal stored feature with only id, count
 * and expiry. A licence's binary Feature becomes a stored feature with its full licence terms.
 * Dates arrive as licence day strings (d-MMM-yyyy in GMT), as "permanent" for no expiry, or as
 * seconds since the epoch, and toDate reads all three back to a Date, with null meaning none.
 */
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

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
        // A stored feature with no expiry is written as "permanent", which toDate reads back as
        // null, so "never expires" survives a round trip.
        map.setStringValue(PropName.FEATURE_EXPIRATION,
                feature.getExpiry() == null ? PERMANENT : DateUtil.makeFlexDate(feature.getExpiry(), true));
        // Issued and start dates are written only when the stored feature has them, so the map has
        // no entry at all for a missing date.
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
        // A record without an expiration gives a feature without an expiry.
        final Date expiry = feature.getExpiration() == null ? null : feature.getExpiration().toDate();
        return new GlsFeatureEntity(instance, feature.getFeatureId(), feature.getLongCount(), expiry);
    }

    @Override
    public GlsFeature toFeature(GlsServerInstance instance, Feature feature, String vendor) throws FlxException {
        // The serial number is the FEATURE_ID property of the licence and may be absent.
        final String serialNumber = feature.getStringValue(PropName.FEATURE_ID);
        // Without a serial number the feature id is made from name and version. For example, name
        // f1 and version 2.0 give the id "f1:2.0".
        final String featureId = serialNumber != null ? serialNumber : feature.getName() + ":" + feature.getVersion();
        final GlsFeatureEntity stored = new GlsFeatureEntity(instance, featureId, feature.getLongCount(),
                toDate(feature.getValue(PropName.FEATURE_EXPIRATION)));
        final long maxCount = feature.getLongValue(PropName.FEATURE_MAX_COUNT);
        // The count above the licensed count is max count minus count, floored at zero. Max 120
        // with count 100 gives 20, and max 80 with count 100 gives 0.
        stored.setLicenceTerms(feature.getName(), feature.getVersion(), feature.isMetered(),
                Math.max(0L, maxCount - feature.getLongCount()), toDate(feature.getIssuedDate()),
                toDate(feature.getStartDate()), interval(feature, PropName.BORROW_INTERVAL),
                interval(feature, PropName.RENEW_INTERVAL), serialNumber, vendor,
                feature.getStringValue(PropName.FEATURE_DATA));
        return stored;
    }

    /** @return the day of a licence date (d-mmm-yyyy, GMT) or the time of an expiration in seconds; null for none */
    private static Date toDate(Object value) throws FlxException {
        // A numeric value is read as seconds and turned into milliseconds, so 90 becomes a Date
        // 90,000 ms after the epoch.
        if (value instanceof Number) {
            return new Date(((Number) value).longValue() * 1000L);
        }
        // Null, an empty string and "permanent" all mean no date.
        if (value == null || "".equals(value) || PERMANENT.equals(value)) {
            return null;
        }
        // A new formatter is made on each call because SimpleDateFormat keeps state and is not
        // thread-safe. English month names let abbreviations such as "Jan" parse whatever the
        // default locale is.
        final SimpleDateFormat format = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH);
        // GMT makes each day string mean midnight GMT of that day on every server, whatever its
        // time zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // Values that are neither numbers nor strings are parsed from their toString text.
            return format.parse(value.toString());
        } catch (ParseException e) {
            // Text that does not parse becomes a FlxException that names the value.
            throw new FlxException(e, "Invalid licence date " + value);
        }
    }

    private static Integer interval(Feature feature, PropName name) {
        // An interval missing from the licence gives null instead of a default number.
        return feature.haveValue(name) ? feature.getIntValue(name) : null;
    }
}
