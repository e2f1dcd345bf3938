package com.tellenix.glservice.repositories;

import com.tellenix.glservice.entities.GlsClientEntity;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * The clients of the server instances.
 */
public interface GlsClientRepository extends JpaRepository<GlsClientEntity, Long> {
}
