package com.tellenix.glservice.repositories;

import com.tellenix.glservice.entities.GlsFeatureEntity;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * The features of the server instances.
 */
public interface GlsFeatureRepository extends JpaRepository<GlsFeatureEntity, Long> {

    /** Saves a feature given by its interface (it must be a stored feature entity). */
    default GlsFeature save(GlsFeature feature) {
        // Throws ClassCastException for any feature that is not a GlsFeatureEntity. Use the
        // returned object, not the argument.
        return save((GlsFeatureEntity) feature);
    }
}
