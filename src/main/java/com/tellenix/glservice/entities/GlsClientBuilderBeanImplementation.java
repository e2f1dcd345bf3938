package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsClientBuilderBean;

/**
 * Builds clients (the entity builder bean of the configuration).
 */
public class GlsClientBuilderBeanImplementation implements GlsClientBuilderBean {
}
