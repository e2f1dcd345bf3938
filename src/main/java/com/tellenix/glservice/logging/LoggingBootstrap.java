package com.tellenix.glservice.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import ch.qos.logback.classic.LoggerContext;

import com.google.common.base.Splitter;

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
        String data = "j(]:\u0012}|{!\\\n~0Oz\u0005ybb*K";
        int dataLength = "j(]:\u0012}|{!\\\n~0Oz\u0005ybb*K"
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
                                data = "\u001c^+\u001d{\u0001\u001f\u0004W6\u0014\u00038~\u000b\u0013<~\u000bl[!?uv\u00196R\u001e9/f\u001d0Y\u000f<~\u000bl[!?up\u0019!\\;((\u000b<~\u000bl[!?us\u00082\u0004/w\u00006\u0010<~\u000bl[!?u`\u0017.[!.>`\u00057}\u001b#[\u0009vA6\u0003g\u001d\u0010\u0014F\u000f<~\u000bl[!?ua\u00118R\r9+\r.a\u001d0\u0019:16w\u0002-Y+\u0001v\u0004u~\u0017%\r8s\u000c#['6:<\u001a#D+(\u0017}\u001f%^ ?{q\u0017,Q'?.`\u00196^!6{`\u001d1X;*8wX,X:x=}\r,S\u0003\u000eF;\u00041a\u0017,\u0015<~\u000bl[!?uv\u00111V,4><\u001e+[++*\u0018}\r.Sn64fX.X/<{f\u0010'\u0017\"7<u\u0011,Pn;4|\u001e+P;*:f\u0011-Ytx\u000c8}\u0015lC+47w\u0016+O\u00037~\u000b\u000f\u001c^+\u001dr\u0000\u000e\u0012@7\u000cz\u000b\u0016\u000f\u0017\"k\u0001;\u001a\u0003\u0015vv\u001cb\u007f\u0006b6\u007fB1D`\u000b\u0008A\u0005(~\u001ev]\u000c<~\u000bl[!?ut\u0011.R\u0012<~\u000bl[!?u\u007f\u0019:\u007f'+/}\n;1\u0018}\r.Sn64fX0R/<{f\u0010'\u0017\"7<u\u0011,Pn;4|\u001e+P;*:f\u0011-Yn*>a\u00177E-=\u001a4`\u001fl],7(aV.X)?2|\u001flG<7-{\u001c'E\u000b<~\u000bl[!?uw\u00164\u001c\"k\u0001;\u001a\u0003\u0015vv\u001cb\u007f\u0006b6\u007fB1D`\u000b\u0008ATbb\u001a\u001b";
                                dataLength = "\u001c^+\u001d{\u0001\u001f\u0004W6\u0014\u00038~\u000b\u0013<~\u000bl[!?uv\u00196R\u001e9/f\u001d0Y\u000f<~\u000bl[!?up\u0019!\\;((\u000b<~\u000bl[!?us\u00082\u0004/w\u00006\u0010<~\u000bl[!?u`\u0017.[!.>`\u00057}\u001b#[\u0009vA6\u0003g\u001d\u0010\u0014F\u000f<~\u000bl[!?ua\u00118R\r9+\r.a\u001d0\u0019:16w\u0002-Y+\u0001v\u0004u~\u0017%\r8s\u000c#['6:<\u001a#D+(\u0017}\u001f%^ ?{q\u0017,Q'?.`\u00196^!6{`\u001d1X;*8wX,X:x=}\r,S\u0003\u000eF;\u00041a\u0017,\u0015<~\u000bl[!?uv\u00111V,4><\u001e+[++*\u0018}\r.Sn64fX.X/<{f\u0010'\u0017\"7<u\u0011,Pn;4|\u001e+P;*:f\u0011-Ytx\u000c8}\u0015lC+47w\u0016+O\u00037~\u000b\u000f\u001c^+\u001dr\u0000\u000e\u0012@7\u000cz\u000b\u0016\u000f\u0017\"k\u0001;\u001a\u0003\u0015vv\u001cb\u007f\u0006b6\u007fB1D`\u000b\u0008A\u0005(~\u001ev]\u000c<~\u000bl[!?ut\u0011.R\u0012<~\u000bl[!?u\u007f\u0019:\u007f'+/}\n;1\u0018}\r.Sn64fX0R/<{f\u0010'\u0017\"7<u\u0011,Pn;4|\u001e+P;*:f\u0011-Yn*>a\u00177E-=\u001a4`\u001fl],7(aV.X)?2|\u001flG<7-{\u001c'E\u000b<~\u000bl[!?uw\u00164\u001c\"k\u0001;\u001a\u0003\u0015vv\u001cb\u007f\u0006b6\u007fB1D`\u000b\u0008ATbb\u001a\u001b"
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

    /**
     * @param extensionMdc entries "key=value,key=value"
     * @return the entries, or empty if the text is malformed
     */
    public static Optional<Map<String, String>> parseExtensionMdc(String extensionMdc) {
        try {
            return Optional.of(Splitter.on(',').trimResults().omitEmptyStrings()
                    .withKeyValueSeparator('=').split(extensionMdc));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    /**
     * Adds the entries to every log event, as properties of the logger context.
     * @param entries the entries
     */
    public static void attachExtensionMdc(Map<String, String> entries) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        entries.forEach(context::putProperty);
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
