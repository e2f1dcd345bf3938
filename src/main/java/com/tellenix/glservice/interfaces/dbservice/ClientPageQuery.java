package com.tellenix.glservice.interfaces.dbservice;

/**
 * Token of a paginated query of clients.
 */
public interface ClientPageQuery {
}
