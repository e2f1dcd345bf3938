package com.tellenix.glservice.interfaces.dbservice;

/**
 * Time as the database sees it.
 */
public interface TimestampDbService {
}
