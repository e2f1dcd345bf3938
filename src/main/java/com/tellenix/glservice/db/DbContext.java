/*
 * Gathers the server instances a licensing operation changes, keeping each one once, and saves
 * them all through the database service when commit is called. After a full commit the list is
 * empty, so the same context can collect again.
 */
package com.tellenix.glservice.db;

import com.tellenix.glservice.interfaces.PartitioningService;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.dbservice.ReservationService;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the server instances changed by a licensing operation and saves them together.
 */
public class DbContext {

    private final DbService dbService;
    private final ReservationService reservationService;
    private final PartitioningService partitioningService;
    /**
     * Instances in the order they were first added, with no two that are equal.
     */
    private final List<GlsServerInstance> instances = new ArrayList<>();

    public DbContext(DbService dbService, ReservationService reservationService,
            PartitioningService partitioningService) {
        this.dbService = dbService;
        this.reservationService = reservationService;
        this.partitioningService = partitioningService;
    }

    public void addInstance(GlsServerInstance instance) {
        // Duplicates are found by equals with a linear scan, so adding the same instance twice
        // saves it only once.
        if (!instances.contains(instance)) {
            instances.add(instance);
        }
    }

    /**
     * Saves the collected server instances.
     */
    public void commit() throws FlxException {
        // Saves in the order of addition. If a save throws, the instances after it stay unsaved
        // and the list is not cleared, so a later commit saves every instance again, including
        // those already saved.
        for (GlsServerInstance instance : instances) {
            dbService.saveServerInstance(instance);
        }
        // Emptied only after every save succeeded.
        instances.clear();
    }
}
