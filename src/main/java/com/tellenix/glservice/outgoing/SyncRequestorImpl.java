/*
 * Syncs one server instance with the back office. The payload is written to the sync log first.
 * Clients are then fetched one page at a time and each page goes to the paginator. The position it
 * returns carries the updated instance and the acknowledged sync time into the next round, and the
 * pages stop once one comes back empty.
 */
package com.tellenix.glservice.outgoing;

import com.tellenix.glservice.exceptions.GlServiceException;
import com.tellenix.glservice.interfaces.configuration.SyncConfiguration;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.outgoing.SyncRequestor;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.SyncLog;
import com.tellenix.glservice.sync.ClientFetcher;
import com.tellenix.glservice.sync.KeySetSyncPaginator;
import com.tellenix.glservice.sync.SyncPosition;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.Timestamp;

import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Syncs a server instance with its parent server (the back office): the clients changed since the last sync go in
 * pages of sync messages, each page acknowledged before the next.
 */
public class SyncRequestorImpl implements SyncRequestor {

    @Autowired
    private DbService dbService;

    @Autowired
    private KeySetSyncPaginator paginator;

    @Autowired
    private SyncConfiguration configuration;

    @Override
    public void requestSync(String instanceId, String payload) throws FlxException {
        SyncLog.record(payload);
        GlsServerInstance instance = dbService.getServerInstance(instanceId);
        // An instance id that is not stored fails at once, before any client is fetched.
        if (instance == null) {
            throw new GlServiceException("glsErr.unknownServer", instanceId);
        }
        final ClientFetcher fetcher = new ClientFetcher(instance);
        Timestamp lastSyncTime = instance.getLastSyncTime();
        List<GlsClient> clients;
        do {
            clients = fetcher.fetchClients(dbService, instance, fetcher.getLastSyncTime(), configuration.getPageSize());
            final SyncPosition position = paginator.sync(instance, clients, lastSyncTime, false);
            // Keep the instance the paginator returns, so the next page works from the state it
            // left behind.
            instance = position.serverInstance;
            // A null time means the page was not acknowledged. That is an error only when the page
            // held clients; an empty page with no acknowledgement just ends the sync.
            if (position.lastSyncTime == null) {
                if (!clients.isEmpty()) {
                    throw new GlServiceException("glsErr.syncNotAcknowledged", configuration.getLfsUrl());
                }
                return;
            }
            // The acknowledged time is the one handed to the paginator for the next page. An empty
            // page keeps its time and then ends the loop.
            lastSyncTime = position.lastSyncTime;
        } while (!clients.isEmpty());
    }
}
