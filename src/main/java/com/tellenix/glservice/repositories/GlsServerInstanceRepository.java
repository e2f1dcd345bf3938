/*
 * Spring Data JPA repository of server instances. It offers a paged query for the instances that
 * have a reservation model and a lookup by instance id.
 */
package com.tellenix.glservice.repositories;

import com.tellenix.glservice.entities.GlsServerInstanceEntity;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * The server instances.
 */
public interface GlsServerInstanceRepository extends JpaRepository<GlsServerInstanceEntity, Long> {

    /** @return the instances that have a reservation model installed, by id */
    @Query(value = "select i from GlsServerInstanceEntity i where i.reservationModel is not null order by i.id",
            countQuery = "select count(i) from GlsServerInstanceEntity i where i.reservationModel is not null")
    Page<GlsServerInstanceEntity> findInstancesWithReservationModel(Pageable pageable);

    /**
     * Matches the serverInstanceId field, not the numeric primary key. The result is typed as the
     * GlsServerInstance interface and is empty when no instance has that id.
     */
    @Query("select i from GlsServerInstanceEntity i where i.serverInstanceId = ?1")
    Optional<GlsServerInstance> findServerInstance(String serverInstanceId);
}
