/*
 * Creates an unsaved request mapping from interface-typed arguments and copies the requested host
 * id into a new embeddable, so the mapping does not share the caller's object.
 */
package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsHostid;
import com.tellenix.glservice.interfaces.persistence.GlsRequestMapping;
import com.tellenix.glservice.interfaces.persistence.GlsRequestMappingBuilder;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

/**
 * Builds a new (unsaved) request mapping.
 */
public class GlsRequestMappingBuilderImpl implements GlsRequestMappingBuilder {

    @Override
    public GlsRequestMapping build(GlsServerInstance instance, GlsHostid requestHostid, GlsClient latestClient) {
        // The casts need the entity classes of this package, or null; any other implementation
        // throws ClassCastException. requestHostid must not be null, because its getters are
        // called here.
        return new GlsRequestMappingEntity((GlsServerInstanceEntity) instance,
                new GlsHostidEntity(requestHostid.getHostidType(), requestHostid.getHostidValue()),
                (GlsClientEntity) latestClient);
    }
}
