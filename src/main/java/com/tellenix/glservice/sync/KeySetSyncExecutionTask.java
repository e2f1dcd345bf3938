package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.configuration.SyncConfiguration;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.sync.SyncStatisticsUpdate;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.Timestamp;

import com.google.common.util.concurrent.RateLimiter;
import java.util.Collections;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Syncs a list of server instances to the back office: the clients of each instance changed since its last sync
 * are read in key-set pages (by update time), each page is sent as a sync message and the acknowledged position
 * becomes the start of the next page.
 */
public class KeySetSyncExecutionTask implements SyncExecutionTaskInterface {

    private static final FormatLogger logger = FormatLogger.getLogger(KeySetSyncExecutionTask.class);

    @Autowired
    private DbService dbService;

    @Autowired
    private KeySetSyncPaginator paginator;

    @Autowired
    private SyncConfiguration configuration;

    @Autowired
    private SyncStatisticsUpdate syncStats;

    /**
     * Empty until setInstances is called, so an early run() syncs nothing.
     */
    private List<String> instanceIds = Collections.emptyList();

    private boolean highPriority;

    private RateLimiter rateLimiter;

    @Override
    public void setInstances(List<String> instanceIds, boolean highPriority) {
        this.instanceIds = instanceIds;
        this.highPriority = highPriority;
    }

    @Override
    public void setRateLimiter(RateLimiter rateLimiter) {
        this.rateLimiter = rateLimiter;
    }

    @Override
    public void run() {
        paginator.setRateLimiter(rateLimiter);
        for (String instanceId : instanceIds) {
            // An instance already marked as syncing is skipped rather than synced twice at once.
            if (syncStats.isSyncing(instanceId)) {
                continue;
            }
            syncStats.startSync(instanceId, highPriority);
            try {
                final GlsServerInstance instance = dbService.getServerInstance(instanceId);
                if (instance != null) {
                    syncInstance(instance);
                }
            } catch (FlxException | RuntimeException e) {
                // The failure is logged and the loop carries on with the next instance.
                logger.error("sync of " + instanceId + " failed: " + e.getMessage());
            } finally {
                // Runs even for a missing instance or a failure, so no instance stays marked as
                // syncing.
                syncStats.endSync(instanceId);
            }
        }
    }

    /**
     * Sends the changed clients of the instance page by page, until a page is empty or not acknowledged.
     */
    private void syncInstance(GlsServerInstance instance) throws FlxException {
        final ClientFetcher fetcher = new ClientFetcher(instance);
        Timestamp lastSyncTime = instance.getLastSyncTime();
        List<GlsClient> clients;
        // The do-while passes even an empty page to the paginator once; the loop stops after that
        // page.
        do {
            clients = fetcher.fetchClients(dbService, instance, fetcher.getLastSyncTime(), configuration.getPageSize());
            final SyncPosition position = paginator.sync(instance, clients, lastSyncTime, false);
            // The saved instance returned after acknowledgment is used for the next page.
            instance = position.serverInstance;
            // A missing acknowledgment time, such as when no response came, ends this instance's
            // sync.
            if (position.lastSyncTime == null) {
                return;
            }
            lastSyncTime = position.lastSyncTime;
        } while (!clients.isEmpty());
    }
}
