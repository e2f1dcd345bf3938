package com.tellenix.glservice;

import com.tellenix.glservice.interfaces.ClientActivity;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;

/**
 * Records activity on the clients of the server instances in the licensing log (bean "clientActivity").
 */
public class ClientActivityBean implements ClientActivity {
    private static final FormatLogger log = FormatLogger.getLogger(ClientActivityBean.class);

    @Override
    public void recordDeletedClients(GlsServerInstance instance, int count) {
        // A zero or negative count writes nothing, so a pass that deleted no clients leaves no
        // licensing log entry.
        if (count > 0) {
            log.fmtLicensing("{0} clients deleted from server instance {1}", count, instance.getServerInstanceId());
        }
    }
}
