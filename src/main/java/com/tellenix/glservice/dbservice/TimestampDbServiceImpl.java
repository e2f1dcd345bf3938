package com.tellenix.glservice.dbservice;

import com.tellenix.glservice.interfaces.dbservice.TimestampDbService;

/**
 * Time as the database sees it (bean `timestampService`).
 */
public class TimestampDbServiceImpl implements TimestampDbService {
}
