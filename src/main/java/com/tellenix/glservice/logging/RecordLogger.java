package com.tellenix.glservice.logging;

import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.Record;

/**
 * Logs the capability responses the server receives.
 */
public final class RecordLogger {

    private RecordLogger() {
    }

    /** Logs the response in the licensing log, in full at debug level. */
    public static void log(FormatLogger logger, CapabilityResponseRecord record) {
        // The confirmation suffix appears only when a confirmation request is needed.
        logger.licensing("capability response received, statuses " + record.getStatusList()
                + (record.isConfirmationRequestNeeded() ? ", confirmation needed" : ""));
        // The check skips building the pretty-printed property map when debug is off.
        if (logger.isDebugEnabled()) {
            logger.debug(record.getPropertyMap().toString(Record.PrintMode.PRETTY));
        }
    }
}
