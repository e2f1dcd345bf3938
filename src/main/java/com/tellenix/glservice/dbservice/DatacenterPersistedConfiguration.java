package com.tellenix.glservice.dbservice;

import com.tellenix.glservice.interfaces.dbservice.PersistedConfiguration;

/**
 * The configuration of the data-center server, persisted in the database (bean `PersistedConfiguration`).
 */
public class DatacenterPersistedConfiguration implements PersistedConfiguration {
}
