package com.tellenix.glservice.licensing;

/**
 * Reads the parameters of feature requests.
 */
public interface ProcessFeatureRequestParameterHelper {
}
