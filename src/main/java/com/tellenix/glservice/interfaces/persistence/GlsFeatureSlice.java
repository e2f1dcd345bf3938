package com.tellenix.glservice.interfaces.persistence;

/**
 * The part of a feature's count held by one partition.
 */
public interface GlsFeatureSlice {

    /**
     * The feature that this partition's slice of the count belongs to.
     */
    GlsFeature getFeature();
}
