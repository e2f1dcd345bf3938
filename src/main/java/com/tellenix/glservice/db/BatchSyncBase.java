package com.tellenix.glservice.db;

import com.tellenix.glservice.entities.GlsClientEntity;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.repositories.GlsClientRepository;
import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Collects the ids of the clients to synchronise and hands the clients, loaded in the order of their ids, to
 * {@link #processClients(List)} in batches of at most the page size. A batch is not a bean: its creator wires it
 * (AutowireCapableBeanFactory.autowireBean) for the client repository.
 */
public abstract class BatchSyncBase {

    private final int pageSize;
    private final List<Long> clientIds = new ArrayList<>();
    /**
     * Started at construction, so the elapsed time covers the whole life of the batch, including
     * the time between flushes.
     */
    private final Stopwatch stopwatch = Stopwatch.createStarted();

    @Autowired
    private GlsClientRepository clientRepository;

    protected BatchSyncBase(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Processes one batch of clients. */
    protected abstract void processClients(List<GlsClient> clients);

    public abstract int getBatchCount();

    public abstract int getClientCount();

    /** @return true if the batch is full, so it has to be flushed before the client is added */
    public boolean canFlush(Long clientId) {
        // Only the count matters; the id is not looked at. A page size of 0 or less makes this
        // always true.
        return clientIds.size() >= pageSize;
    }

    public void addClient(Long clientId) {
        clientIds.add(clientId);
    }

    /** Loads the collected clients and processes them, if there are any. */
    public void flush() {
        if (clientIds.isEmpty()) {
            return;
        }
        final Map<Long, GlsClient> loaded = new HashMap<>();
        // findAllById promises no order, so the loaded clients are keyed by id and put back into
        // the collected order below.
        for (GlsClientEntity client : clientRepository.findAllById(clientIds)) {
            loaded.put(client.getId(), client);
        }
        final List<GlsClient> clients = new ArrayList<>();
        for (Long id : clientIds) {
            // Ids whose client no longer exists are dropped, so a batch can be smaller than the
            // ids collected; an id collected twice yields the client twice.
            if (loaded.containsKey(id)) {
                clients.add(loaded.get(id));
            }
        }
        // Cleared before processing, so the ids are discarded even when processClients throws.
        clientIds.clear();
        processClients(clients);
    }

    /** @return the milliseconds since the batch was created */
    public long getElapsed() {
        return stopwatch.elapsed(TimeUnit.MILLISECONDS);
    }

    public String getDescription() {
        return getClass().getSimpleName() + " of " + pageSize + " clients";
    }
}
