package com.tellenix.glservice.interfaces.configuration;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

/**
 * Configuration of the synchronisation with the back office.
 */
public interface SyncConfiguration {

    /** @return the number of clients read from the database in one page */
    int getPageSize();

    /** @return the maximum number of records of one sync message */
    int getMaxRecords(GlsServerInstance serverInstance);

    /** @return the share of the maximum records, in percent, at which a message is sent */
    int getThresholdPercent(GlsServerInstance serverInstance);

    String getLfsUrl();

    boolean isHighPrioritySyncEnabled();

    int getSyncThreads();

    /**
     * This takes the instance id rather than the instance, like isHighPriority.
     */
    boolean isSyncEnabled(String serverInstanceId);

    /**
     * It is keyed by instance, enterprise and tenant ids, the same keys as
     * DbService.isConfigAllowed.
     */
    boolean isHighPriority(String serverInstanceId, String enterpriseId, String tenantId);

    /**
     * This is per instance, unlike the id-keyed checks above.
     */
    boolean isClientDeleteEnabled(GlsServerInstance serverInstance);

    boolean skipClientRecovery(GlsServerInstance serverInstance);
}
