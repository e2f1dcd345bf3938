package com.tellenix.glservice.liquibase.handlers;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.annotation.Nonnull;

import liquibase.logging.Logger;

/**
 * A Writer that collects output in memory rather than writing
 * it to a file or stdout, so it can be read back as a string
 * or sent to a log with the Liquibase tracking statements filtered out.
 */
public class SqlLogWriter extends Writer {
    // use a big buffer (128K)
    private static final int defaultCharBufferSize = 128 * 1024;
    private final StringWriter stringWriter = new StringWriter();
    /**
     * Text reaches stringWriter only when the 128K buffer fills or is flushed, so readers must
     * flush first.
     */
    private final BufferedWriter bufferedWriter = new BufferedWriter(stringWriter, defaultCharBufferSize);

    /**
     * write to the buffer
     *
     * @param chars - the chars
     * @param start - starting offset
     * @param len   - length
     * @throws IOException on issue
     */
    @Override
    public void write(@Nonnull char[] chars, int start, int len) throws IOException {
        bufferedWriter.write(chars, start, len);
    }

    /**
     * send the contents of the buffer to a String Writer.
     *
     * @throws IOException if something blows
     */
    @Override
    public void flush() throws IOException {
        bufferedWriter.flush();
    }

    /**
     * close the buffer
     *
     * @throws IOException if something blows
     */
    @Override
    public void close() throws IOException {
        // After close, stringContents and log fail, because flushing a closed BufferedWriter
        // throws.
        bufferedWriter.close();
    }

    /**
     * Allow user to fetch buffered content
     *
     * @return the buffered content
     */
    public String stringContents() {
        try {
            // Flush so chars still held in the buffer are included; this text is unfiltered,
            // unlike log.
            bufferedWriter.flush();
            return stringWriter.toString();
        } catch (IOException e) {
            // Rethrown unchecked because this method declares no IOException.
            throw new LiquibaseOperationsException("Buffered write error", e);
        }
    }

    /**
     * Allow the user to send the content to a log
     *
     * @param log - the logger
     */
    public void log(Logger log) {
        try {
            bufferedWriter.flush();
            // Each remaining line becomes its own info entry, with tracking statements skipped.
            LogHelpers.logSql(log, stringWriter);
        } catch (IOException e) {
            throw new LiquibaseOperationsException("Buffered write error", e);
        }
    }
}
