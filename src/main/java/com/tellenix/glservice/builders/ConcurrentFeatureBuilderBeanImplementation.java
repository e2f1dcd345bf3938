package com.tellenix.glservice.builders;

import com.tellenix.glservice.binarybuilders.ConcurrentFeatureBuilderBean;

/**
 * Builds concurrent feature records: the builder bean of the server's configuration.
 */
public class ConcurrentFeatureBuilderBeanImplementation implements ConcurrentFeatureBuilderBean {
}
