package com.tellenix.glservice.logging;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;

import org.slf4j.LoggerFactory;

class LogbackConfigurer {
    public LogbackConfigurer() {
        context.reset();
        logger = (Logger)LoggerFactory.getLogger(messages[0]);

        configurator = new JoranConfigurator();
        configurator.setContext(context);
    }

    public void loadConfiguration(InputStream configuration) {
        final boolean debugEnabled = LoggingBootstrap.getDebugEnabled();
        logger.detachAndStopAllAppenders();
        try {
            configurator.doConfigure(configuration);
        } catch (JoranException e) {
            Throwable cause = e.getCause();
            if (cause instanceof FileNotFoundException && cause.getMessage().contains(messages[1])) {
                // This is an edge where we don't have a way to log the error,
                // to the target log, unless it is already configured.
                Iterator<Appender<ILoggingEvent>> iter = logger.iteratorForAppenders();
                boolean hasAppenders = iter.hasNext();
                if (hasAppenders) {
                    logger.error(messages[3]);
                }
                if (!hasAppenders || !debugEnabled) {
                    System.err.println(messages[2]);
                }
            }
            StatusPrinter.printInCaseOfErrorsOrWarnings(context);
        }
    }

    private final LoggerContext context = (LoggerContext)LoggerFactory.getILoggerFactory();
    private final JoranConfigurator configurator;
    private final Logger logger;
    private static final String[] messages;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "A\u00157i\u0019]5XNk?\u00153<\u0011Q{|\u0012az\u001cTl9\u001eg5\nD";
        int dataLength = "A\u00157i\u0019]5XNk?\u00153<\u0011Q{|\u0012az\u001cTl9\u001eg5\nD".length();
        char chunkLength = '\u0004';
        int pos = -1;
        outer: while (true) {
            int seed = 48;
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
                                messages = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    continue outer;
                                }
                                data = "\u007f\u0015?zW\u0012:\u0013\u00197sX\u0015:F\u00089iW\u00133\u0013\u001c9tR\u00199.\u007f\u0015?zW\u0012:\u0013\u00197sX\u0015:F\u00089iW\u00133\u0013\u0008={[\u000e.\u0013\u000e7=_\\0Z\u0009+tP\u001b}U\u00134x";
                                dataLength = "\u007f\u0015?zW\u0012:\u0013\u00197sX\u0015:F\u00089iW\u00133\u0013\u001c9tR\u00199.\u007f\u0015?zW\u0012:\u0013\u00197sX\u0015:F\u00089iW\u00133\u0013\u0008={[\u000e.\u0013\u000e7=_\\0Z\u0009+tP\u001b}U\u00134x"
                                        .length();
                                chunkLength = '\u001c';
                                pos = -1;
                                break;
                        }
                        seed = 16;
                        pos++;
                        chunk = data.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 35;
                            break;
                        case 1:
                            mask = 106;
                            break;
                        case 2:
                            mask = 72;
                            break;
                        case 3:
                            mask = 13;
                            break;
                        case 4:
                            mask = 46;
                            break;
                        case 5:
                            mask = 108;
                            break;
                        default:
                            mask = 77;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                }
            }
        }
    }
}
