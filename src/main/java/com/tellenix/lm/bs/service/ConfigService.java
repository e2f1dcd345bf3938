package com.tellenix.lm.bs.service;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.domain.ConfigSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the configuration items of the server. Each {@link ConfigSource} declares its items in groups; a
 * value set through {@link #setValue} is first checked by the item's validator and then passed to its listeners.
 */
public final class ConfigService {

    /** the groups, by name */
    private static final Map<String, ConfigGroup> groups = new ConcurrentHashMap<>();
    /** the items, by each of their keys */
    private static final Map<String, ConfigItem> items = new ConcurrentHashMap<>();

    /**
     * All state is static and shared by the whole process; there are no instances.
     */
    private ConfigService() {
    }

    /**
     * Declares configuration items.
     */
    public interface ConfigSource {

        void addConfigItems();
    }

    /**
     * Receives the values set for an item, after they were validated.
     *
     * @param <P> the provider passed along with the values
     */
    public abstract static class Listener<P> {

        public abstract void notify(P provider, ConfigSet updated, ConfigItem item, List<Object> values)
                throws FlxException;
    }

    /**
     * Checks the values set for an item; throws to refuse them.
     *
     * @param <P> the provider passed along with the values
     */
    public abstract static class Validator<P> {

        public abstract void validate(P provider, ConfigSet updated, ConfigItem item, List<Object> values)
                throws FlxException;
    }

    /**
     * A named group of configuration items.
     */
    public static final class ConfigGroup {

        private final String name;

        private ConfigGroup(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public ConfigItem addBoolean(String... keys) {
            return add(ConfigItem.Type.BOOLEAN, keys);
        }

        public ConfigItem addUnsigned(String... keys) {
            return add(ConfigItem.Type.UNSIGNED, keys);
        }

        public ConfigItem addDuration(String... keys) {
            return add(ConfigItem.Type.DURATION, keys);
        }

        public ConfigItem addString(String... keys) {
            return add(ConfigItem.Type.STRING, keys);
        }

        /**
         * Each key points to the item. A key that is already registered is rebound to the new item
         * without error.
         */
        private ConfigItem add(ConfigItem.Type type, String[] keys) {
            if (keys.length == 0) {
                throw new IllegalArgumentException("a configuration item needs a key");
            }
            // Copied, so later changes to the caller's array leave the item's keys unchanged.
            // getName relies on at least one key.
            ConfigItem item = new ConfigItem(this, type, Arrays.asList(keys.clone()));
            for (String key : keys) {
                items.put(key, item);
            }
            return item;
        }
    }

    /**
     * A configuration item: its keys (the first is its name; others are aliases), its type, an optional validator
     * and its listeners.
     */
    public static final class ConfigItem {

        /**
         * The types of configuration values.
         */
        public enum Type {
            BOOLEAN,
            UNSIGNED,
            DURATION,
            STRING;

            /** @return the name of the type, null for null */
            public static String toString(Type type) {
                return type == null ? null : type.name();
            }
        }

        private final ConfigGroup group;
        private final Type type;
        private final List<String> keys;
        /**
         * Volatile, so a validator set on one thread is seen by setValue on others. Setting it
         * again replaces the previous one.
         */
        private volatile Validator<?> validator;
        /**
         * Listeners may be added while setValue iterates; each iteration sees the list as it was
         * when the iteration began.
         */
        private final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();

        private ConfigItem(ConfigGroup group, Type type, List<String> keys) {
            this.group = group;
            this.type = type;
            this.keys = Collections.unmodifiableList(keys);
        }

        public ConfigGroup getGroup() {
            return group;
        }

        public Type getType() {
            return type;
        }

        public String getName() {
            return keys.get(0);
        }

        public List<String> getKeys() {
            return keys;
        }

        public ConfigItem setValidator(Validator<?> validator) {
            this.validator = validator;
            return this;
        }

        public ConfigItem addListener(Listener<?> listener) {
            if (listener != null) {
                listeners.add(listener);
            }
            return this;
        }
    }

    /**
     * @param name the group name
     * @return the group of that name, created on first use
     */
    public static ConfigGroup addGroup(String name) {
        // Atomic: concurrent callers passing the same name get the same group.
        return groups.computeIfAbsent(name, ConfigGroup::new);
    }

    /**
     * @param key a key of an item
     * @return the item, or null if no item has that key
     */
    public static ConfigItem getItem(String key) {
        // ConcurrentHashMap rejects null keys, so a null key is answered here.
        return key == null ? null : items.get(key);
    }

    /**
     * Sets values of an item: the item's validator checks them first; only if it accepts them are the listeners
     * notified, in the order they were added.
     *
     * @param provider passed to the validator and listeners
     * @param updated the configuration set being changed
     * @param key a key of the item
     * @param values the new values
     * @return the item
     * @throws FlxException if no item has the key, or the validator or a listener refuses the values
     */
    @SuppressWarnings("unchecked")
    public static <P> ConfigItem setValue(P provider, ConfigSet updated, String key, List<Object> values)
            throws FlxException {
        ConfigItem item = getItem(key);
        if (item == null) {
            throw new FlxException("bsErr.unknownConfigItem", new Object[]{key});
        }
        // The validator and every listener get one unmodifiable copy. None of them can change what
        // the others see, and later changes by the caller do not reach them.
        List<Object> copy = Collections.unmodifiableList(new ArrayList<>(values));
        // P is not checked. A validator written for another provider type fails with
        // ClassCastException only when it uses the provider.
        Validator<P> validator = (Validator<P>) item.validator;
        if (validator != null) {
            validator.validate(provider, updated, item, copy);
        }
        // A listener that throws stops the rest; listeners already notified are not rolled back.
        for (Listener<?> listener : item.listeners) {
            ((Listener<P>) listener).notify(provider, updated, item, copy);
        }
        return item;
    }
}
