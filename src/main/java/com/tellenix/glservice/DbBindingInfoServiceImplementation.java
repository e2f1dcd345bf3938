package com.tellenix.glservice;

import com.tellenix.glservice.dbbinding.DbBindingInfoService;

/**
 * Binding information kept in the database (bean "dbbindingservice").
 */
public class DbBindingInfoServiceImplementation implements DbBindingInfoService {
}
