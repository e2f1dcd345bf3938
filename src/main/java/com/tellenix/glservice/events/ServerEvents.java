package com.tellenix.glservice.events;

/**
 * Events of the server.
 */
public interface ServerEvents {
}
