package com.tellenix.glservice.builders;

import com.tellenix.glservice.binarybuilders.FeatureBuilderBean;

/**
 * Builds feature records: the builder bean of the server's configuration.
 */
public class FeatureBuilderBeanImplementation implements FeatureBuilderBean {
}
