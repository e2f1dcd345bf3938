package com.tellenix.glservice;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;

/**
 * Access to the server's meter registry.
 */
public class MetricsUtil {

    private final MeterRegistry registry;

    public MetricsUtil(MeterRegistry registry) {
        this.registry = registry;
    }

    /**
     * @param name the counter name
     * @param tags tag keys and values, in pairs
     * @return the counter of that name and tags, registered on first use
     */
    public Counter counter(String name, String... tags) {
        // Tags must come in key-value pairs, and Micrometer rejects an odd count. The same name
        // and tags give back the registered counter.
        return registry.counter(name, tags);
    }
}
