package com.tellenix.glservice.interfaces.licensing;

import com.tellenix.lm.binary.Dictionary;

/**
 * The feature a client requests.
 */
public interface LicenseRequest {

    /** @return the selectors the client sent with the request */
    Dictionary getSelectors();

    /**
     * The feature name and version are sent along with the selectors above.
     */
    String getFeatureName();

    String getVersion();
}
