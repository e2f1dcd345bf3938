package com.tellenix.glservice.sync;

import com.tellenix.glservice.conversions.TimeFormats;
import com.tellenix.glservice.db.LicensingTransaction;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.dbservice.InstanceMutex;
import com.tellenix.glservice.interfaces.dbservice.InstanceMutexGuard;
import com.tellenix.glservice.interfaces.dbservice.LockType;
import com.tellenix.glservice.interfaces.licensing.LicensingDbUpdates;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.sync.OfflineSyncInstance;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.binary.Record.PropertyMap;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.binary.SyncAcknowledgmentRecord;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;

import org.springframework.beans.factory.annotation.Autowired;

public class OfflineSyncInstanceImpl implements OfflineSyncInstance {

    private final static FormatLogger log = FormatLogger.getLogger(OfflineSyncInstanceImpl.class);

    @Autowired
    private DbService dbService;

    @Autowired
    private LicensingDbUpdates licensing;

    @Autowired
    private InstanceMutex instanceMutex;

    @Autowired
    private SyncAckTx syncAckTransactions;

    @Autowired
    private SyncHelper syncHelper;

    private static final String[] MESSAGES;

    // The message table is stored packed and decoded once at class initialisation
    static {
        String[] messages = new String[5];
        int count = unpack("L*\u0010_$-lE)\u0017I/1!j%\u0008t9(.N\"\u0004\u007f2\u0015L*\u0010_$-lX?\ry\u001f1\u0012Y)\u0004h3,1\u0014L*\u0010_$-lJ%\u0008S8\u000f0D!\u0011\u007f%,%d \u0005v?1'\u000b5\u001at5\u007f#H-\ru!3'O!\u000e\u007f8+b[4\u000cy3,1N\"", '\u001a', 84, messages, 0);
        unpack("N\n/\\\u0015\u001b\r!\u001f0^\u001fOHm\r:D\\\u0006\u0011o\u000fiKL\u0008D!\u0000(C\u0008U\u0007g\n%Y\u0012\u0010Hr\u0015'S\\\u000eY|B", '3', 126, messages, count);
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
                return 127;
            case 1:
                return 18;
            case 2:
                return 55;
            case 3:
                return 78;
            case 4:
                return 2;
            case 5:
                return 11;
            default:
                return 22;
        }
    }

    @Override
    @LicensingTransaction
    public SyncMessageRecord generateSyncMessage(GlsServerInstance serverInstance, boolean fullSync)
            throws FlxException {

        final boolean offlineFlag = InstancePriorities.isFlag();

        try (InstanceMutexGuard guard = new InstanceMutexGuard(this.instanceMutex,
                serverInstance, LockType.SYNC);) {
            if (guard.tryAcquire()) {
                this.syncHelper.checkReady(serverInstance);
                final Timestamp lastSync = serverInstance.getLastSyncTime();
                final Timestamp lastOfflineSync = serverInstance.getLastOfflineSyncTime();

                if (log.isDebugEnabled()) {
                    log.fmtDebug(MESSAGES[4],
                            TimeFormats.formatTimestamp(lastSync), TimeFormats.formatTimestamp(lastOfflineSync));
                }

                Timestamp lastSyncTime = lastOfflineSync;

                if (lastSyncTime.getMilliseconds() == 0) {
                    lastSyncTime = lastSync;
                }

                final Timestamp syncTime = (fullSync ? (offlineFlag ? lastSyncTime : lastSync) : lastSyncTime);
                return this.syncHelper.buildSyncMessage(serverInstance, syncTime);
            }
            throw new FlxException(MESSAGES[1]);
        }

    }

    @Override
    public void processSyncAcknowledgment(
            GlsServerInstance serverInstance, PropertyMap ackRecord, StatusList statusList)
            throws FlxException {

        final boolean offlineFlag = InstancePriorities.isAltFlag();

        if (ackRecord == null) {
            return;
        }
        if (!ackRecord.isMessageType(PropMessageType.SYNC_ACKNOWLEDGMENT)) {
            throw new FlxException(MESSAGES[0], new Object[]{ackRecord.getMessageType()});
        }

        try (InstanceMutexGuard guard = new InstanceMutexGuard(this.instanceMutex,
                serverInstance, LockType.SYNC);) {
            if (guard.tryAcquire()) {
                this.syncHelper.checkReady(serverInstance);
                final SyncAcknowledgmentRecord ack = new SyncAcknowledgmentRecord(ackRecord);
                this.syncHelper.processAcknowledgment(ack, serverInstance);
                statusList.addAll(ack.getStatusList().getAll());
                this.syncAckTransactions.syncAckDbActions(
                        serverInstance, ack, null, false);

                log.info(MESSAGES[3]);
                if (offlineFlag) {
                    return;
                }
            }
            throw new FlxException(MESSAGES[2]);
        }
    }
}
