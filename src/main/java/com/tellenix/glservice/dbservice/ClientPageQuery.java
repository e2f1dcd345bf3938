package com.tellenix.glservice.dbservice;

import com.tellenix.glservice.interfaces.dbservice.DbCursorType;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.binary.Timestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * The position of a paginated client query: each page read moves the position to the update time of its last
 * client, so the next page starts after it.
 */
public class ClientPageQuery implements com.tellenix.glservice.interfaces.dbservice.ClientPageQuery {

    private final GlsServerInstance instance;
    private final DbCursorType cursorType;
    private Timestamp lastSyncTime;
    private int fetched;

    public ClientPageQuery(GlsServerInstance instance, Timestamp lastSyncTime, DbCursorType cursorType) {
        this.instance = instance;
        this.lastSyncTime = lastSyncTime;
        this.cursorType = cursorType;
    }

    /**
     * @param clients a page of clients in update order
     * @return the page, after which the position stands
     */
    public List<GlsClient> toClients(List<? extends GlsClient> clients) {
        if (!clients.isEmpty()) {
            // The position moves to the update time of the page's last client; an empty page
            // leaves it unchanged, so the next read starts from the same time.
            lastSyncTime = clients.get(clients.size() - 1).getUpdateTime();
        }
        // The page is returned as a new list, so the caller can change it without touching the
        // list passed in.
        return new ArrayList<>(clients);
    }

    public void recordFetched(int count) {
        // The fetched count only feeds toString.
        fetched += count;
    }

    public Timestamp getLastSyncTime() {
        return lastSyncTime;
    }

    @Override
    public String toString() {
        return instance + " " + cursorType + " after " + lastSyncTime + ", " + fetched + " fetched";
    }
}
