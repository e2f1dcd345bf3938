package com.tellenix.glservice.serverhostids;

import com.tellenix.lm.binary.HostId;

/**
 * The host ids of a locally deployed server.
 */
public interface LocallyDeployedServerHostids {

    /** @return the host id the server uses, or null if none is selected */
    HostId activeServerHostId();
}
