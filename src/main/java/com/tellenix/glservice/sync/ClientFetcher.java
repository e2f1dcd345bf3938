package com.tellenix.glservice.sync;

import com.tellenix.glservice.conversions.TimeFormats;
import com.tellenix.glservice.dbservice.ClientPageQuery;
import com.tellenix.glservice.interfaces.dbservice.DbCursorType;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.binary.Timestamp;

import java.util.List;

public class ClientFetcher
extends ClientPageQuery {
    private static final String logFormat;

    // Decodes the trace message format.
    static {
        char[] chars = "\u000c9upbq=j?mzoz-9|tcnu-/8!rl`<8|z#w.y1m|".toCharArray();
        int charCount = chars.length;
        int seed = 29;
        int charIndex = 0;
        while (true) {
            if (charCount <= charIndex) {
                logFormat = new String(chars).intern();
                break;
            }
            int mask;
            switch (charIndex % 7) {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 14;
                    break;
                case 4:
                    mask = 23;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 68;
                    break;
            }
            chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
            charIndex++;
        }
    }

    public ClientFetcher(GlsServerInstance glsServerInstance) {
        super(glsServerInstance, glsServerInstance.getLastSyncTime(), DbCursorType.MODTIME_CURSOR);
    }

    public List<GlsClient> fetchClients(DbService dbService, GlsServerInstance glsServerInstance, Timestamp timestamp, int pageSize) {
        List<GlsClient> list = this.toClients(dbService.findModifiedClients(glsServerInstance, timestamp, pageSize));
        this.recordFetched(list.size());
        KeySetSyncPaginator.getLogger().fmtTrace(logFormat, TimeFormats.format(timestamp), list.size());
        return list;
    }
}
