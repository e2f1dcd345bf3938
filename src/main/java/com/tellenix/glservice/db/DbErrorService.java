package com.tellenix.glservice.db;

/**
 * Handles database errors.
 */
public interface DbErrorService {
}
