/*
 * Checks three small type helpers: the connection type picked from the active Spring profiles,
 * integer parsing of padded or empty text, and a feature flag read from a JVM system property.
 */
package com.tellenix.glservice.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.mock.env.MockEnvironment;

class TypesTest {

    @Test
    void connectionTypeFollowsTheLlsProfile() {
        // A MockEnvironment with no active profile gives CLS, so CLS is the default and only the
        // lls profile switches to LLS.
        assertEquals(ConnectionType.CLS, ConnectionType.fromEnvironment(new MockEnvironment()));
        MockEnvironment lls = new MockEnvironment();
        lls.setActiveProfiles("lls");
        assertEquals(ConnectionType.LLS, ConnectionType.fromEnvironment(lls));
    }

    @Test
    void valueParserReadsTrimmedIntegers() {
        assertEquals(-1, ValueParser.parseInt(" -1 "));
        // Empty text yields 0 rather than an exception, while non-numeric text still throws
        // NumberFormatException.
        assertEquals(0, ValueParser.parseInt(""));
        assertThrows(NumberFormatException.class, () -> ValueParser.parseInt("ten"));
    }

    @Test
    void flagsFollowTheirSystemProperty() {
        String name = FeatureFlag.ENABLE_JSON_FILE.name();
        try {
            // Upper-case TRUE enables the flag and no disables it; the flag is looked up by the
            // enum constant's name.
            System.setProperty(name, "TRUE");
            assertTrue(FeatureFlag.ENABLE_JSON_FILE.isEnabled());
            System.setProperty(name, "no");
            assertFalse(FeatureFlag.ENABLE_JSON_FILE.isEnabled());
        } finally {
            // Cleared in finally so the property cannot leak into other tests running in the same
            // JVM.
            System.clearProperty(name);
        }
    }
}
