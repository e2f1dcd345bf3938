package com.tellenix.glservice.events;

/**
 * Manages the events of the server (bean "eventManager").
 */
public class EventManager {
}
