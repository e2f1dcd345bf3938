/*
 * Registers processor, open-file and uptime meters on whatever registry bindTo is given, creating
 * a new binder each time. It also holds a static array of schema customisers, set and read through
 * its accessors; bindTo does not read it.
 */
package com.tellenix.glservice;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.binder.MeterBinder;
import io.micrometer.core.instrument.binder.system.FileDescriptorMetrics;
import io.micrometer.core.instrument.binder.system.ProcessorMetrics;
import io.micrometer.core.instrument.binder.system.UptimeMetrics;

/**
 * Binds the operating system's metrics (processor, open files, uptime) to the meter registry.
 */
public class OsMetricsBinder implements MeterBinder {

    private static SortedSchemasCustomiser[] customisers;

    public static SortedSchemasCustomiser[] getCustomisers() {
        return customisers;
    }

    public static void setCustomisers(SortedSchemasCustomiser[] newCustomisers) {
        customisers = newCustomisers;
    }

    @Override
    public void bindTo(MeterRegistry registry) {
        new ProcessorMetrics().bindTo(registry);
        new FileDescriptorMetrics().bindTo(registry);
        new UptimeMetrics().bindTo(registry);
    }
}
