package com.tellenix.glservice.dbanchoring;

/**
 * Anchors the server to its database.
 */
public interface DbAnchorService {
}
