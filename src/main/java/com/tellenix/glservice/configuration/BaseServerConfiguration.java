/*
 * Adds the sync and scheduling settings of a server to the persisted configuration. Most are
 * fixed: no double sync threads, no high-priority sync, no client deletion and a send threshold of
 * 100 percent. Page size and the record limit both come from the sync batch size, and client
 * recovery is skipped when sync recovery is off. The virtual-machine check flag is read through
 * the database service, so a subclass must hand that service in through setDbService before any
 * setting is looked up.
 */
package com.tellenix.glservice.configuration;

import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;

/**
 * The configuration facade a server's beans are given: the persisted configuration of {@link ServerConfiguration}
 * with the settings the scheduler and sync ask for besides.
 */
public abstract class BaseServerConfiguration extends ServerConfiguration implements DatacenterConfiguration {

    /**
     * The percentage getThresholdPercent returns for every server instance, whatever instance is
     * passed.
     */
    private static final int SEND_AT_PERCENT = 100;

    private DbService dbService;

    @Override
    protected void setDbService(DbService dbService) {
        super.setDbService(dbService);
        // The superclass gets the service too, but lookupSetting reads only this private copy, so
        // both assignments are needed.
        this.dbService = dbService;
    }

    @Override
    public boolean isVirtualMachineCheckDisabled() {
        return lookupSetting("licensing.disableVirtualMachineCheck");
    }

    @Override
    public boolean isDoubleSyncThreads() {
        return false;
    }

    @Override
    public int getPageSize() {
        return getSyncBatchSize();
    }

    @Override
    public int getMaxRecords(GlsServerInstance serverInstance) {
        return getSyncBatchSize();
    }

    @Override
    public int getThresholdPercent(GlsServerInstance serverInstance) {
        return SEND_AT_PERCENT;
    }

    @Override
    public boolean isHighPrioritySyncEnabled() {
        return false;
    }

    @Override
    public boolean isHighPriority(String serverInstanceId, String enterpriseId, String tenantId) {
        return false;
    }

    @Override
    public boolean isClientDeleteEnabled(GlsServerInstance serverInstance) {
        return false;
    }

    @Override
    public boolean skipClientRecovery(GlsServerInstance serverInstance) {
        return !isSyncRecoveryEnabled();
    }

    private boolean lookupSetting(String key) {
        try {
            // A null instance asks for the setting without an instance; in DbServiceImpl that
            // reads only the server-wide set, and a missing value or anything but "true" gives
            // false.
            return dbService.getConfigBoolean(null, key);
        } catch (FlxException e) {
            // The checked exception is wrapped so the overriding getters keep their signatures
            // free of FlxException.
            throw new RuntimeException(e);
        }
    }
}
