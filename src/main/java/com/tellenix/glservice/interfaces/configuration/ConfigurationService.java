package com.tellenix.glservice.interfaces.configuration;

import com.tellenix.glservice.interfaces.outgoing.ProxyDetails;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.LogLevel;
import com.tellenix.glservice.types.CheckoutScript;

/**
 * Configuration values of the server, read from the persisted configuration.
 */
public interface ConfigurationService {

    /** @return the directory of the log files */
    String getLoggingDirectory();

    /** @return the threshold of the server log */
    LogLevel getLoggingThreshold();

    /** @return the Graylog host, or null when none is configured */
    String getGraylogHost();

    /** @return the threshold of the messages sent to Graylog */
    LogLevel getGraylogThreshold();

    /** @return the checkout script of a server instance, or null if it has none */
    CheckoutScript getCheckoutScript(GlsServerInstance serverInstance);

    /** @return the proxy used for outgoing connections, or null */
    ProxyDetails getProxyDetails();

    /** @return true if a client's correlation id overrides the stored one */
    boolean isOverrideCorrelationIdConfigured(GlsServerInstance server);
}
