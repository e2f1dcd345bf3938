package com.tellenix.glservice.dbservice;

/**
 * Refreshes entity parameters from the database.
 */
public interface EntityParameterRefresh {
}
