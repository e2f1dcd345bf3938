package com.tellenix.glservice.dbservice;

/**
 * Refreshes entity parameters from the database (bean `erefresh`).
 */
public class EntityParameterRefreshImpl implements EntityParameterRefresh {
}
