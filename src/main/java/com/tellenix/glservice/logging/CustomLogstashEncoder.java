/*
 * Builds a Logstash JSON encoder whose level provider is replaced by CategoryLevelJsonProvider,
 * and which uses CustomFieldNames when the static flag was set before construction.
 */
package com.tellenix.glservice.logging;

import net.logstash.logback.composite.JsonProvider;
import net.logstash.logback.composite.loggingevent.LogLevelJsonProvider;
import net.logstash.logback.composite.loggingevent.LoggingEventJsonProviders;
import net.logstash.logback.encoder.LogstashEncoder;

/**
 * Override LogstashEncoder here to implement custom encoding of fields.
 */
public class CustomLogstashEncoder extends LogstashEncoder {

  /**
   * Read only in the constructor, so enabling it affects encoders created afterwards, not existing
   * ones.
   */
  private static boolean customFieldNames = false;

  public static void enableCustomFieldNames() {
    customFieldNames = true;
  }

  public CustomLogstashEncoder() {
    super();

    // enable override of loglevel provider, so that it honors
    // the CATEGORY marker
    LoggingEventJsonProviders providers = this.getFormatter().getProviders();
    // Removing the stock provider first keeps each event from getting two level fields.
    removeLogLevelProvider(providers);

    providers.addLogLevel(new CategoryLevelJsonProvider());

    if(customFieldNames == true) {
      this.setFieldNames(new CustomFieldNames());
    }
  }

  private static void removeLogLevelProvider(LoggingEventJsonProviders providers) {
    LogLevelJsonProvider logLevelProvider = null;
    // Only the first LogLevelJsonProvider found is removed; if there is none, the provider list is
    // left unchanged.
    for (JsonProvider<?> provider : providers.getProviders()) {
      if (provider instanceof LogLevelJsonProvider) {
        logLevelProvider = (LogLevelJsonProvider) provider;
        break;
      }
    }
    if (logLevelProvider != null)
    {
      providers.removeProvider(logLevelProvider);
    }
  }
}
