package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.configuration.SyncConfiguration;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceIdentifiers;
import com.tellenix.glservice.interfaces.sync.SyncThrottle;
import com.tellenix.glservice.logging.FormatLogger;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;

/**
 * Implementation of the SyncServerInstanceSearch interface for data center deployments of GLS.
 */
@Profile("datacenter")
public class SyncServerInstanceSearchDataCenter implements SyncServerInstanceSearch {
    private static final FormatLogger log;

    private SyncConfiguration configuration;
    private DbService dbService;
    private SyncThrottle syncThrottle;
    private SyncStatistics syncStatistics;

    private static final String[] strings;
    
    /**
     * Constructor
     */
    public SyncServerInstanceSearchDataCenter() {
    }

    @Autowired
    public void setConfiguration(final SyncConfiguration configuration) {
        this.configuration = configuration;
    }

    @Autowired
    public void setDbService(final DbService dbService) {
        this.dbService = dbService;
    }

    @Autowired
    public void setSyncThrottle(final SyncThrottle syncThrottle) {
        this.syncThrottle = syncThrottle;
    }

    @Autowired
    public void setSyncStats(final SyncStatistics syncStats) {
        this.syncStatistics = syncStats;
    }

    /**
     * Partitions the incoming set of instances into lists, one per sync thread. No lists are returned
     * when the set is empty or sync sessions of that priority are still active.
     */
    private List<List<String>> partition(final Set<String> serverInstances, final int syncThreads, final boolean haveActiveSyncSessions) {
        
        if (serverInstances.isEmpty() || haveActiveSyncSessions) {
            return Collections.emptyList();
        }

        final int maxSize = (int) Math.ceil((double) serverInstances.size() / syncThreads);
        return Lists.partition(new ArrayList<>(serverInstances), maxSize);
    }

    @Override
    public InstancePriorities findServerInstances() {
        final boolean modeFlag = InstancePriorities.modeFlag();
        final boolean isNormalActive = syncStatistics.hasNormalSessions();
        final boolean isHighActive = syncStatistics.hasHighPrioritySessions();
        if (configuration.isHighPrioritySyncEnabled()) {
            if (isNormalActive && isHighActive) {
                return new InstancePriorities();
            }
        } else if (isNormalActive) {
            return new InstancePriorities();
        }

        final int syncThreads = Math.max(1, configuration.getSyncThreads());

        final Stopwatch stopwatch = Stopwatch.createStarted();
        final Set<GlsServerInstanceIdentifiers> instanceIds = dbService.getServerInstanceIdentifiers()
            .stream()
            .filter(i -> syncThrottle.isSyncAllowed(i.getServerInstanceId()))
            .filter(i -> configuration.isSyncEnabled(i.getServerInstanceId()))
            .collect(Collectors.toSet());
        final long millisec = stopwatch.elapsed(TimeUnit.MILLISECONDS);
        log.info(strings[1] + millisec + strings[2]);

        if (instanceIds.isEmpty()) {
            return new InstancePriorities();
        }

        // Bundle the instances up into one or more lists. When high priority syncs are enabled, the
        // high priority instances are split off and partitioned separately.
        final Set<String> allServerInstances = instanceIds.stream()
            .map(GlsServerInstanceIdentifiers::getServerInstanceId)
            .collect(Collectors.toSet());

        InstancePriorities value;

        selection: {
            if (configuration.isHighPrioritySyncEnabled()) {
                final Set<String> highPriorityInstances;
                {
                    final Stopwatch p = Stopwatch.createStarted();
                    highPriorityInstances = instanceIds
                        .stream()
                        .filter(i -> configuration.isHighPriority(i.getServerInstanceId(), i.getServerInstanceId(), i.getTenantId()))
                        .map(GlsServerInstanceIdentifiers::getServerInstanceId)
                        .collect(Collectors.toSet());
                    final long p1 = p.elapsed(TimeUnit.MILLISECONDS);
                    log.info(strings[3] + p1 + strings[4]);
                }
                if (!highPriorityInstances.isEmpty()) {
                    allServerInstances.removeAll(highPriorityInstances);
                }

                value = new InstancePriorities(partition(allServerInstances, syncThreads, isNormalActive),
                        partition(highPriorityInstances, syncThreads, isHighActive));
                if (modeFlag) {
                    break selection;
                }
            }

            value = new InstancePriorities(partition(allServerInstances, syncThreads, false), Collections.emptyList());
        }
        final InstancePriorities result = value;
        log.fmtLicensing(()->MessageFormat.format(strings[0], result));
        return value;
    }

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "7J_3\\\\X\u0017GP>\u001fP\u0016\u0008ZB$\u000f\u0015MTN";
        int encodedLength = "7J_3\\\\X\u0017GP>\u001fP\u0016\u0008ZB$\u000f\u0015MTN".length();
        char segmentLength = '\u0017';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 98;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (6 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) >= encodedLength) {
                break;
            }
            segmentLength = encoded.charAt(offset);
        }
        encoded = " X]6\u0017YSFE[7^DQ\u0014GV ^^Z\u0015ER<\u001dRGFE\\r\rNZ\u0005\u0011G=\u0011\\\u0014\u0012YZ!^[[\u0008V\u0009r\u0003F\\@) X]6\u0017YSFE[7^_]\u0001Y\u0013\"\u000c^[\u0014XG+^^Z\u0015ER<\u001dRGFE\\=\u0015\u0017\u0003F\\@";
        encodedLength = " X]6\u0017YSFE[7^DQ\u0014GV ^^Z\u0015ER<\u001dRGFE\\r\rNZ\u0005\u0011G=\u0011\\\u0014\u0012YZ!^[[\u0008V\u0009r\u0003F\\@) X]6\u0017YSFE[7^_]\u0001Y\u0013\"\u000c^[\u0014XG+^^Z\u0015ER<\u001dRGFE\\=\u0015\u0017\u0003F\\@".length();
        segmentLength = '5';
        offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 98;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (4 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) >= encodedLength) {
                break;
            }
            segmentLength = encoded.charAt(offset);
        }
        strings = decoded;
        log = FormatLogger.getLogger(SyncServerInstanceSearchDataCenter.class);
    }
}
