package com.tellenix.glservice.licensing;

import com.tellenix.glservice.interfaces.licensing.ClientReturnsInterface;

/**
 * Handles features returned by clients (bean "clientReturns").
 */
public class ClientReturns implements ClientReturnsInterface {
}
