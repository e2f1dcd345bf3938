package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsIdentityDataBuilderBean;

/**
 * Builds identity data (the entity builder bean of the configuration).
 */
public class GlsIdentityDataBuilderBeanImplementation implements GlsIdentityDataBuilderBean {
}
