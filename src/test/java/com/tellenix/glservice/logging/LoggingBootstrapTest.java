package com.tellenix.glservice.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import biz.paluch.logging.gelf.logback.GelfLogbackAppender;

import ch.qos.logback.classic.BasicConfigurator;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.filter.ThresholdFilter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * The server's logging jobs, driven through the 009 classes the way LoggingConfigurationImpl drives them.
 */
class LoggingBootstrapTest {

    private static final FormatLogger log = FormatLogger.getLogger(LoggingBootstrapTest.class);

    @TempDir
    Path dir;

    @AfterEach
    void resetLogback() {
        for (String p : new String[] {"gls.log.file", "gls.log.maxHistory", "gls.log.sizeCap", "gls.log.app",
                "gls.log.env", "gls.server", "org.jboss.logging.provider", "gls.log.disable.console"}) {
            System.clearProperty(p);
        }
        SLF4JBridgeHandler.uninstall();
        FormatLogger.setEffectiveLogLevel(LogLevel.INFO);
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        context.reset();
        BasicConfigurator configurator = new BasicConfigurator();
        configurator.setContext(context);
        configurator.configure(context);
    }

    private void setUp(boolean isCLS, boolean isJSON, String threshold) {
        LoggingBootstrap.initialize("gls");
        LoggingBootstrap.configureLogFile(dir.toString(), isCLS, isJSON);
        LoggingBootstrap.configureFromResource(isJSON ? "logback-json.xml" : "logback-text.xml");
        LoggingBootstrap.applyLevel(LoggingBootstrap.parseThreshold(threshold).get());
    }

    private List<String> lines(String file) throws Exception {
        return Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8);
    }

    @Test
    void logsGoToTheChosenDirectory() throws Exception {
        setUp(true, false, "info");
        log.fmtInfo("started {0} in {1} ms, it's fine", "gls", 12);

        List<String> lines = lines("cls-text.log");
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).endsWith("started gls in 12 ms, it's fine"), lines.get(0));
    }

    @Test
    void thresholdApplies() throws Exception {
        setUp(false, false, "warn");
        log.info("info hidden");
        log.licensing("licensing hidden");
        log.warn("warn shown");
        LoggingBootstrap.applyLevel(LogLevel.POLICY);
        log.debug("debug hidden");
        log.policy("policy shown");
        log.licensing("licensing shown");
        LoggingBootstrap.applyLevel(LogLevel.DEBUG);
        log.fmtDebug(() -> "debug shown");
        log.trace("trace hidden");

        String text = String.join("\n", lines("lls-text.log"));
        assertFalse(text.contains("hidden"), text);
        assertEquals(4, lines("lls-text.log").size(), text);
        assertTrue(text.contains(" POLICY policy shown"), text);
        assertFalse(LoggingBootstrap.parseThreshold("verbose").isPresent());
    }

    @Test
    void jsonCarriesCustomFieldNamesAndCategoryLevels() throws Exception {
        CustomLogstashEncoder.enableCustomFieldNames();
        setUp(true, true, "LICENSING");
        log.structLicensing("capability response in {}", new Object[] {"elapsedMs", 42});
        log.policy("policy hidden");
        log.error("failed", new IllegalStateException("boom"));

        List<String> lines = lines("cls-json.log");
        assertEquals(2, lines.size());
        ObjectMapper mapper = new ObjectMapper();
        JsonNode licensing = mapper.readTree(lines.get(0));
        assertEquals("LICENSING", licensing.get("level").asText());
        assertEquals("capability response in elapsedMs=42", licensing.get("message").asText());
        assertEquals(42, licensing.get("elapsedMs").asInt());
        assertEquals(LoggingBootstrapTest.class.getName(), licensing.get("logger.name").asText());
        assertTrue(licensing.has("thread.name") && licensing.has("level.value"), lines.get(0));
        assertEquals("gls", licensing.get("app").asText());
        JsonNode error = mapper.readTree(lines.get(1));
        assertEquals("ERROR", error.get("level").asText());
        assertTrue(error.get("stack.trace").asText().contains("boom"), lines.get(1));
    }

    @Test
    void graylogAddressAddsGelfAppenderThatSends() throws Exception {
        try (DatagramSocket graylog = openBelow32768()) {
            graylog.setSoTimeout(10000);
            setUp(true, false, "info");

            // as LoggingConfigurationImpl.configureGraylog does
            EndpointSpec address = new EndpointSpec("udp localhost " + graylog.getLocalPort());
            Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
            @SuppressWarnings("unchecked")
            FilteringAppender<ch.qos.logback.classic.spi.ILoggingEvent> container =
                    (FilteringAppender<ch.qos.logback.classic.spi.ILoggingEvent>) root.getAppender("MAIN");
            ThresholdFilter levelFilter = new ThresholdFilter();
            levelFilter.setLevel(LogLevel.WARN.name());
            levelFilter.start();
            GelfLogbackAppender gelf = new GelfLogbackAppender();
            gelf.setContext(root.getLoggerContext());
            gelf.setName("GELF");
            gelf.setGraylogHost(address.getProtocolAndHost());
            gelf.setGraylogPort(address.getPort());
            gelf.setFacility("gls-cls");
            gelf.addFilter(levelFilter);
            gelf.setVersion("1.1");
            container.addAppender(gelf);
            gelf.start();

            log.info("below the Graylog threshold");
            log.warn("to graylog");

            byte[] buffer = new byte[65536];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            graylog.receive(packet);
            byte[] data = java.util.Arrays.copyOf(packet.getData(), packet.getLength());
            if (data[0] == (byte) 0x1f && data[1] == (byte) 0x8b) {
                data = new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
            }
            JsonNode message = new ObjectMapper().readTree(data);
            assertEquals("to graylog", message.get("short_message").asText());
            assertEquals("gls-cls", message.path("facility").asText(), message.toString());
        }
    }

    // EndpointSpec keeps the port in a short
    private static DatagramSocket openBelow32768() throws Exception {
        for (int port = 20000; ; port++) {
            try {
                return new DatagramSocket(port, InetAddress.getLoopbackAddress());
            } catch (java.net.BindException e) {
                // taken, try the next one
            }
        }
    }

    @Test
    void invalidGraylogAddressIsRefused() {
        for (String valid : new String[] {"graylog", "graylog 12201", "TCP graylog", "udp graylog 514"}) {
            assertTrue(EndpointSpec.isValid(valid), valid);
        }
        for (String invalid : new String[] {"", "ftp graylog 12201", "graylog port", "graylog 99999", "udp a b c", null}) {
            assertFalse(EndpointSpec.isValid(invalid), invalid);
        }
        assertEquals(12201, new EndpointSpec("graylog").getPort());
    }

    @Test
    void consoleCanBeDropped() {
        System.setProperty("gls.log.disable.console", "true");
        LoggingBootstrap.configureFromResource("logback-docker.xml");
        Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        assertFalse(((FilteringAppender<?>) root.getAppender("MAIN")).iteratorForAppenders().hasNext());
    }
}
