package com.tellenix.glservice.interfaces.licensing;

import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.lm.binary.Feature;

/**
 * Collects the features that match a licence request.
 */
public interface LicenseMatch {

    /**
     * Adds a stored feature and the feature to deploy for it.
     */
    void addMatch(GlsFeature feature, Feature deployFeature);

    /**
     * The outcome is set apart from the features added through addMatch.
     */
    void setMatched(boolean matched);
}
