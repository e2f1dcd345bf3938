/*
 * Builds the mapping from an instance's request host id to its latest client.
 */
package com.tellenix.glservice.interfaces.persistence;

/**
 * Builds request mappings.
 */
public interface GlsRequestMappingBuilder {

    GlsRequestMapping build(GlsServerInstance instance, GlsHostid requestHostid, GlsClient latestClient);
}
