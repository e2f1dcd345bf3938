package com.tellenix.glservice.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.tellenix.glservice.MetricsUtil;
import com.tellenix.glservice.interfaces.configuration.ServiceConfiguration;
import com.tellenix.glservice.logging.LogLevel;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.service.ConfigService;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

// LoggingConfigurationImpl (bean logconf) and its configuration items: the threshold stored in the configuration is
// applied at start and again when it is set; a Graylog host is checked before it is taken.
class LoggingConfigurationTest {

    @Test
    void appliesTheStoredThresholdAtStartAndOnChange() throws Exception {
        ServiceConfiguration config = mock(ServiceConfiguration.class);
        when(config.getLoggingThreshold()).thenReturn(LogLevel.WARN);
        new LoggingConfigurationImpl.ConfigSource().addConfigItems();
        Logger server = (Logger) LoggerFactory.getLogger("com.tellenix");
        Level before = server.getLevel();
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.registerBean(ServiceConfiguration.class, () -> config);
            context.registerBean(MetricsUtil.class, () -> new MetricsUtil(new SimpleMeterRegistry()));
            context.registerBean("logconf", LoggingConfigurationImpl.class);
            context.refresh();
            assertEquals(Level.WARN, server.getLevel());

            when(config.getLoggingThreshold()).thenReturn(LogLevel.ERROR);
            ConfigService.setValue(null, null, "logging.threshold", List.of("ERROR"));
            assertEquals(Level.ERROR, server.getLevel());
        } finally {
            server.setLevel(before);
        }
    }

    @Test
    void refusesAGraylogHostItCannotRead() throws Exception {
        new LoggingConfigurationImpl.ConfigSource().addConfigItems();
        FlxException e = assertThrows(FlxException.class,
                () -> ConfigService.setValue(null, null, "graylog.host", List.of("udp graylog 12201 extra")));
        assertEquals("Invalid Graylog host", e.getMessage().substring(0, 20));
        ConfigService.setValue(null, null, "graylog.host", List.of(""));
        ConfigService.setValue(null, null, "graylog.host", List.of("udp graylog.example 12201"));
    }
}
