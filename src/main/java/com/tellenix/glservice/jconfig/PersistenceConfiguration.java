package com.tellenix.glservice.jconfig;

/**
 * Configuration of the persistence of REST objects.
 */
public interface PersistenceConfiguration {
}
