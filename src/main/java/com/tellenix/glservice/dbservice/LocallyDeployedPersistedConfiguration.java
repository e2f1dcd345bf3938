package com.tellenix.glservice.dbservice;

import com.tellenix.glservice.interfaces.dbservice.PersistedConfiguration;

/**
 * The configuration of the local server, persisted in its database (bean `PersistedConfiguration`).
 */
public class LocallyDeployedPersistedConfiguration implements PersistedConfiguration {
}
