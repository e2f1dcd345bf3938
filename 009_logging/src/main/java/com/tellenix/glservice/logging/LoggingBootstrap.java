package com.tellenix.glservice.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

public class LoggingBootstrap {

    private static boolean debugEnabled;
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[32];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\n';
        setDebugEnabled(true);
        int pos = -1;
        outer: while (true) {
            int seed = 123;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    continue outer;
                                }
                                data = "";
                                dataLength = ""
                                        .length();
                                chunkLength = '\u000b';
                                pos = -1;
                                break;
                        }
                        seed = 45;
                        pos++;
                        chunk = data.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 118;
                            break;
                        case 1:
                            mask = 63;
                            break;
                        case 2:
                            mask = 85;
                            break;
                        case 3:
                            mask = 111;
                            break;
                        case 4:
                            mask = 26;
                            break;
                        case 5:
                            mask = 99;
                            break;
                        default:
                            mask = 117;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                }
            }
        }
    }

    public static void initialize(String appName) {
        // Route java.util.logging through SLF4J
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();
        boolean debugDisabled = isDebugDisabled();
        Logger.getLogger("").setLevel(Level.FINEST);
        System.setProperty(strings[29], strings[25]);
        System.setProperty(strings[6], appName);
        String env = System.getenv(strings[23]);
        if (StringUtils.isBlank(env)) {
            env = "";
        }
        System.setProperty(strings[30], env);
        if (System.getProperty(strings[15]) == null) {
            System.setProperty(strings[0], strings[1]);
        }
        if (LoggingState.pendingToggles() != 0) {
            setDebugEnabled(!debugDisabled);
        }
    }

    public static void configure(InputStream inputStream) {
        LogbackConfigurer configurator = new LogbackConfigurer();
        configurator.loadConfiguration(inputStream);
    }

    private static String getEnvOrEmpty() {
        String env = System.getenv(strings[2]);
        if (!StringUtils.isBlank(env)) {
            return env;
        } else {
            return "";
        }
    }

    public static void configureTimeZone(boolean useUTC) {
        String tz = strings[17];
        String localTime = strings[9];

        if (System.getProperty(strings[12]) == null) {
            System.setProperty(strings[4], useUTC ? strings[31] : strings[24]);
        }
    }

    public static void configureLogFile(String loggingDirectory, boolean isCLS, boolean isJSON) {
        Long backupCount = Long.getLong(strings[5], 31L);
        System.setProperty(strings[27], backupCount.toString());

        String rolloverThreshold = System.getProperty(strings[8], "");
        System.setProperty(strings[11], rolloverThreshold);

        if (System.getProperty(strings[19]) == null) {
            String filePrefix = isCLS ? strings[3] : strings[22];
            String formatName = isJSON ? strings[18] : strings[7];
            String debugFilePath = new File(loggingDirectory, filePrefix + strings[13] + formatName + strings[14]).getAbsolutePath();
            String logFile = System.getProperty(strings[26],
                debugFilePath);
            System.setProperty(strings[26], logFile);
        }
    }

    public static void configureFromFile(File logbackFile) {
        try (InputStream logFileStream = new FileInputStream(logbackFile)) {
            LoggingBootstrap.configure(logFileStream);
        } catch (Exception ex) {
            System.err.println(strings[20] +
                    ex.getLocalizedMessage());
        }
    }

    public static void configureFromResource(String logbackPath) {
        final boolean debugEnabled = LoggingBootstrap.getDebugEnabled();
        try (InputStream inputStream = LoggingBootstrap.class.getClassLoader().
                getResourceAsStream(logbackPath)) {
            if (inputStream != null) {
                LoggingBootstrap.configure(inputStream);
                if (debugEnabled) {
                    return;
                }
            }
            System.err.println(strings[16]);
        } catch (IOException ex) {
            System.err.println(strings[28]);
        }
    }

    public static boolean isFinerThanDebug(LogLevel threshold) {
        return threshold.getValue() < LogLevel.DEBUG.getValue();
    }

    public static void applyLevel(LogLevel logLevel) {
        LogLevelConfigurer.configureLevel(logLevel, LoggerFactory.getLogger(strings[21]));
    }

    public static Optional<LogLevel> parseThreshold(String threshold) {
        LogLevel logLevel = LogLevel.parse(threshold);
        if (logLevel == null) {
            return Optional.empty();
        }

        if (isFinerThanDebug(logLevel)) {
            String version = LoggingBootstrap.class.getPackage().getImplementationVersion();
            if (version != null && !version.endsWith(strings[10])) {
                return Optional.empty();
            }
        }

        return Optional.of(logLevel);
    }

    public static void setDebugEnabled(boolean enabled) {
        LoggingBootstrap.debugEnabled = enabled;
    }

    public static boolean getDebugEnabled() {
        return LoggingBootstrap.debugEnabled;
    }

    public static boolean isDebugDisabled()
    {
        return !LoggingBootstrap.getDebugEnabled();
    }
}
