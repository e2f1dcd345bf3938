/*
 * Records each feature served to a client, in the order added, with the count and overdraft taken
 * from it. An entry comes either from a FeatureAllocation, whose feature is unwrapped and which
 * has no expiry, or from a feature given directly with its expiry. Adding the same feature twice
 * gives two entries.
 */
package com.tellenix.glservice.licensing;

import com.tellenix.glservice.interfaces.licensing.FeatureAllocation;
import com.tellenix.glservice.interfaces.licensing.ServedFeatureDetailsCollection;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.lm.binary.Timestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the features served to a client, with the counts and overdraft counts served from each (prototype bean
 * "sfd").
 */
public class ServedFeatureDetailsCollectionImplementation implements ServedFeatureDetailsCollection {

    /** One served feature. */
    static class ServedFeatureDetails {
        final GlsFeature feature;
        final long count;
        final long overdraft;
        final Timestamp expiry;

        ServedFeatureDetails(GlsFeature feature, long count, long overdraft, Timestamp expiry) {
            this.feature = feature;
            this.count = count;
            this.overdraft = overdraft;
            this.expiry = expiry;
        }
    }

    private final List<ServedFeatureDetails> details = new ArrayList<>();

    @Override
    public void addAllocation(FeatureAllocation allocation, long count, long overdraft) {
        // An allocation carries no expiry of its own here, so the entry's expiry stays null.
        details.add(new ServedFeatureDetails(allocation.getFeature(), count, overdraft, null));
    }

    @Override
    public void addFeature(GlsFeature feature, long count, long overdraft, Timestamp expiry) {
        details.add(new ServedFeatureDetails(feature, count, overdraft, expiry));
    }
}
