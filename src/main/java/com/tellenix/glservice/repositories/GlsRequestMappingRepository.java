package com.tellenix.glservice.repositories;

import com.tellenix.glservice.entities.GlsRequestMappingEntity;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * The request mappings of the server instances.
 */
public interface GlsRequestMappingRepository extends JpaRepository<GlsRequestMappingEntity, Long> {
}
