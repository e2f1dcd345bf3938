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

        String packed = "+\u0018/3@EW\u0014P%uDMW\u001aP.|GW\u0014\u0011\u001f>3IJ[\u0008P9vPRQ\rP#}QPU\u0011\u0013/3Y\u0014IEP#gQ\u0004G\u0006\u001e)3KW\u0014\u001d\u001c%pIAP_\u0016%a\u0002J[\u0008^\u001a\u000c\u0009$p\u000cAF\r\u001f8=KJB\u001e\u001c#wkJG\u000b\u0011$pG),\u0009$p\u0002KR_\u0019$`VEZ\u001c\u0015jh\u0012Y\u0014\u0016\u0003jqNKW\u0014\u0015.3DKF_\u0011jwC]H+\u0018/3@EW\u0014P%uDMW\u001aP8vRKF\u000b\u0003j`GVB\u001a\u0002jzLW@\u001e\u001e)v\u0002_\u0004\u0002P?}IJ[\u0008\u001ep3KPG_\u00033}A\u0004]\u000cP(\u007fMG_\u001a\u0014%,\u0009$p\u0002KR_\u0019$`VEZ\u001c\u0015jh\u0012Y\u0014\u0016\u0003j`VMX\u0013P(\u007fMG_\u001a\u0014";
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

        packed = "\u0005\u0000-y\u0005HO\u0004\u001614EBI=\u0017,mE~X\u0004\u000f&h\u0018\u0005\u0000-y\u0005HO\u0004\u001614BCK\u0017\u0015*~cBN\u0002\u0010'H\"\u0011&:IL^\u001dY,|MD^\u0013Y1\u007fMXN\u0013\u001dcnCH\u001d\u001e\u00160n\u000bDYV\u0016%:BCN\u0002\u0018-yN\rFF\u0004y:BYNV\n:tH\rT\u0005Y!vDNV\u0013\u001d";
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
