package com.tellenix.glservice.dbbinding;

/**
 * Binding information kept in the database.
 */
public interface DbBindingInfoService {
}
