package com.tellenix.glservice.logging;

import com.tellenix.glservice.conversions.TimeFormats;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsHostid;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.FeatureSync;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.SyncRequestRecord;

/**
 * Formats the server's records and sync messages for the log.
 */
public final class LogFormatter {

    private LogFormatter() {
    }

    /** @return the instance's id and tenant */
    public static String format(GlsServerInstance instance) {
        // A null instance is printed as "null" rather than throwing.
        return instance == null ? "null" : instance.getServerInstanceId() + "/" + instance.getTenantId();
    }

    /** Logs the header of a sync request at debug level. */
    public static void logSyncRequest(FormatLogger logger, SyncRequestRecord request) {
        // The pattern uses MessageFormat {n} placeholders, and fmtDebug skips formatting while
        // debug is off.
        logger.fmtDebug("sync request from {0} ({1}): last sync {2}, max records {3}", request.getSourceId(),
                request.getSourceIdType(), TimeFormats.format(request.getLastSyncTime()), request.getMaxRecords());
    }

    /** Logs a client record of a sync message at debug level, after the label. */
    public static void logClientSync(FormatLogger logger, String label, ClientSync client) {
        // The label and client text are joined before the debug check, so this string is built
        // even when debug is off.
        logger.debug(label + client);
    }

    /** Logs a whole sync message at debug level. */
    public static void logRecord(FormatLogger logger, SyncMessageRecord message) throws FlxException {
        // The pretty text is built even when debug is off, and a FlxException reaches the caller.
        logger.debug(message.getPropertyMap().toString(Record.PrintMode.PRETTY));
    }

    /** @return the client's id, host id, update time and served status */
    public static String formatClient(GlsClient client) {
        if (client == null) {
            return "null";
        }
        final GlsHostid hostid = client.getHostid();
        // A client without a host id shows "-" in its place, e.g. "42 - updated ...".
        return client.getId() + " " + (hostid == null ? "-" : hostid.getHostidType() + ":" + hostid.getHostidValue())
                + " updated " + TimeFormats.format(client.getUpdateTime()) + " " + client.getServedStatus();
    }

    /** @return the feature's id, name, version and count */
    public static String formatFeature(GlsFeature feature) {
        return feature == null ? "null" : feature.getFeatureId() + " " + feature.getFeatureName() + " "
                + feature.getFeatureVersion() + " count " + feature.getFeatureCount();
    }

    /** @return the feature record's id, count and expiry */
    public static String formatFeatureSync(FeatureSync feature) {
        return feature == null ? "null" : feature.getFeatureId() + " count " + feature.getLongCount() + " expires "
                + TimeFormats.format(feature.getExpiration());
    }
}
