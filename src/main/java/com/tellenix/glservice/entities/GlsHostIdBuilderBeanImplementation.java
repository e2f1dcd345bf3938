package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsHostIdBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsHostid;
import com.tellenix.lm.binary.HostId;

/**
 * Builds the stored form of a message host id.
 */
public class GlsHostIdBuilderBeanImplementation implements GlsHostIdBuilderBean {

    @Override
    public GlsHostid build(HostId hostId) {
        // Copies only the type and value; the result is an unsaved embeddable with no row of its
        // own.
        return new GlsHostidEntity(hostId.getType(), hostId.getValue());
    }
}
