/*
 * Getters for the host, port and optional user name and password of the proxy used by outgoing
 * connections.
 */
package com.tellenix.glservice.interfaces.outgoing;

/**
 * The proxy of outgoing connections.
 */
public interface ProxyDetails {

    boolean hasProxy();

    boolean hasUserNamePassword();

    String getProxyHost();

    int getProxyPort();

    String getProxyUser();

    String getProxyPassword();
}
