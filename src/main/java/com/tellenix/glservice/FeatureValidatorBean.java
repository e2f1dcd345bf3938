package com.tellenix.glservice;

import com.tellenix.glservice.interfaces.FeatureValidator;

/**
 * Validates the features loaded into a server instance (bean "featureValidator").
 */
public class FeatureValidatorBean implements FeatureValidator {
}
