package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * String keys to int or string values, e.g. the vendor dictionary of a request.  In a message it is a
 * map of DICTIONARY_ENTRY entries, each with a DICTIONARY_KEY and a DICTIONARY_VALUE.
 */
public class Dictionary
{
    /**
     * Insertion order is kept, so entries are written in the order they were first set; setting an
     * existing key replaces its value and keeps its place.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Dictionary()
    {
    }

    /** Reads the entries of a dictionary map. */
    public Dictionary(Record.PropertyMap map)
    {
        // If a message repeats a key, the later value wins and the key keeps its first position.
        for (Record.PropertyMap entry : map.getStructValues(PropName.DICTIONARY_ENTRY))
            values.put(entry.getStringValue(PropName.DICTIONARY_KEY), entry.getValue(PropName.DICTIONARY_VALUE));
    }

    /** The dictionary as a map for a message. */
    public Record.PropertyMap toPropertyMap()
    {
        Record.PropertyMap map = new Record.PropertyMap();
        for (Map.Entry<String, Object> e : values.entrySet())
        {
            Record.PropertyMap entry = new Record.PropertyMap();
            entry.setStringValue(PropName.DICTIONARY_KEY, e.getKey());
            entry.setValue(PropName.DICTIONARY_VALUE, e.getValue());
            map.addValue(PropName.DICTIONARY_ENTRY, entry);
        }
        return map;
    }

    public void setIntValue(String key, int value)
    {
        // Replaces any string value stored under the same key.
        values.put(key, Integer.valueOf(value));
    }

    public void setStringValue(String key, String value)
    {
        values.put(key, value);
    }

    public boolean haveValue(String key)
    {
        return values.containsKey(key);
    }

    /** The value (Integer or String), or null. */
    public Object getValue(String key)
    {
        return values.get(key);
    }

    /** The value as text (ints in decimal), or null. */
    public String getStringValue(String key)
    {
        Object value = values.get(key);
        // An Integer gives its decimal text, e.g. 42 gives "42".
        return value == null ? null : value.toString();
    }

    public Set<String> keySet()
    {
        // A live view of the keys: removing through it removes entries from this dictionary.
        return values.keySet();
    }

    public int size()
    {
        return values.size();
    }

    public void clear()
    {
        values.clear();
    }

    @Override
    public String toString()
    {
        return values.toString();
    }
}
