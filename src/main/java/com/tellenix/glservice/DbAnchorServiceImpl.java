package com.tellenix.glservice;

import com.tellenix.glservice.dbanchoring.DbAnchorService;

/**
 * Anchors the server to its database (bean "dbanchorservice").
 */
public class DbAnchorServiceImpl implements DbAnchorService {
}
