package com.tellenix.glservice.security;

import com.tellenix.glservice.interfaces.configuration.SecurityConfiguration;

/**
 * Security settings of the server (bean "secconf").
 */
public class SecurityConfigurationBean implements SecurityConfiguration {
}
