package com.tellenix.glservice.licensing;

import com.tellenix.glservice.interfaces.licensing.LicensingDbUpdates;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;

/**
 * Changes of the licensing state in the database (bean "lic.db.updates"). The changes are made on the stored
 * objects and saved when the licensing transaction they run in commits.
 */
public class LicensingDbUpdatesImplementation implements LicensingDbUpdates {
    private static final FormatLogger log = FormatLogger.getLogger(LicensingDbUpdatesImplementation.class);

    /**
     * Marks the concurrent features of the client returned, which gives their counts back to the server instance;
     * a client that returned them already is left as it is.
     */
    @Override
    public void releaseClient(GlsClient client, GlsServerInstance instance) {
        // A null flag counts as not returned, so only the first call sets the flag and logs. Later
        // calls change nothing.
        if (Boolean.TRUE.equals(client.getConcurrentReturned())) {
            return;
        }
        // Set on the stored client; it is saved when the licensing transaction commits.
        client.setConcurrentReturned(Boolean.TRUE);
        log.fmtLicensing("Client {0} of server instance {1} released its concurrent features", client.getId(),
                instance.getServerInstanceId());
    }
}
