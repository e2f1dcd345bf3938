package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsUserBuilderBean;

/**
 * Builds users (the entity builder bean of the configuration).
 */
public class GlsUserBuilderBeanImpl implements GlsUserBuilderBean {
}
