package com.tellenix.glservice.types;

/**
 * Parses configuration values.
 */
public final class ValueParser {

    private ValueParser() {
    }

    /**
     * @return the integer the trimmed value holds; 0 for null or blank
     * @throws NumberFormatException if the value is not an integer
     */
    public static int parseInt(String value) {
        if (value == null || value.isBlank()) {
            return 0;
        }
        // Trimming lets " 42 " parse to 42. "4.2" throws, and so does a value beyond the int
        // range.
        return Integer.parseInt(value.trim());
    }
}
