package com.tellenix.glservice.interfaces.configuration;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.binary.HostId;

import java.util.List;
import java.util.Map;

/**
 * The host ids a server instance identifies itself with.
 */
public interface ServerInstanceHostId {

    /**
     * This gives one host id; getHostIds gives all of them.
     */
    HostId getHostId(GlsServerInstance serverInstance);

    List<HostId> getHostIds(GlsServerInstance serverInstance);

    /** @return the variables of the URL the server instance is reached at */
    Map<String, String> getUrlVariables(GlsServerInstance serverInstance);

    boolean hasHostId(GlsServerInstance serverInstance);

    /** @return true if the server instance can be reached by the back office: it has a host id */
    default boolean isAvailable(GlsServerInstance serverInstance) {
        // isAvailable and hasHostId agree unless an implementation overrides this default.
        return hasHostId(serverInstance);
    }
}
