package com.tellenix;

import java.util.Base64;

/**
 * Keys travel as Base64 text; this gives back their bytes.
 */
final class TextEncoder {
    private TextEncoder() {
    }

    static byte[] decode(String text) {
        // The basic decoder throws IllegalArgumentException on invalid Base64, including line
        // breaks.
        return Base64.getDecoder().decode(text);
    }
}
