package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsBackOfficeResponseBuilderBean;

/**
 * Builds stored back office responses (the entity builder bean of the configuration).
 */
public class GlsBackOfficeResponseBuilderBeanImplementation implements GlsBackOfficeResponseBuilderBean {
}
