/*
 * Reconfigures the Graylog appender of the running logging configuration whenever a Graylog
 * setting changes, reaching it through the static instance.
 */
package com.tellenix.glservice.configuration;

import com.tellenix.glservice.interfaces.persistence.GlsProvider;
import com.tellenix.lm.bs.domain.ConfigSet;
import com.tellenix.lm.bs.service.ConfigService;

import java.util.List;

class GraylogSettingsListener extends ConfigService.Listener<GlsProvider> {
   final LoggingConfigurationImpl.ConfigSource source;

   GraylogSettingsListener(LoggingConfigurationImpl.ConfigSource source) {
      this.source = source;
   }

   @Override
   public void notify(GlsProvider provider, ConfigSet set, ConfigService.ConfigItem item, List<Object> values) {
      // The instance is stored only by initializeLogging, so a change arriving before logging
      // setup is ignored here.
      if (LoggingConfigurationImpl.getInstance() != null) {
         LoggingConfigurationImpl.reconfigureGraylog(LoggingConfigurationImpl.getInstance());
      }
   }
}
