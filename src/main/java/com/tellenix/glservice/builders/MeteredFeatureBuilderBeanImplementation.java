package com.tellenix.glservice.builders;

import com.tellenix.glservice.binarybuilders.MeteredFeatureBuilderBean;

/**
 * Builds metered feature records: the builder bean of the server's configuration.
 */
public class MeteredFeatureBuilderBeanImplementation implements MeteredFeatureBuilderBean {
}
