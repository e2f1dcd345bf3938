package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsUsageBuilderBean;

/**
 * Builds usages (the entity builder bean of the configuration).
 */
public class GlsUsageBuilderBeanImplementation implements GlsUsageBuilderBean {
}
