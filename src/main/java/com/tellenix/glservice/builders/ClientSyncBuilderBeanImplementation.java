package com.tellenix.glservice.builders;

import com.tellenix.glservice.binarybuilders.ClientSyncBuilderBean;

/**
 * Builds the client records of sync messages: the builder bean of the server's configuration.
 */
public class ClientSyncBuilderBeanImplementation implements ClientSyncBuilderBean {
}
