package com.tellenix.glservice.sync;

import com.tellenix.glservice.SyncPayloads;
import com.tellenix.glservice.db.BatchSyncBase;
import com.tellenix.glservice.interfaces.configuration.SyncConfiguration;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.SyncLog;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.FlxRuntimeException;
import com.tellenix.lm.binary.Timestamp;

import java.util.Collections;
import java.util.List;

public class ClientSyncBatch
extends BatchSyncBase {
    private int batchCount = 0;
    private int clientCount = 0;
    private final KeySetSyncPaginator paginator;
    private final boolean extraLogging;
    private GlsServerInstance serverInstance;
    private Timestamp lastSyncTime;
    private boolean firstBatch;
    private static final String[] strings;

    public ClientSyncBatch(GlsServerInstance glsServerInstance, SyncConfiguration syncConfiguration, KeySetSyncPaginator keySetSyncPaginator, boolean extraLogging) {
        super(syncConfiguration.getPageSize());
        this.paginator = keySetSyncPaginator;
        this.serverInstance = glsServerInstance;
        this.lastSyncTime = glsServerInstance.getLastSyncTime();
        this.extraLogging = extraLogging;
        this.firstBatch = true;
    }

    private void processBatch(List<GlsClient> list) {
        SyncPosition syncPosition;
        if (this.firstBatch) {
            if (!list.isEmpty()) {
                SyncLog.record(SyncPayloads.build());
                this.firstBatch = false;
                ++this.clientCount;
                SyncLogHolder.getLogger().debug(strings[0] + this.clientCount);
            }
        }
        try {
            syncPosition = this.paginator.sync(this.serverInstance, list, this.lastSyncTime, this.extraLogging);
        }
        catch (FlxException flxException) {
            throw new FlxRuntimeException(flxException, flxException.getKey(), flxException.getArguments());
        }
        this.serverInstance = syncPosition.serverInstance;
        this.lastSyncTime = syncPosition.lastSyncTime;
        ++this.batchCount;
    }

    @Override
    protected void processClients(List<GlsClient> list) {
        if (SyncLogHolder.getLogger().isTraceEnabled()) {
            SyncLogHolder.getLogger().fmtTrace(strings[1], list.size());
        }
        this.processBatch(list);
    }

    public int getBatchCount() {
        return this.batchCount;
    }

    public int getClientCount() {
        return this.clientCount;
    }

    public GlsServerInstance getServerInstance() {
        return this.serverInstance;
    }

    public Timestamp finishSync() {
        this.flush();
        if (this.batchCount > 0) {
            this.processBatch(Collections.emptyList());
            SyncLogHolder.getLogger().fmtTrace(strings[2], this.batchCount, this.getElapsed());
        }
        this.firstBatch = true;
        return this.lastSyncTime;
    }

    private static Exception passThrough(Exception exception) {
        return exception;
    }

    // Decodes the string table.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "xY\u0012\u000bY<;\u001aK\u001f\u0006Ru\u007fYT\u000f\r_-,\u0000\u0018\u0014xY\u0012\u000bYy0\\\u0018\u001dXLy<VQ\u0003\u0006E*\u0019A\u0008\u001bHS8+YP\u0003\u001b\u0011*&T[\u0003\u000c\u001101\u001aCW\u0015";
        int dataLength = "xY\u0012\u000bY<;\u001aK\u001f\u0006Ru\u007fYT\u000f\r_-,\u0000\u0018\u0014xY\u0012\u000bYy0\\\u0018\u001dXLy<VQ\u0003\u0006E*\u0019A\u0008\u001bHS8+YP\u0003\u001b\u0011*&T[\u0003\u000c\u001101\u001aCW\u0015".length();
        char partLength = '\u0017';
        int pos = -1;
        outer:
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int charCount = chars.length;
            int seed = 36;
            int charIndex = 0;
            while (true) {
                if (charCount <= charIndex) {
                    String value = new String(chars).intern();
                    decoded[count++] = value;
                    if ((pos += partLength) < dataLength) {
                        partLength = data.charAt(pos);
                        break;
                    }
                    strings = decoded;
                    break outer;
                }
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
                charIndex++;
            }
        }
    }
}
