package com.tellenix.glservice.interfaces.configuration;

import com.tellenix.glservice.interfaces.outgoing.ProxyDetails;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.LogLevel;

/**
 * Server wide configuration used by logging, outgoing connections, sync and the VM checks.
 */
public interface ServiceConfiguration {

    /**
     * The logging and Graylog getters take no instance; they are server wide.
     */
    String getLoggingDirectory();

    LogLevel getLoggingThreshold();

    String getGraylogHost();

    LogLevel getGraylogThreshold();

    /** @return true if self-signed certificates are accepted on outgoing HTTPS connections */
    boolean getHttpsSelfSignedEnabled();

    ProxyDetails getProxyDetails();

    /** @return the back office (sync target) URL, or null when none is configured */
    String getLfsUrl();

    /** @return the interval between sync cycles */
    int getSyncRepeatInterval();

    /**
     * True turns off the virtual machine check altogether, whereas isVirtualServerAllowed is per
     * instance.
     */
    boolean isVirtualMachineCheckDisabled();

    /** @return true if the server may run on a virtual machine */
    boolean isVirtualServerAllowed(GlsServerInstance serverInstance);
}
