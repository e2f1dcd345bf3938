/*
 * Tests ConfigService's static registry of groups and items. Each test registers a group and an
 * item with a validator and listeners, calls setValue, and reads the order of events from the
 * calls list. The tests show that an accepted value reaches the validator and then each listener
 * in the order added, that a refusal stops before any listener, and that an unregistered key
 * throws.
 */
package com.tellenix.lm.bs.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.domain.ConfigSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigServiceTest {

    /**
     * JUnit creates a new test instance per method by default, so this list starts empty in every
     * test, while the static ConfigService keeps its registrations.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * The validator records its arguments and, when accept is false, throws
     * FlxException("refused"), which setValue passes on to the caller.
     */
    private ConfigService.Validator<String> validator(boolean accept) {
        return new ConfigService.Validator<String>() {
            @Override
            public void validate(String provider, ConfigSet set, ConfigService.ConfigItem item, List<Object> values)
                    throws FlxException {
                calls.add("validate " + provider + " " + set.getId() + " " + item.getName() + " " + values);
                if (!accept) {
                    throw new FlxException("refused");
                }
            }
        };
    }

    /**
     * Each listener records only its name and the values, which is enough to see the order of
     * notification.
     */
    private ConfigService.Listener<String> listener(String name) {
        return new ConfigService.Listener<String>() {
            @Override
            public void notify(String provider, ConfigSet set, ConfigService.ConfigItem item, List<Object> values) {
                calls.add(name + " " + values);
            }
        };
    }

    @Test
    void validatesThenNotifiesListenersInOrder() throws FlxException {
        // Each test uses its own group and key names because the registry is static and outlives a
        // single test.
        ConfigService.ConfigGroup group = ConfigService.addGroup("test.sync");
        // Registering a name that already exists returns the existing group.
        assertSame(group, ConfigService.addGroup("test.sync"));
        // addUnsigned takes the key and an alias; setValidator and addListener return the item, so
        // the chain ends with the item itself.
        ConfigService.ConfigItem item = group.addUnsigned("test.sync.rate", "test.sync.oldRate")
                .setValidator(validator(true)).addListener(listener("first")).addListener(listener("second"));

        // the alias reaches the same item
        assertSame(item, ConfigService.setValue("p", new ConfigSet("inst1"), "test.sync.oldRate", List.of("5")));
        // The validator receives the item's main key, not the alias passed to setValue, and it
        // runs before the two listeners, which are called in the order they were added.
        assertEquals(List.of("validate p inst1 test.sync.rate [5]", "first [5]", "second [5]"), calls);
        assertEquals(ConfigService.ConfigItem.Type.UNSIGNED, item.getType());
    }

    @Test
    void refusedValueReachesNoListener() {
        ConfigService.addGroup("test.log").addString("test.log.host")
                .setValidator(validator(false)).addListener(listener("listener"));

        FlxException e = assertThrows(FlxException.class,
                () -> ConfigService.setValue("p", new ConfigSet("s"), "test.log.host", List.of("bad")));
        // getKey returns the text the validator passed to the exception.
        assertEquals("refused", e.getKey());
        // Only the validator ran, so the refused value never reached the listener.
        assertEquals(List.of("validate p s test.log.host [bad]"), calls);
    }

    @Test
    void unknownKeyIsRefused() {
        // test.none was never registered.
        assertThrows(FlxException.class,
                () -> ConfigService.setValue("p", new ConfigSet("s"), "test.none", List.of("1")));
    }
}
