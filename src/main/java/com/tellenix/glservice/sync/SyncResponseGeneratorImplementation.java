package com.tellenix.glservice.sync;

import com.tellenix.glservice.conversions.TimeFormats;
import com.tellenix.glservice.db.LicensingTransaction;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceSyncData;
import com.tellenix.glservice.interfaces.sync.SyncMessageOps;
import com.tellenix.glservice.interfaces.sync.SyncResponseGenerator;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.logging.LogFormatter;
import com.tellenix.glservice.types.FeatureType;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.MessageRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.SyncRequestRecord;
import com.tellenix.lm.binary.Timestamp;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class SyncResponseGeneratorImplementation implements SyncResponseGenerator {
    private static final FormatLogger log;

    @Autowired
    private SyncMessageOps syncMessageOps;
    
    @Autowired
    private DbService dbService;

    private static final String[] strings;
    
    @LicensingTransaction
    public MessageRecord generate(GlsServerInstance instance, Record.PropertyMap properties)
        throws FlxException {
        
        boolean guard = InstancePriorities.guardFlag();
        SyncRequestRecord syncRequest = new SyncRequestRecord(properties);
        
        if (log.isDebugEnabled()) {
        	LogFormatter.logSyncRequest(log, syncRequest);
        }
        
        Timestamp lastSyncTime = syncRequest.getLastSyncTime();
        Timestamp lastServerSyncTime = instance.getLastServerToServerSyncTime();
        
        if (lastServerSyncTime == null ||
            lastSyncTime.compareTo(lastServerSyncTime) > 0) {
            
            GlsServerInstanceSyncData syncData = instance.getSyncData();
            log.fmtTrace(strings[1], TimeFormats.format(lastSyncTime));
            syncData.setLastServerToServerSyncTime(lastSyncTime);
            instance = dbService.saveServerInstance(instance);
        }
        
        List syncClientData = dbService.findSyncClients(instance,
                lastSyncTime, syncRequest.getMaxRecords());
        List configuredFeatures = dbService.findFeatures(instance,
                FeatureType.METERED);
        
        SyncMessageRecord syncResponse =
                syncMessageOps.createSyncMessage(instance, syncClientData, configuredFeatures,
                        lastSyncTime, syncRequest.getSourceId(), syncRequest.getSourceIdType());
        
        for (ClientSync cs : syncResponse.getClients()) {
            LogFormatter.logClientSync(log, strings[0], cs);
            if (guard) {
                break;
            }
        }
        
        return syncResponse;
    }

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "JJt\u00059$Qq[lI\u001fKVj\n`vCiZa\u001a4>\u0006{Cm\u000c.pU8Nb\u001d%v\u0006c\u001fy";
        int encodedLength = "JJt\u00059$Qq[lI\u001fKVj\n`vCiZa\u001a4>\u0006{Cm\u000c.pU8Nb\u001d%v\u0006c\u001fy".length();
        char segmentLength = '\u000b';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (71 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) >= encodedLength) {
                break;
            }
            segmentLength = encoded.charAt(offset);
        }
        strings = decoded;
        log = FormatLogger.getLogger(SyncResponseGeneratorImplementation.class);
    }
}
