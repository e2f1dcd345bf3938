package com.tellenix.glservice.sync;

import com.tellenix.glservice.conversions.TimeFormats;
import com.tellenix.glservice.db.LicensingTransaction;
import com.tellenix.glservice.interfaces.ClientActivityService;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.DbParameters;
import com.tellenix.glservice.interfaces.persistence.GlsClientDeleteSubset;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceSyncData;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.lm.binary.SyncAcknowledgmentRecord;
import com.tellenix.lm.binary.Timestamp;
import com.google.common.base.Stopwatch;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.glowroot.agent.api.Instrumentation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller("")
public class SyncAckKeySetTransactions implements SyncAckTx {

    private static final FormatLogger log = FormatLogger.getLogger(SyncAckKeySetTransactions.class);
    private static final int DEFAULT_BATCH_SIZE = 10;
    private static final int H2_BATCH_SIZE = 100;

    @Autowired
    private DbService dbService;

    @Autowired
    private DbParameters dbParameters;

    @Autowired
    private ClientActivityService clientActivity;

    private static final String[] MESSAGES;

    // The message table is stored packed and decoded once at class initialisation
    static {
        String[] messages = new String[5];
        int count = unpack("a8\\\u0004P\u00023ymE\u0004@\u00174\u007ffUW\u0003\u001f8vmUAG[4t(Z\u0015^[.oj\u000cFB\u000f>rmR\u0008\u0003\u0000og(LW)^mMAW\u00123}(R]M\u00188~(BHJ\u001e3n{\u0001QS\u001f<nmE\u0004V\u000b}ng\u0001_\u0013\u0006V^mMAW\u001e9:{XJ@\u001e9:kMMF\u0015):s\u0011Y\u0003\u0014;:`NWW[4~(Z\u0015^A}oxEEW\u001e9:s\u0013Y\u000f[8bxHVF\u0008}a;\\\u0008\u0003\u00182hzDHB\u000f4uf\u0001MG[&.u\u001bIqOG\u0003\u001a>qfNSO\u001e9}mE\u0004V\u000b}ng\u0001_\u0013\u0006", '5', 102, messages, 0);
        unpack("\u001f,\u000c\u0000\u0016_x{2P\u0018BIe5*\u0005\u0001BYp2,\u000e\u0011\u0011\u001au5i\u001bT\u001f\u001ah)(\u000e\u0016\u0003Yh2&\u000e\u0016B\u0012gi4@\u0008\u0011\u0013", '7', 39, messages, count);
        MESSAGES = messages;
    }

    /**
     * Decodes length-prefixed chunks of {@code packed} into {@code out}, starting at index {@code count};
     * returns the next free index.
     */
    private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 124;
            case 1:
                return 110;
            case 2:
                return 71;
            case 3:
                return 66;
            case 4:
                return 69;
            case 5:
                return 29;
            default:
                return 59;
        }
    }

    @Override
    @LicensingTransaction(priority = 2)
    @Instrumentation.Transaction(transactionType = "Sync", transactionName = "sync delete",
            traceHeadline = "sync delete", timer = "sync delete")
    public GlsServerInstance syncAckDbActions(GlsServerInstance serverInstance,
            SyncAcknowledgmentRecord ack, Timestamp lastClientModTime, boolean extraLogging) {

        final boolean offlineFlag = InstancePriorities.isAltFlag();

        GlsServerInstanceSyncData serverData = serverInstance.getSyncData();
        // Update sync times
        serverData.setLastSyncTime(ack.getLastSyncTime());
        serverData.setLastOfflineSyncTime(ack.getLastSyncTime());

        serverData.setLastBackOfficeConnection(this.dbService.currentTime());

        if (null != lastClientModTime) {
            serverData.setLastSyncClientModTime(lastClientModTime);
            if (!offlineFlag) {
                serverData.setLastBackOfficeSyncSessionTime(this.dbService.currentTime());
            }
        } else {
            serverData.setLastBackOfficeSyncSessionTime(this.dbService.currentTime());
        }

        this.deleteSyncedClients(serverInstance, lastClientModTime, extraLogging);

        if (serverInstance.getHostUUID() == null) {
            serverInstance.setHostUUID(ack.getHostUUID());
        }
        return this.dbService.saveServerInstance(serverInstance);
    }

    private void deleteSyncedClients(GlsServerInstance instance, Timestamp endTime,
            boolean extraLogging) {
        final boolean offlineFlag = InstancePriorities.isFlag();

        if (endTime == null || endTime.getTime() == 0) {
            return;
        }

        log.fmtDebug(MESSAGES[3], TimeFormats.formatTimestamp(endTime));

        int clientDeleted = 0;
        int subTransactionCount = 0;
        Timestamp deleteEndTime = new Timestamp(endTime);
        Timestamp serverToServerEndTime = instance.getLastServerToServerSyncTime();
        if (serverToServerEndTime.getSeconds() > 0) {
            deleteEndTime = Timestamp.min(serverToServerEndTime, endTime);
            log.fmtDebug(MESSAGES[1], TimeFormats.formatTimestamp(deleteEndTime));
        }

        final Stopwatch timer = Stopwatch.createStarted();

        final int batchSize = dbParameters.isH2() ? H2_BATCH_SIZE
                : DEFAULT_BATCH_SIZE;

        List<GlsClientDeleteSubset> clientsToDelete =
                this.dbService.findSyncedClientsToDelete(instance, deleteEndTime, batchSize);

        while (!clientsToDelete.isEmpty()) {
            List<Long> keySet = clientsToDelete.stream()
                    .map(GlsClientDeleteSubset::getId)
                    .collect(Collectors.toList());

            if (offlineFlag) {
                break;
            }

            if (extraLogging) {
                for (final GlsClientDeleteSubset r : clientsToDelete) {
                    log.fmtLicensing(MESSAGES[2], r.getId(), r.getRequestHostid(),
                            TimeFormats.formatDate(new Date(r.getUpdateTime())),
                            TimeFormats.formatDate(new Date(r.getExpires())),
                            r.getCorrelationId());
                }
            }
            this.dbService.deleteSyncedClientsByIds(keySet);
            clientDeleted += keySet.size();
            subTransactionCount += 1;

            clientsToDelete =
                    this.dbService.findSyncedClientsToDelete(instance, deleteEndTime, batchSize);
        }

        if (extraLogging) {
            log.fmtLicensing(MESSAGES[0], clientDeleted, subTransactionCount,
                    timer.elapsed(TimeUnit.MILLISECONDS));
            if (offlineFlag) {
                log.fmtDebug(MESSAGES[4],
                        clientDeleted, subTransactionCount, timer.elapsed(TimeUnit.MILLISECONDS));
            }
        } else {
            log.fmtDebug(MESSAGES[4],
                    clientDeleted, subTransactionCount, timer.elapsed(TimeUnit.MILLISECONDS));
        }

        clientActivity.recordDeletedClients(instance, clientDeleted);
    }

}
