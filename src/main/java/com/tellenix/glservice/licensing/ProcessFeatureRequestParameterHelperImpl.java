package com.tellenix.glservice.licensing;

/**
 * Reads the parameters of feature requests (bean "reqparamhelper").
 */
public class ProcessFeatureRequestParameterHelperImpl implements ProcessFeatureRequestParameterHelper {
}
