/*
 * Picks the one server instance to sync under the "lls" profile, where a single instance is
 * provided. Priorities holding its id come back only when that instance exists, is not in the
 * BACKUP failover role, and has sync enabled in the configuration; otherwise the result is an
 * empty priorities object.
 */
package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.configuration.LlsConfiguration;
import com.tellenix.glservice.interfaces.configuration.ServerInstanceProvider;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.SharedConstants;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;

@Profile("lls")
public class SyncServerInstanceSearchUlls implements SyncServerInstanceSearch {

    @Autowired
    private LlsConfiguration configuration;

    @Autowired
    private ServerInstanceProvider instanceProvider;

    /**
     * Constructor
     */
    public SyncServerInstanceSearchUlls() {
        super();
    }

    @Override
    public InstancePriorities findServerInstances() {

        final GlsServerInstance instance = instanceProvider.getSingleInstance();
        // The null check runs first, so a missing instance never has its role or configuration
        // read.
        if (instance != null &&
            instance.getFailOverRole() != SharedConstants.FailOverRole.BACKUP &&
            configuration.isSyncEnabled(instance)) {
            return new InstancePriorities(instance.getServerInstanceId());
        } else {
            return new InstancePriorities();
        }

    }
}
