package com.tellenix.glservice.sync;

import com.tellenix.glservice.MetricsUtil;
import com.tellenix.glservice.interfaces.sync.SyncThrottle;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.operations.SyncThrottleMXBean;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ErrorRecord;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;

/**
 * Implementation of SyncThrottle for the datacenter versions.
 */
@Profile("datacenter")
public class DataCenterSyncThrottle implements SyncThrottle, SyncThrottleMXBean {
    private MetricsUtil metricsUtil;
    
    @Autowired
    public void setMetricsUtil(MetricsUtil metricsUtil) {
        this.metricsUtil = metricsUtil;
    }

    private static final FormatLogger logger = FormatLogger.getLogger(DataCenterSyncThrottle.class);

    public static final int MAX_ENTRIES = 10;

    private static final String[] messages;

    // Messages are stored as two packed blocks of length-prefixed, xor-encoded segments.
    static {
        String[] decoded = new String[8];
        int count = 0;

        String packed = "";
        char segmentLength = 'O';
        int position = 0;
        while (true) {
            decoded[count++] = decode(packed.substring(position, position + segmentLength), 8);
            position += segmentLength;
            if (position >= packed.length()) {
                break;
            }
            segmentLength = packed.charAt(position);
            position++;
        }

        packed = "";
        segmentLength = '\u0019';
        position = 0;
        while (true) {
            decoded[count++] = decode(packed.substring(position, position + segmentLength), 1);
            position += segmentLength;
            if (position >= packed.length()) {
                break;
            }
            segmentLength = packed.charAt(position);
            position++;
        }

        messages = decoded;
    }

    private static String decode(String segment, int base) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 27;
                    break;
                case 4:
                    key = 42;
                    break;
                case 5:
                    key = 44;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (base ^ key));
        }
        return new String(chars).intern();
    }

    /**
     * Record which instances have been blocked by the server.
     *
     * Entries expire a day after they are written.
     */
    private final LoadingCache<String, SyncAttemptCounter> blockCache;

    public DataCenterSyncThrottle() {
        this.blockCache = CacheBuilder.newBuilder()
                                      .expireAfterWrite(1, TimeUnit.DAYS)
                                      .build(new ThrottleStateLoader(this));
    }


    public void block(final String instanceID) {
        logger.fmtWarn(messages[2], instanceID);
        blockCache.put(instanceID, new SyncAttemptCounter());
    }

    public boolean isBlocked(String instanceID) {
        SyncAttemptCounter counter = blockCache.getIfPresent(instanceID);
        return counter != null && counter.blocked;
    }

    @Override
    public boolean isAllowed(String instanceID) {
        return !isBlocked(instanceID);
    }

    public Set<String> getBlockedInstances() {
        return blockCache.asMap().keySet()
                                .stream()
                                .filter(s -> isBlocked(s))
                                .collect(Collectors.toSet());
    }

    public void logIfBlocked(final String instanceID) {
        try {
            if(blockCache.get(instanceID).recordAttempt()) {
                logger.fmtWarn(messages[4], instanceID);
            }
        } catch(ExecutionException executionException) {
            // ignored
        }
    }

    @Override
    public void onSyncError(String instanceID, ErrorRecord err) {
        final SharedConstants.PropStatusCode code =
            SharedConstants.PropStatusCode.findId(err.getCode());

        if(code != null) {
            switch(code) {
            case INVALID_INSTANCE:
                logger.fmtError(messages[0], instanceID);
                metricsUtil.counter(messages[1]).increment();
                this.block(instanceID);
                return;
            case INVALID_HOSTID:
                logger.fmtError(messages[7], instanceID);
                metricsUtil.counter(messages[6]).increment();
                this.block(instanceID);
                return;
            default:
            }
        }

        final SharedConstants.BackOfficeServerError backOfficeErr =
            err.getBackOfficeServerError();
        if(backOfficeErr != null) {
            switch(backOfficeErr) {
            case UNKNOWN_SERVER_INSTANCE:
                // disable sync for the instance for today
                logger.fmtError(messages[3], instanceID);
                metricsUtil.counter(messages[5]).increment();
                this.block(instanceID);
                return;
            default:
            }
        }

        this.logIfBlocked(instanceID);
    }

    @Override
    public void unblock(String instanceID) {
        blockCache.invalidate(instanceID);
    }

    public void unblockAll() {
        blockCache.invalidateAll();
    }

    public void forget(String instanceID) {
        blockCache.invalidate(instanceID);
    }
}
