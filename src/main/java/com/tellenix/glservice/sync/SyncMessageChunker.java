package com.tellenix.glservice.sync;

import com.tellenix.glservice.exceptions.ChunkException;
import com.tellenix.glservice.exceptions.ChunkFailureException;
import com.tellenix.glservice.interfaces.persistence.GlsClientIdAndUpdateTime;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.FlxRuntimeException;

import java.util.LinkedList;
import java.util.stream.Stream;

public class SyncMessageChunker {
    private static final FormatLogger logger = FormatLogger.getLogger(SyncMessageChunker.class);

    private final ClientIdPager pager;
    private final int recordCount;
    private SyncSession session;
    private LinkedList<GlsClientIdAndUpdateTime> pending = new LinkedList<>();
    private static final String errorFormat;

    public SyncMessageChunker(ClientIdPager pager, int recordCount, SyncSession session) {
        this.recordCount = recordCount;
        this.pager = pager;
        this.session = session;
    }

    public void addAll(Stream<GlsClientIdAndUpdateTime> stream) {
        stream.forEach((client) -> {
            try {
                this.add(client);
            } catch (ChunkException chunkError) {
                logger.fmtError(errorFormat, new Object[]{ExceptionUtil.toString(chunkError)});
                throw new ChunkFailureException();
            } catch (FlxException error) {
                throw new FlxRuntimeException(error, error.getKey(), error.getArguments());
            }
        });
    }

    public void add(GlsClientIdAndUpdateTime client) throws FlxException {
        try {
            // A full page is only handed over when the update time changes
            if (this.pending.size() >= this.recordCount && client.getUpdateTime() != this.pending.peekLast().getUpdateTime()) {
                this.pager.pageClientIds(this.pending, this.session);
                this.pending = new LinkedList<>();
            }

            this.pending.add(client);
        } catch (FlxException error) {
            throw rethrow(error);
        }
    }

    public void flush() throws FlxException {
        try {
            if (!this.pending.isEmpty()) {
                this.pager.pageClientIds(this.pending, this.session);
            }
        } catch (FlxException error) {
            throw rethrow(error);
        }

    }

    static {
        char[] chars = "3fKDBLj\u0013lD@\u0007\u0001l\u0008jKLBGn\u0009s@CX\u0001tPb".toCharArray();

        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 29;
                    break;
                case 4:
                    mask = 88;
                    break;
                case 5:
                    mask = 27;
                    break;
                default:
                    mask = 53;
            }

            chars[index] = (char) (chars[index] ^ (58 ^ mask));
        }

        errorFormat = new String(chars).intern();
    }

    private static FlxException rethrow(FlxException error) {
        return error;
    }
}
