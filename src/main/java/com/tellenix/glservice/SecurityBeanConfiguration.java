package com.tellenix.glservice;

import org.springframework.context.annotation.Configuration;

/**
 * Security configuration of the CLS variant.
 */
@Configuration
public class SecurityBeanConfiguration {
}
