package com.tellenix.glservice.conversions;

import com.tellenix.glservice.CapRequestFactory;

/**
 * Creates capability requests: the factory bean of the server's configuration.
 */
public class CapRequestFactoryBean implements CapRequestFactory {
}
