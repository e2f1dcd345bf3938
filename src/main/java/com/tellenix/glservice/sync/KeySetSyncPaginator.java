package com.tellenix.glservice.sync;

import com.tellenix.glservice.MetricsUtil;
import com.tellenix.glservice.conversions.TimeFormats;
import com.tellenix.glservice.interfaces.configuration.ServerInstanceHostId;
import com.tellenix.glservice.interfaces.configuration.SyncConfiguration;
import com.tellenix.glservice.interfaces.dbservice.ClientPageQuery;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.outgoing.BinaryRequestSender;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsHostid;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.sync.SyncMessageOps;
import com.tellenix.glservice.interfaces.sync.SyncThrottle;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.types.FeatureType;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.MessageRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.SyncAcknowledgmentRecord;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;
import com.google.common.util.concurrent.RateLimiter;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Sends pages of standby clients to the back office and processes
 * the acknowledgments.
 */
public class KeySetSyncPaginator {
    private MetricsUtil metricsUtil;

    private static final FormatLogger logger = FormatLogger.getLogger(KeySetSyncPaginator.class);

    private static final String[] messages;

    // Messages are stored as two packed blocks of length-prefixed, xor-encoded segments.
    static {
        String[] decoded = new String[8];
        int count = 0;

        String packed = "{jJ?\u0001$\u0010[cK2R3O\u0008(}}A$Q3\u0016\\v@|@8\u0006_vV|U9UI3W%O5UEvW/@1\u0010\u00123_l\\\u0004F|J9";
        char segmentLength = '\u000f';
        int position = 0;
        while (true) {
            decoded[count++] = decode(packed.substring(position, position + segmentLength), 99);
            position += segmentLength;
            if (position >= packed.length()) {
                break;
            }
            segmentLength = packed.charAt(position);
            position++;
        }

        packed = "sbB7\u0009=\u0011I~B \u0009%M]!WeT~\u001cT;WfT~\u0006\u0013f\u000c7F,\u000fEwM @1\u0013\u0000`\u0018)\u0005~\u0014D;WaT\u0011SbB7\u0007-\u0018N\u007f\u00022H7\u0011UiI\u000bbZo\u001fv\u0011;fRo\u0011:tsItK?\u001eK;C2O7\u001eE;H=M~\u0013Oo\u000c5G-\nEi\u000c5\u0009-\u0004Nx\u000c9L-\u000eA|It^7\u0009H;O8@;\u0013Th\u0015SbB7\u0007,\u0018PwUz\\0\u0018XkI7];\u0019";
        segmentLength = '6';
        position = 0;
        while (true) {
            decoded[count++] = decode(packed.substring(position, position + segmentLength), 107);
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
                    key = 75;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 63;
                    break;
                case 4:
                    key = 66;
                    break;
                case 5:
                    key = 53;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (base ^ key));
        }
        return new String(chars).intern();
    }

    @Autowired
    private DbService dbService;

    @Autowired
    private SyncMessageOps syncMessageOps;

    @Autowired
    private SyncConfiguration configuration;

    @Autowired
    private SyncAckTx syncAckTransactions;

    @Autowired
    private SyncThrottle syncThrottle;

    @Autowired
    private BinaryRequestSender sender;

    @Autowired
    private SyncHelper syncHelper;

    @Autowired
    private ServerInstanceHostId serverHostIds;

    @Autowired
    public AtomicInteger inflightCounterGauge;
    
    private static final int STANDBY_CLIENT_PAGE_SIZE = 10;

    private RateLimiter rateLimiter;
    
    @Autowired
    public void setMetricsUtil(MetricsUtil metricsUtil) {
        this.metricsUtil = metricsUtil;
    }

    public void setRateLimiter(RateLimiter rateLimiter) {
        this.rateLimiter = rateLimiter;
    }

    public SyncPosition sync(GlsServerInstance instance,
                             final List<GlsClient> clients,
                             final Timestamp lastSyncTime,
                             final boolean extraLogging)
    throws FlxException {

        final String lfsUrl = configuration.getLfsUrl();
        boolean flagClear = InstancePriorities.isFlagClear();
        if(lfsUrl.equals(messages[2])) {
            return new SyncPosition(instance);
        }


        // Do not get feature status unless we have clients to sync
        final List featureStatuses;

        if (clients.isEmpty()) {
            featureStatuses = null;
        } else {
            featureStatuses = dbService.getFeatureStatuses(instance, FeatureType.METERED);
        }

        if (extraLogging) {
            for(GlsClient client : clients) {
                GlsHostid hostid = client.getRequestHostid();
                logger.fmtLicensing(messages[3],
                                    hostid.getHostidType(),
                                    hostid.getHostidValue(),
                                    TimeFormats.format(client.getUpdateTime()),
                                    client.getServedStatus(),
                                    client.getCorrelationId(),
                                    client.getId());
                // only trace the first standby client when the flag is clear.
                if(flagClear) { break; }
            }
        }

        Timestamp latestSyncTime = new Timestamp();
        GlsClient lastStandbyClient = clients.stream().reduce((first,second) -> second).orElse(null);
        if (null != lastStandbyClient) {
            latestSyncTime = lastStandbyClient.getUpdateTime();
        }

        final SyncMessageRecord syncRequest =
            syncMessageOps.createSyncMessage(instance,
                              clients,
                              featureStatuses,
                              lastSyncTime,
                              messages[5],
                              MessageRecord.BACK_OFFICE_ID_TYPE);
        final Record.PropertyMap binaryResponse;
        try {
            if (rateLimiter != null) {
                rateLimiter.acquire();
            }
            binaryResponse = sender.send(syncRequest,
                                                  lfsUrl,
                                                  serverHostIds.getHostIds(instance));
        } catch(FlxException e) {
            metricsUtil.counter(messages[4]).increment();
            throw e;
        }
        if (binaryResponse == null) {
            // no response from the back office
            if (syncRequest.hasClients()) {
                logger.warn(messages[6]);
            }
            return new SyncPosition(instance);
        }

        if(extraLogging) {
            logger.licensing(messages[0] + binaryResponse.toString(Record.PrintMode.COMPACT));
        }

        if(!binaryResponse.isMessageType(SharedConstants.PropMessageType.SYNC_ACKNOWLEDGMENT)) {
            // The back-office may not respond with a sync acknowledge
            metricsUtil.counter(messages[7]).increment();
            logger.fmtError(messages[1], binaryResponse);
            if(binaryResponse.isMessageType(SharedConstants.PropMessageType.ERROR)) {
                ErrorRecord err = new ErrorRecord(binaryResponse);
                syncThrottle.onSyncError(instance.getServerInstanceId(), err);
            }
            return new SyncPosition(instance);
        }

        syncThrottle.unblock(instance.getServerInstanceId());

        SyncAcknowledgmentRecord acknowledgment = new SyncAcknowledgmentRecord(binaryResponse);
        final Timestamp tsAck = syncHelper.processAcknowledgment(acknowledgment, instance);

        if(null != tsAck) {
            instance = syncAckTransactions
                       .syncAckDbActions(instance,
                                         acknowledgment,
                                         latestSyncTime,
                                         extraLogging);
            if (inflightCounterGauge.intValue() > 20) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        return new SyncPosition(instance, tsAck);
    }


    /**
     * Obtain a new ClientPageQuery instance which can be used to
     * obtain paginated client queries.
     */
    public ClientPageQuery createSyncToken(final GlsServerInstance instance) {
        return this.fetchPage(instance, new ClientFetcher(instance));
    }

    /**
     * Method that populates the next page of a paginated client query.
     *
     * @param instance
     * @param queryToken
     * @return queryToken
     */
    public ClientPageQuery fetchPage(final GlsServerInstance instance,
                                     final ClientPageQuery queryToken) {
        ClientFetcher pager = (ClientFetcher)queryToken;
        pager.fetchClients(dbService,
                           instance,
                           pager.getLastSyncTime(),
                           STANDBY_CLIENT_PAGE_SIZE);
        return queryToken;
    }

    /**
     * @return KeySetSyncPaginator logger object
     */
    static FormatLogger getLogger() {
        return logger;
    }

    // Returns the given exception unchanged.
    private static FlxException unwrap(FlxException e) {
        return e;
    }

}
