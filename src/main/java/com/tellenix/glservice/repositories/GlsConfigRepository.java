/*
 * Spring Data JPA repository of stored configuration values. findValue looks up one value by its
 * set and key, and gives an empty Optional if no row matches.
 */
package com.tellenix.glservice.repositories;

import com.tellenix.glservice.entities.GlsConfigEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * The stored configuration values.
 */
public interface GlsConfigRepository extends JpaRepository<GlsConfigEntity, Long> {

    @Query("select c from GlsConfigEntity c where c.configSet = ?1 and c.configKey = ?2")
    Optional<GlsConfigEntity> findValue(String configSet, String configKey);
}
