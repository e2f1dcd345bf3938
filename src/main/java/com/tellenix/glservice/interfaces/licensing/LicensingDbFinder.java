package com.tellenix.glservice.interfaces.licensing;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.binary.Timestamp;

import java.util.List;

/**
 * Finds the features that can serve a request.
 */
public interface LicensingDbFinder {

    /**
     * The features found for a request.
     */
    interface ServableFeatures {

        /** @return the allocations, in the order they are to be used */
        List<FeatureAllocation> getAllocations();
    }

    /**
     * @param instance the server instance
     * @param name the feature name
     * @param version the requested version
     * @param count the count wanted
     * @param time the time the features must be valid at
     */
    ServableFeatures findServableFeatures(GlsServerInstance instance, String name, String version, long count,
            Timestamp time);
}
