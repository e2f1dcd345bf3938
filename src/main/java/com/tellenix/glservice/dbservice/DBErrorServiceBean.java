package com.tellenix.glservice.dbservice;

import com.tellenix.glservice.db.DbErrorService;

/**
 * Handles database errors (bean `dberror`).
 */
public class DBErrorServiceBean implements DbErrorService {
}
