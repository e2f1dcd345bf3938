package com.tellenix.glservice.builders;

import com.tellenix.glservice.binarybuilders.CapabilityResponseBuilderBean;

/**
 * Builds capability responses: the builder bean of the server's configuration.
 */
public class CapabilityResponseBuilderBeanImplementation implements CapabilityResponseBuilderBean {
}
