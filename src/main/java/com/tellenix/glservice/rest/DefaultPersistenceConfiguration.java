package com.tellenix.glservice.rest;

import com.tellenix.glservice.jconfig.PersistenceConfiguration;

/**
 * Configuration of the persistence of REST objects (bean "persistenceConfiguration").
 */
public class DefaultPersistenceConfiguration implements PersistenceConfiguration {
}
