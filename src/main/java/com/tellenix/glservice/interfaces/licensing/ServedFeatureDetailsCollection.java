/*
 * Receives what is served to a client: an allocation or a stored feature, each with its count and
 * overdraft, and features also with an expiry.
 */
package com.tellenix.glservice.interfaces.licensing;

import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.lm.binary.Timestamp;

/**
 * Collects the features served to a client.
 */
public interface ServedFeatureDetailsCollection {

    void addAllocation(FeatureAllocation allocation, long count, long overdraft);

    void addFeature(GlsFeature feature, long count, long overdraft, Timestamp expiry);
}
