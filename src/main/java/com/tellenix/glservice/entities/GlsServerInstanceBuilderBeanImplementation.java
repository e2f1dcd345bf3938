package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceBuilderBean;

/**
 * Builds server instances (the entity builder bean of the configuration).
 */
public class GlsServerInstanceBuilderBeanImplementation implements GlsServerInstanceBuilderBean {
}
