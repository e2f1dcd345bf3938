package com.tellenix.glservice.interfaces.dbservice;

/**
 * Database access of the front end.
 */
public interface FrontEndDbService {
}
