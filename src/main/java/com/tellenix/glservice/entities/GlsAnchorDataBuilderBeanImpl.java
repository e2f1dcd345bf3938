package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsAnchorDataBuilderBean;

/**
 * Builds anchor data (the entity builder bean of the configuration).
 */
public class GlsAnchorDataBuilderBeanImpl implements GlsAnchorDataBuilderBean {
}
