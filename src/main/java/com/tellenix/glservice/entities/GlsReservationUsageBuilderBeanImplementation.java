package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsReservationUsageBuilderBean;

/**
 * Builds reservation usages (the entity builder bean of the configuration).
 */
public class GlsReservationUsageBuilderBeanImplementation implements GlsReservationUsageBuilderBean {
}
