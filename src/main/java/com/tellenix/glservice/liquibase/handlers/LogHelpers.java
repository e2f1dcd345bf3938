/*
 * Filters SQL text captured from Liquibase line by line, dropping each line that matches any of a
 * fixed set of patterns. Both entry points split on LF or CRLF and share the same ignore check;
 * logSql sends each kept line to the logger, while filter joins the kept lines back into one
 * string.
 */
package com.tellenix.glservice.liquibase.handlers;

import java.io.StringWriter;
import java.util.regex.Pattern;

import liquibase.logging.Logger;

/**
 * The methods in this class are used to filter out the Liquibase tracking table updates which
 * naturally get added to any SQL when there are actual updates.
 */
public class LogHelpers {
    /**
     * The first three patterns ignore case; the lock comment lines and GO must match exactly.
     */
    private static final Pattern[] ignoreThese = {
            Pattern.compile("^DELETE FROM (public.)DATABASECHANGELOG WHERE ID.*$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^INSERT INTO (public.)DATABASECHANGELOG.*$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^UPDATE (public.)DATABASECHANGELOGLOCK SET.*$", Pattern.CASE_INSENSITIVE),
            Pattern.compile("^-- Release Database Lock$"),
            Pattern.compile("^-- Lock Database$"),
            Pattern.compile("^GO$")
    };

    private static boolean ignore (String ln) {
        for (Pattern pat: ignoreThese) {
            // One match anywhere in the list is enough to drop the line.
            if (pat.matcher(ln).find()) {
                return true;
            }
        }
        return false;
    }

    static void logSql(Logger log, StringWriter stringWriter) {
        // split discards trailing empty strings, so blank lines at the end are never logged.
        for (String s: stringWriter.toString().split("\\r?\\n")) {
            if (!ignore(s)) {
                log.info(s);
            }
        }
    }

    static String filter(String contents) {
        StringBuilder sb = new StringBuilder();
        // For example, "A\r\nGO\nB" yields "A" and "B", each followed by the platform separator.
        // Empty input yields a single separator.
        for (String s: contents.split("\\r?\\n")) {
            if (!ignore(s)) {
                sb.append(s);
                sb.append(System.lineSeparator());
            }
        }
        return sb.toString();
    }
}
