package com.tellenix.glservice.dbservice;

import com.tellenix.glservice.interfaces.dbservice.FrontEndDbService;

/**
 * Database access of the front end (bean `FrontEndDbService`).
 */
public class FrontEndDbServiceImpl implements FrontEndDbService {
}
