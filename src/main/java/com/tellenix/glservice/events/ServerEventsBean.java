package com.tellenix.glservice.events;

/**
 * Events of the server (bean "events").
 */
public class ServerEventsBean implements ServerEvents {
}
