/*
 * Exercises the logging the server sets up at start: system properties, a log file in a temporary
 * directory, a logback resource, and a threshold parsed from text. setUp runs the bootstrap steps
 * in a fixed order (initialize, log file, resource, level), and each test then reads the written
 * file or the root logger's appenders. After each test the properties, the JUL bridge and the
 * level are undone, and logback is reset to a basic console setup, so configuration does not leak
 * between tests.
 */
package com.tellenix.glservice.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.BasicConfigurator;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.tellenix.glservice.lls.LicenseServerApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * The logging that the server's start sets up, and the rules of the 009 classes that LoggingConfigurationTest (the
 * file, JSON and Graylog jobs through logconf) does not reach: the order of the levels, a console that can be dropped.
 */
class LoggingBootstrapTest {

    private static final FormatLogger log = FormatLogger.getLogger(LoggingBootstrapTest.class);

    /**
     * A fresh directory per test is used as the log directory, so one test's files never reach
     * another test's assertions.
     */
    @TempDir
    Path dir;

    @AfterEach
    void resetLogback() {
        // Clears every property a test or the bootstrap may set. A leftover one would steer the
        // next configuration; for example, gls.log.disable.console would drop the console.
        for (String p : new String[] {"gls.log.file", "gls.log.maxHistory", "gls.log.sizeCap", "gls.log.app",
                "gls.log.env", "gls.server", "org.jboss.logging.provider", "gls.log.disable.console"}) {
            System.clearProperty(p);
        }
        SLF4JBridgeHandler.uninstall();
        // Puts the level back to INFO, because thresholdApplies ends at DEBUG.
        FormatLogger.setEffectiveLogLevel(LogLevel.INFO);
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset removes all appenders; BasicConfigurator then adds a console appender again, as
        // logback has with no configuration file.
        context.reset();
        BasicConfigurator configurator = new BasicConfigurator();
        configurator.setContext(context);
        configurator.configure(context);
    }

    private void setUp(boolean isCLS, boolean isJSON, String threshold) {
        LoggingBootstrap.initialize("gls");
        // With both flags false, the file written in dir is lls-text.log, the one thresholdApplies
        // reads.
        LoggingBootstrap.configureLogFile(dir.toString(), isCLS, isJSON);
        LoggingBootstrap.configureFromResource(isJSON ? "logback-json.xml" : "logback-text.xml");
        // get() throws for a name parseThreshold does not know, so setUp must only be given known
        // level names.
        LoggingBootstrap.applyLevel(LoggingBootstrap.parseThreshold(threshold).get());
    }

    private List<String> lines(String file) throws Exception {
        return Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8);
    }

    @Test
    void serverStartNamesTheAppOfTheJsonLines() {
        // a start that stops at its settings, after LicenseServerApplication.main has set up the logging
        assertThrows(RuntimeException.class,
                () -> LicenseServerApplication.main(new String[] {"--spring.config.location=file:/nonexistent/"}));
        assertEquals("gls", System.getProperty("gls.log.app"));
        // The root JUL logger is opened up to FINEST, the usual setting when JUL records are
        // bridged to SLF4J and filtered there.
        assertEquals(java.util.logging.Level.FINEST, java.util.logging.Logger.getLogger("").getLevel());
    }

    @Test
    void thresholdApplies() throws Exception {
        // The levels run as follows: at warn, info and licensing are hidden; at POLICY, policy and
        // licensing are shown but debug is not; at DEBUG, debug is shown but trace is not.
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
        // Exactly the four shown messages: warn, policy, licensing and debug. A fifth line would
        // mean a hidden message was written.
        assertEquals(4, lines("lls-text.log").size(), text);
        assertTrue(text.contains(" POLICY policy shown"), text);
        // An unknown name gives an empty Optional rather than an exception.
        assertFalse(LoggingBootstrap.parseThreshold("verbose").isPresent());
    }

    @Test
    void consoleCanBeDropped() {
        System.setProperty("gls.log.disable.console", "true");
        // The property is set before the resource is read. An empty iterator on MAIN proves no
        // console appender was attached under it.
        LoggingBootstrap.configureFromResource("logback-docker.xml");
        Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        assertFalse(((FilteringAppender<?>) root.getAppender("MAIN")).iteratorForAppenders().hasNext());
    }
}
