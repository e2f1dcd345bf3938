package com.tellenix.glservice.types;

/**
 * Text form of the enums exchanged in SOAP messages.
 */
final class EnumNames {

    private EnumNames() {
    }

    /**
     * @return the constant whose name equals the trimmed value ignoring case; null for null
     * @throws IllegalArgumentException if no constant has that name
     */
    static <E extends Enum<E>> E parse(Class<E> type, String value) {
        if (value == null) {
            return null;
        }
        // Trimming and the case-insensitive match mean " concurrent " parses to CONCURRENT.
        String name = value.trim();
        for (E e : type.getEnumConstants()) {
            if (e.name().equalsIgnoreCase(name)) {
                return e;
            }
        }
        // A blank value also ends here, since no enum constant can have an empty name.
        throw new IllegalArgumentException("unknown " + type.getSimpleName() + ": " + value);
    }

    static String toString(Enum<?> value) {
        return value == null ? null : value.name();
    }
}
