package com.tellenix.glservice;

/**
 * Formats exceptions for the log.
 */
public final class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    /**
     * @param e the exception
     * @return its class and message, followed by those of its causes
     */
    public static String toString(Exception e) {
        final StringBuilder builder = new StringBuilder();
        // Follows the cause chain and stops at a throwable that is its own cause.
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (builder.length() > 0) {
                builder.append(" <- ");
            }
            // For example "java.io.IOException: read failed <- java.net.SocketException: reset". A
            // null message prints as "null".
            builder.append(t.getClass().getName()).append(": ").append(t.getMessage());
        }
        return builder.toString();
    }
}
