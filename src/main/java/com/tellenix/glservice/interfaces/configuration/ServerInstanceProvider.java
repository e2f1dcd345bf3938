package com.tellenix.glservice.interfaces.configuration;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

/**
 * Gives the one server instance of a locally deployed server.
 */
public interface ServerInstanceProvider {

    GlsServerInstance getSingleInstance();
}
