package com.tellenix.glservice.interfaces.persistence;

import com.tellenix.lm.binary.HostId;

/**
 * Builds stored host ids.
 */
public interface GlsHostIdBuilderBean {

    /**
     * Turns a binary HostId into its stored GlsHostid form.
     */
    GlsHostid build(HostId hostId);
}
