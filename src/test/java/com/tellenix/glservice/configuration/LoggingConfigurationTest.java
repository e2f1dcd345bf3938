/*
 * Starts the logconf bean in small Spring contexts and checks what reaches the log files, a
 * Graylog listener and the com.tellenix logger level. startServer copies the two Logback files
 * into a fake war under a temporary directory and starts the context with the clswar profile and a
 * mock servlet context. The context closes again right away, and the tests then log and read the
 * files. Tests that change settings at run time first register the configuration items, then call
 * ConfigService.setValue and check the effect. resetLogback runs after every test because Logback,
 * the system properties and the effective level are shared across tests.
 */
package com.tellenix.glservice.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import ch.qos.logback.classic.BasicConfigurator;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.tellenix.glservice.MetricsUtil;
import com.tellenix.glservice.interfaces.configuration.ServiceConfiguration;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.logging.LogLevel;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.service.ConfigService;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.ServletContextAwareProcessor;

// LoggingConfigurationImpl (bean logconf) and its configuration items: the threshold stored in the configuration is
// applied at start and again when it is set; a Graylog host is checked before it is taken. Deployed as a war
// (profile clswar) it logs to a file in the configured directory, plain or JSON, and to the configured Graylog host.
class LoggingConfigurationTest {

    /**
     * A fresh directory for each test, holding the fake war and the configured logs directory.
     */
    @TempDir
    Path dir;

    /**
     * Clears these system properties and puts the effective level back to INFO. It then resets the
     * Logback context to its basic console setup, so no appender, level or file from one test
     * reaches the next.
     */
    @AfterEach
    void resetLogback() {
        for (String p : new String[] {"gls.log.dir", "gls.log.file", "gls.log.maxHistory", "gls.log.sizeCap",
                "ENABLE_JSON_FILE"}) {
            System.clearProperty(p);
        }
        FormatLogger.setEffectiveLogLevel(LogLevel.INFO);
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        context.reset();
        BasicConfigurator configurator = new BasicConfigurator();
        configurator.setContext(context);
        configurator.configure(context);
    }

    // logconf as the server creates it in a war deployed at /gls
    private void startServer(ServiceConfiguration config) throws Exception {
        // Each Logback file is copied from the test classpath into WEB-INF/classes of the fake
        // war.
        Path classes = Files.createDirectories(dir.resolve("war/WEB-INF/classes"));
        for (String file : new String[] {"logback-text.xml", "logback-json.xml"}) {
            try (InputStream in = getClass().getResourceAsStream("/" + file)) {
                Files.copy(in, classes.resolve(file));
            }
        }
        // The servlet context is rooted at the fake war and answers to /gls.
        MockServletContext servletContext = new MockServletContext("file:" + dir.resolve("war"));
        servletContext.setContextPath("/gls");
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.getEnvironment().setActiveProfiles("clswar");
            // Beans that implement ServletContextAware receive the mock servlet context.
            context.getBeanFactory().addBeanPostProcessor(new ServletContextAwareProcessor(servletContext));
            context.registerBean(ServiceConfiguration.class, () -> config);
            context.registerBean(MetricsUtil.class, () -> new MetricsUtil(new SimpleMeterRegistry()));
            context.registerBean("logconf", LoggingConfigurationImpl.class);
            // The context closes as soon as refresh returns. The tests then log after this point,
            // so they rely on the Logback setup made at start remaining in place.
            context.refresh();
        }
    }

    /**
     * Only the threshold and the logs directory are stubbed. Every other getter returns Mockito's
     * default, null for objects, so no Graylog host is configured unless a test stubs one.
     */
    private ServiceConfiguration config(LogLevel threshold) {
        ServiceConfiguration config = mock(ServiceConfiguration.class);
        when(config.getLoggingThreshold()).thenReturn(threshold);
        when(config.getLoggingDirectory()).thenReturn(dir.resolve("logs").toString());
        return config;
    }

    @Test
    void logsGoToTheConfiguredDirectory() throws Exception {
        startServer(config(LogLevel.INFO));
        // The text file is expected in the configured directory, with the servlet container's
        // server info among the start-up lines.
        String text = Files.readString(dir.resolve("logs/cls-text.log"));
        assertTrue(text.contains("com.tellenix  Server info: MockServletContext"), text);
    }

    @Test
    void jsonFileCarriesCustomFieldNamesAndCategoryLevels() throws Exception {
        // Switches the file output to JSON. resetLogback clears the property again.
        System.setProperty("ENABLE_JSON_FILE", "true");
        startServer(config(LogLevel.LICENSING));
        // With the threshold at LICENSING, this custom-level line is let through and is the last
        // one written.
        FormatLogger.getLogger(LoggingConfigurationTest.class).licensing("licence checked");

        List<String> lines = Files.readAllLines(dir.resolve("logs/cls-json.log"));
        // The last JSON line must name its level "LICENSING" and the logger under the field name
        // "logger.name".
        JsonNode licensing = new ObjectMapper().readTree(lines.get(lines.size() - 1));
        assertEquals("LICENSING", licensing.get("level").asText());
        assertEquals(LoggingConfigurationTest.class.getName(), licensing.get("logger.name").asText());
    }

    @Test
    void configuredGraylogHostReceivesGelf() throws Exception {
        // Registers the configuration items, so that the setValue call on graylog.threshold later
        // in this test reaches them.
        new LoggingConfigurationImpl.ConfigSource().addConfigItems();
        // A UDP socket on a free loopback port stands in for Graylog. The 10-second timeout makes
        // each receive throw rather than wait forever.
        try (DatagramSocket graylog = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            graylog.setSoTimeout(10000);
            ServiceConfiguration config = config(LogLevel.INFO);
            // The host is given as three words: protocol, host name and port.
            when(config.getGraylogHost()).thenReturn("udp localhost " + graylog.getLocalPort());
            when(config.getGraylogThreshold()).thenReturn(LogLevel.WARN);
            startServer(config); // its INFO lines stay below the Graylog threshold
            LoggerFactory.getLogger("com.tellenix").warn("to graylog");

            assertEquals("to graylog", receiveGelf(graylog));

            // a lower threshold takes the place of the higher one
            when(config.getGraylogThreshold()).thenReturn(LogLevel.INFO);
            ConfigService.setValue(null, null, "graylog.threshold", List.of("INFO"));
            LoggerFactory.getLogger("com.tellenix").info("lowered");
            // Each receive still waits at most 10 seconds. If "lowered" never arrives, the timeout
            // ends the test with an exception.
            while (!"lowered".equals(receiveGelf(graylog))) {
                // the server's own INFO lines may come first
            }
        }
    }

    // the short message of the next GELF packet
    private static String receiveGelf(DatagramSocket graylog) throws Exception {
        // The packet is read as gzip-compressed JSON, and only its short_message field is
        // returned.
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        graylog.receive(packet);
        JsonNode message = new ObjectMapper().readTree(new GZIPInputStream(
                new ByteArrayInputStream(packet.getData(), 0, packet.getLength())));
        return message.get("short_message").asText();
    }

    @Test
    void appliesTheStoredThresholdAtStartAndOnChange() throws Exception {
        // This context has neither the clswar profile nor a servlet context, so only the threshold
        // setting is exercised.
        ServiceConfiguration config = mock(ServiceConfiguration.class);
        when(config.getLoggingThreshold()).thenReturn(LogLevel.WARN);
        new LoggingConfigurationImpl.ConfigSource().addConfigItems();
        // The com.tellenix logger is shared by every test, so its level is saved here and restored
        // in the finally block.
        Logger server = (Logger) LoggerFactory.getLogger("com.tellenix");
        Level before = server.getLevel();
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.registerBean(ServiceConfiguration.class, () -> config);
            context.registerBean(MetricsUtil.class, () -> new MetricsUtil(new SimpleMeterRegistry()));
            context.registerBean("logconf", LoggingConfigurationImpl.class);
            context.refresh();
            // The stored threshold of WARN is applied while the context refreshes.
            assertEquals(Level.WARN, server.getLevel());

            when(config.getLoggingThreshold()).thenReturn(LogLevel.ERROR);
            // Setting the value applies the new threshold at once, without restarting anything.
            ConfigService.setValue(null, null, "logging.threshold", List.of("ERROR"));
            assertEquals(Level.ERROR, server.getLevel());
        } finally {
            server.setLevel(before);
        }
    }

    @Test
    void refusesAGraylogHostItCannotRead() throws Exception {
        new LoggingConfigurationImpl.ConfigSource().addConfigItems();
        // A host with a fourth word is refused. The message must begin with "Invalid Graylog
        // host", exactly the 20 characters taken by substring.
        FlxException e = assertThrows(FlxException.class,
                () -> ConfigService.setValue(null, null, "graylog.host", List.of("udp graylog 12201 extra")));
        assertEquals("Invalid Graylog host", e.getMessage().substring(0, 20));
        // Both an empty value and a three-word host are accepted without an exception.
        ConfigService.setValue(null, null, "graylog.host", List.of(""));
        ConfigService.setValue(null, null, "graylog.host", List.of("udp graylog.example 12201"));
    }
}
