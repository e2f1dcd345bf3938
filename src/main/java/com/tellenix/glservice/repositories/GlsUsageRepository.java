package com.tellenix.glservice.repositories;

import com.tellenix.glservice.entities.GlsUsageEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * The usages of features by clients.
 */
public interface GlsUsageRepository extends JpaRepository<GlsUsageEntity, Long> {

    /** Saves the usages and writes them to the database at once. */
    default void saveAllInBatch(List<GlsUsageEntity> usages) {
        saveAll(usages);
        // Flushing sends the inserts now, so database errors surface here rather than at commit.
        flush();
    }
}
