package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsFeatureBuilderBean;

/**
 * Builds features (the entity builder bean of the configuration).
 */
public class GlsFeatureBuilderBeanImplementation implements GlsFeatureBuilderBean {
}
