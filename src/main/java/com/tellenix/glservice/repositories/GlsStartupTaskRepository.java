package com.tellenix.glservice.repositories;

import com.tellenix.glservice.entities.GlsStartupTaskEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * The records of the startup tasks.
 */
public interface GlsStartupTaskRepository extends JpaRepository<GlsStartupTaskEntity, Long> {

    /** Saves the records and writes them to the database at once. */
    default void saveAllInBatch(List<GlsStartupTaskEntity> records) {
        saveAll(records);
        // Flushing sends the inserts now, so database errors surface here rather than at commit.
        flush();
    }
}
