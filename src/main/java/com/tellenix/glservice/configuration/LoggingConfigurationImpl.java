package com.tellenix.glservice.configuration;

import biz.paluch.logging.gelf.logback.GelfLogbackAppender;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.spi.AppenderAttachable;

import com.tellenix.glservice.MetricsUtil;
import com.tellenix.glservice.interfaces.configuration.LoggingConfiguration;
import com.tellenix.glservice.interfaces.configuration.ServiceConfiguration;
import com.tellenix.glservice.interfaces.persistence.GlsProvider;
import com.tellenix.glservice.logging.CustomLogstashEncoder;
import com.tellenix.glservice.logging.EndpointSpec;
import com.tellenix.glservice.logging.FilteringAppender;
import com.tellenix.glservice.logging.LogLevel;
import com.tellenix.glservice.logging.LoggingBootstrap;
import com.tellenix.glservice.logging.LoggingMetrics;
import com.tellenix.glservice.types.FeatureFlag;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.domain.ConfigSet;
import com.tellenix.lm.bs.service.ConfigService;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.springframework.web.context.ServletContextAware;

/**
 * LoggingConfiguration Implementation. Handles Logging Setup and Application of logging thresholds.
 */
public class LoggingConfigurationImpl implements ServletContextAware, LoggingConfiguration {

    private static final String appenderName;

    private static LoggingConfigurationImpl instance;

    @Autowired
    private ServiceConfiguration serviceConfig;

    @Autowired
    private MetricsUtil metricsUtil;

    /**
     * Spring Environment.
     */
    @Autowired
    private Environment environment;

    private String contextPath = "";
    private String serverInfo = null;

    private static String getDefaultLoggingDirectory() {
        String directory = System.getProperty(stringTable[18]);
        if (directory == null) {
            directory = System.getProperty(stringTable[14]);
        }
        return directory;
    }

    @Override
    public void setServletContext(ServletContext servletContext) {

        // Profile Check
        boolean profileActive = environment.acceptsProfiles(Profiles.of(stringTable[3]));

        // Define Logging Properties
        serverInfo = servletContext.getServerInfo();
        final String realPath = servletContext.getRealPath("");
        contextPath = servletContext.getContextPath();

        // Configure logging only when the profile is active and a context path is available
        if (profileActive &&
                (realPath != null) &&
                (contextPath != null) && !contextPath.isEmpty() && !"".equals(contextPath)) {

            if (System.getProperty(stringTable[4]) == null) {
                // Set Logging Directory from Property. If blank, use defaults
                String loggingDirectory = serviceConfig.getLoggingDirectory();

                // if value is blank, use defaults
                if (StringUtils.isBlank(loggingDirectory)) {
                    String base = getDefaultLoggingDirectory();
                    if (StringUtils.isBlank(base)) {
                        base = realPath + stringTable[22];
                    } else {
                        base = base + stringTable[5];
                    }
                    loggingDirectory = base;
                }

                System.setProperty(stringTable[2], loggingDirectory);
            }

            // Setup Log Based on Logging Options.
            String logFile;
            if (FeatureFlag.ENABLE_DOCKER_LOGGING.isEnabled()) {
                logFile = stringTable[8];
            } else if (FeatureFlag.ENABLE_JSON_FILE.isEnabled()) {
                CustomLogstashEncoder.enableCustomFieldNames();
                LoggingBootstrap.configureLogFile(
                        System.getProperty(stringTable[2]),
                        true, true);
                logFile = stringTable[6];
            } else {
                LoggingBootstrap.configureLogFile(
                        System.getProperty(stringTable[2]),
                        true, false);
                logFile = stringTable[1];
            }
            LoggingBootstrap.configureFromFile(new File(servletContext.getRealPath(stringTable[19]), logFile));

            // attach extension MDC if applicable
            final String extensionMDC = System.getProperty(stringTable[25]);
            if (!StringUtils.isBlank(extensionMDC)) {
                LoggingBootstrap.parseExtensionMdc(extensionMDC).ifPresent(LoggingBootstrap::attachExtensionMdc);
            }
        }

        if (SecurityUtil.getSentinel() == null) {
            setSentinel(new int[1]);
        }
    }

    @PostConstruct
    public void initializeLogging() {
        // set static instance
        instance = this;

        // initial threshold check
        applyLoggingThreshold();

        // initial Graylog config
        configureGraylog();

        // initial log messages
        logServerInfo();
        logActiveProfiles();

        // Hand the metrics utility to the logging support
        LoggingMetrics.setMetricsUtil(metricsUtil);
    }

    /**
     * Logs Server Info
     */
    private void logServerInfo() {
        if (contextPath != null &&
                contextPath.length() > 1 &&
                serverInfo != null) {
            Logger logger = LoggerFactory.getLogger(stringTable[21]);
            if (logger != null) {
                logger.info(stringTable[12] + serverInfo);
            }
        }
    }

    /**
     * Logs Active Spring Profiles
     */
    private void logActiveProfiles() {
        Logger logger = LoggerFactory.getLogger(stringTable[10]);
        if (logger != null) {
            logger.info(stringTable[13] + Arrays.toString(environment.getActiveProfiles()));
        }
    }

    private void applyLoggingThreshold() {
        // exit, if the logger isn't available.
        if (LoggerFactory.getLogger(stringTable[21]) == null) {
            return;
        }

        // Obtain current threshold
        LogLevel threshold = serviceConfig.getLoggingThreshold();

        // Switch to DEBUG when allowed and the implementation version lacks the expected suffix
        if (LoggingBootstrap.isFinerThanDebug(threshold)) {
            String version = getClass().getPackage().getImplementationVersion();
            if (version != null && !version.endsWith(stringTable[11])) {
                threshold = LogLevel.DEBUG;
            }
        }

        // Apply Threshold
        LoggingBootstrap.applyLevel(threshold);
    }

    // Search for appender
    @SuppressWarnings("unchecked")
    private static <T extends Appender<ILoggingEvent>> T findAppender(Iterator<Appender<ILoggingEvent>> iterator, Class<T> aClass) {
        while (iterator.hasNext()) {
            Appender<ILoggingEvent> next = iterator.next();
            if (next.getClass().equals(aClass)) {
                return (T) next;
            }
            if (next instanceof AppenderAttachable) {
                T namedAppender = findAppender(((AppenderAttachable<ILoggingEvent>) next).iteratorForAppenders(), aClass);
                if (namedAppender != null) {
                    return namedAppender;
                }
            }
        }
        return null;
    }

    private static <T extends Appender<ILoggingEvent>> T findAppender(ch.qos.logback.classic.Logger logger, Class<T> aClass) {
        return findAppender(logger.iteratorForAppenders(), aClass);
    }

    // Handle Graylog
    private void configureGraylog() {

        // Obtain Logger
        ch.qos.logback.classic.Logger rootLog = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(stringTable[24]);

        // Check Value
        String host = serviceConfig.getGraylogHost();
        if (host == null || host.isEmpty()) {
            // If Appender exists, detach.
            rootLog.detachAppender(appenderName);
            return;
        }

        // Create address, if exception, abort and leave existing configuration alone.
        EndpointSpec graylogUri;
        try {
            graylogUri = new EndpointSpec(host);
        } catch (IllegalArgumentException e) {
            return;
        }

        // Obtain Threshold
        LogLevel threshold = serviceConfig.getGraylogThreshold();

        // Look for an existing Gelf appender
        GelfLogbackAppender configurableAppender = findAppender(rootLog, GelfLogbackAppender.class);

        // Look for the appender that can take a newly created Gelf appender
        FilteringAppender<ILoggingEvent> disabledAppender = findAppender(rootLog, FilteringAppender.class);

        // Apply Threshold
        ThresholdFilter levelFilter = new ThresholdFilter();
        levelFilter.setLevel(threshold.name());
        levelFilter.start();

        // if Appender exists, simply update host, port and filter - otherwise create a new one
        if (configurableAppender != null) {
            configurableAppender.setGraylogHost(graylogUri.getProtocolAndHost());
            configurableAppender.setGraylogPort(graylogUri.getPort());
            configurableAppender.clearAllFilters();
            configurableAppender.addFilter(levelFilter);
        } else if (disabledAppender != null) {
            // Create Appender
            GelfLogbackAppender newAppender = new GelfLogbackAppender();
            newAppender.setContext((LoggerContext) LoggerFactory.getILoggerFactory());
            newAppender.setName(stringTable[9]);
            newAppender.setGraylogHost(graylogUri.getProtocolAndHost());
            newAppender.setGraylogPort(graylogUri.getPort());
            newAppender.setFacility(environment.acceptsProfiles(Profiles.of(stringTable[23])) ? stringTable[16] : stringTable[20]);
            newAppender.setIncludeFullMdc(false);
            newAppender.setDynamicMdcFields(stringTable[17]);
            newAppender.addFilter(levelFilter);
            newAppender.setVersion(stringTable[7]);
            newAppender.setExtractStackTrace(stringTable[0]);

            // Attach Newly created appender
            disabledAppender.addAppender(newAppender);
            // Start New Appender
            newAppender.start();
        }
    }

    static LoggingConfigurationImpl getInstance() {
        return instance;
    }

    static void reapplyLoggingThreshold(LoggingConfigurationImpl instance) {
        instance.applyLoggingThreshold();
    }

    static void reconfigureGraylog(LoggingConfigurationImpl instance) {
        instance.configureGraylog();
    }

    /**
     * Sentinel array.
     */
    private static int[] sentinel;

    /**
     * Stores the value in sentinel.
     * @param array int[]
     */
    public static void setSentinel(int[] array) {
        sentinel = array;
    }

    /**
     * Returns the value in sentinel
     * @return int[]
     */
    public static int[] getSentinel() {
        return sentinel;
    }

    /**
     * Declares the logging configuration items: a new threshold is applied at once, a new Graylog host or
     * threshold reconfigures the Graylog appender.
     */
    public static class ConfigSource implements ConfigService.ConfigSource {

        @Override
        public void addConfigItems() {
            ConfigService.ConfigGroup group = ConfigService.addGroup("logging");
            group.addString("logging.directory");
            group.addString("logging.threshold")
                    .addListener(new LoggingThresholdListener(this));
            group.addString("graylog.host")
                    .setValidator(getValidator())
                    .addListener(new GraylogSettingsListener(this));
            group.addString("graylog.threshold")
                    .addListener(new GraylogSettingsListener(this));
        }
    }

    // Accepts an empty value or a valid Graylog address
    private static class GraylogHostValidator extends ConfigService.Validator<GlsProvider> {
        private static final String errorMessage;

        static {
            char[] chars = "2H8Oe,m[a<Op)f\u001c\u0006&Az13[C6^l&}\u001eBn\u000cR0m\u000bZ:My\u0018)\u0013I=Z)\u001ey\u0014T:s+".toCharArray();
            int length = chars.length;
            int seed = 88;
            int index = 0;
            while (index < length) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 35;
                        break;
                    case 1:
                        key = 126;
                        break;
                    case 2:
                        key = 22;
                        break;
                    case 3:
                        key = 118;
                        break;
                    case 4:
                        key = 81;
                        break;
                    case 5:
                        key = 29;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            }
            errorMessage = new String(chars).intern();
        }

        @Override
        public void validate(GlsProvider glsProvider, ConfigSet configSet, ConfigService.ConfigItem configItem, List<Object> value) throws FlxException {
            if (!value.isEmpty()) {
                String host = (String) value.get(0);
                if (host.isEmpty() || EndpointSpec.isValid(host)) {
                    return;
                }
                throw new FlxException(errorMessage);
            }
        }
    }

    private static final ConfigService.Validator<GlsProvider> validator;

    static ConfigService.Validator getValidator() {
        return validator;
    }

    private static final String[] stringTable;

    // string table initialization
    static {
        String[] strings = new String[26];
        int[] initialSentinel = new int[5];
        int count = 0;
        setSentinel(initialSentinel);
        String encoded = "\u000bA\u00074\u0010\u0013\\\u00153*`\u001aRG\u0017)?-\u0009\u0012_\u000b\u0018_\u0001\u007f'l\u0016QW\u001b#\u0006\u001c_\u0001&*q\u000b\u0018_\u0001\u007f'l\u0016QW\u001b#\u0005P_\u001d68\u0010\u0013\\\u00153*`\u001aRY\u0001>%-\u0009\u0012_\u0003N\u001dC\u0012\u0013\\\u00153*`\u001aRW\u001d2 f\u0003QK\u001f=";
        int encodedLength = "\u000bA\u00074\u0010\u0013\\\u00153*`\u001aRG\u0017)?-\u0009\u0012_\u000b\u0018_\u0001\u007f'l\u0016QW\u001b#\u0006\u001c_\u0001&*q\u000b\u0018_\u0001\u007f'l\u0016QW\u001b#\u0005P_\u001d68\u0010\u0013\\\u00153*`\u001aRY\u0001>%-\u0009\u0012_\u0003N\u001dC\u0012\u0013\\\u00153*`\u001aRW\u001d2 f\u0003QK\u001f="
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        decode:
        while (true) {
            int seed = 88;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (index < charCount) {
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 39;
                            break;
                        case 1:
                            key = 107;
                            break;
                        case 2:
                            key = 42;
                            break;
                        case 3:
                            key = 9;
                            break;
                        case 4:
                            key = 19;
                            break;
                        case 5:
                            key = 91;
                            break;
                        default:
                            key = 41;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
                strings[count++] = new String(chars).intern();
                position += chunkLength;
                if (stage == 0) {
                    if (position >= encodedLength) {
                        break decode;
                    }
                    chunkLength = encoded.charAt(position);
                } else {
                    if (position < encodedLength) {
                        chunkLength = encoded.charAt(position);
                        continue decode;
                    }
                    // continue with the second encoded block
                    encoded = "5{3\u001a\u0016\u0011Q\u0012r2k\u0010\u001e[\u00115> \u001b\u001eM\u001a.0g\u001f\u0017\u0009_m1\u001d\u0016]4=j\r![\r*#|\\\u001bP\u00193|.\u00113]\u000b50k\\\u0002L\u0010:/b\u0019\u0001\u0004_\r\u0011_\u000b=*g\u0012\u0013\u0010\u00173+k\u00045{3\u001a\u0007\u0015R\u000cq*b\u000f\r\u001bP\u000c('`\u001f\u0017\u0012\u000c%(m\r\u0011_\u000b=*g\u0012\u0013\u0010\u001d=5k\u0010]i:\u001ekG24\u0011\u001c0'}\u000f\u0017M\u0007\u0015R\u000cq%b\u000f\u000c\u0011Q\u0012r2k\u0010\u001e[\u00115>\u0005]R\u0010;5\u0003\u001eR\u000c\u0004 q0\u0008\u000b\u0015R\u000cr*a\u001b\\S\u001b?";
                    encodedLength = "5{3\u001a\u0016\u0011Q\u0012r2k\u0010\u001e[\u00115> \u001b\u001eM\u001a.0g\u001f\u0017\u0009_m1\u001d\u0016]4=j\r![\r*#|\\\u001bP\u00193|.\u00113]\u000b50k\\\u0002L\u0010:/b\u0019\u0001\u0004_\r\u0011_\u000b=*g\u0012\u0013\u0010\u00173+k\u00045{3\u001a\u0007\u0015R\u000cq*b\u000f\r\u001bP\u000c('`\u001f\u0017\u0012\u000c%(m\r\u0011_\u000b=*g\u0012\u0013\u0010\u001d=5k\u0010]i:\u001ekG24\u0011\u001c0'}\u000f\u0017M\u0007\u0015R\u000cq%b\u000f\u000c\u0011Q\u0012r2k\u0010\u001e[\u00115>\u0005]R\u0010;5\u0003\u001eR\u000c\u0004 q0\u0008\u000b\u0015R\u000cr*a\u001b\\S\u001b?"
                            .length();
                    chunkLength = '\u0004';
                    position = -1;
                }
                seed = 85;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        stringTable = strings;
        appenderName = stringTable[15];
        validator = new GraylogHostValidator();
    }
}
