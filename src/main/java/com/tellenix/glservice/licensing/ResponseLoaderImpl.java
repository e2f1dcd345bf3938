package com.tellenix.glservice.licensing;

import com.tellenix.glservice.entities.GlsFeatureEntity;
import com.tellenix.glservice.interfaces.conversions.FeatureConversionBean;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.licensing.ResponseFilter;
import com.tellenix.glservice.interfaces.licensing.ResponseLoader;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.repositories.GlsFeatureRepository;
import com.tellenix.glservice.types.FeatureKind;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.Feature;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Loads capability responses from the back office into server instances (bean "rlimpl"): the features of the
 * response replace those of the instance. A feature the instance holds already (same feature id) takes the new count,
 * expiry and terms and keeps its use; a normal feature the response no longer carries is removed with its use; an
 * orphaned feature (known only from a sync) stays until a response carries it.
 */
public class ResponseLoaderImpl implements ResponseLoader {

    private final ResponseFilter defaultFilter = new NullResponseFilter();

    @Autowired
    private DbService dbService;
    @Autowired
    private GlsFeatureRepository featureRepository;
    @Autowired
    private FeatureConversionBean featureConversion;

    @Override
    public GlsServerInstance loadResponse(GlsServerInstance instance, CapabilityResponseRecord response, Signer signer,
            Timestamp time, ResponseFilter filter) throws FlxException {
        // Holds all stored features of every kind, keyed by feature id. A later kind overwrites an
        // earlier one with the same id.
        final Map<String, GlsFeatureEntity> stored = new HashMap<>();
        for (FeatureKind kind : FeatureKind.values()) {
            for (GlsFeature feature : dbService.getFeatures(instance, kind)) {
                stored.put(feature.getFeatureId(), (GlsFeatureEntity) feature);
            }
        }
        final String vendor = response.getPropertyMap().getStringValue(PropName.VENDOR);
        for (Feature feature : response.getFeatures()) {
            GlsFeatureEntity received = (GlsFeatureEntity) featureConversion.toFeature(instance, feature, vendor);
            // Removed from the map so that whatever is left after the loop is what the response no
            // longer carries.
            final GlsFeatureEntity old = stored.remove(received.getFeatureId());
            if (old != null) {
                // The stored entity takes the new values and is the one saved, so it keeps its
                // use.
                old.update(received);
                received = old;
            }
            dbService.saveFeature(received);
        }
        for (GlsFeatureEntity old : stored.values()) {
            // Only normal features are deleted; left-over features of other kinds stay.
            if (old.getFeatureKind() == FeatureKind.NORMAL_FEATURE) {
                featureRepository.delete(old);
            }
        }
        // A response without a host UUID leaves the instance's own one as it is.
        if (response.getHostUUID() != null) {
            instance.setHostUUID(response.getHostUUID());
        }
        return instance;
    }

    @Override
    public ResponseFilter defaultOutcome() {
        return defaultFilter;
    }
}
