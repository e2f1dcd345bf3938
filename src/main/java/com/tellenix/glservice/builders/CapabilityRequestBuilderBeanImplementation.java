package com.tellenix.glservice.builders;

import com.tellenix.glservice.binarybuilders.CapabilityRequestBuilderBean;

/**
 * Builds capability requests: the builder bean of the server's configuration.
 */
public class CapabilityRequestBuilderBeanImplementation implements CapabilityRequestBuilderBean {
}
