/*
 * Spring Data JPA repository of feature slices, with a query for the slices of one instance,
 * feature and partition.
 */
package com.tellenix.glservice.repositories;

import com.tellenix.glservice.entities.GlsFeatureSliceEntity;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * The feature slices (the parts of features held by partitions).
 */
public interface GlsFeatureSliceRepository extends JpaRepository<GlsFeatureSliceEntity, Long> {

    /**
     * The feature is matched by its featureId string, not by entity. Ordering by id returns the
     * slices in a stable order from call to call.
     */
    @Query("select s from GlsFeatureSliceEntity s where s.instance = ?1 and s.feature.featureId = ?2"
            + " and s.partitionName = ?3 order by s.id")
    List<GlsFeatureSliceEntity> findAllByInstanceAndFeatureIdAndPartitionName(GlsServerInstance instance,
            String featureId, String partitionName);
}
