package com.tellenix.glservice.configuration;

import com.tellenix.glservice.interfaces.configuration.ServerConfiguration;
import com.tellenix.glservice.interfaces.configuration.ServiceConfiguration;
import com.tellenix.glservice.interfaces.configuration.SyncConfiguration;

/**
 * The configuration of a server: what logging, outgoing connections, checkout, scheduling and sync read.
 */
public interface DatacenterConfiguration extends ServiceConfiguration, ServerConfiguration, SyncConfiguration {
}
