package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.PropName;

import java.util.Objects;

/**
 * A host id: its type and value.  In a message it is a map with HOST_ID_TYPE and HOST_ID_VALUE.
 */
public class HostId
{
    private final HostIdType type;
    private final String value;

    protected HostId(HostIdType type, String value)
    {
        this.type = type;
        this.value = value;
    }

    public static HostId newInstance(HostIdType type, String value)
    {
        return new HostId(type, value);
    }

    /** Reads a host id map; null if the map has no value. */
    public static HostId fromPropertyMap(Record.PropertyMap map)
    {
        // Only the value decides presence: a map holding just a type reads as no host id.
        if (map == null || !map.haveValue(PropName.HOST_ID_VALUE))
            return null;
        HostIdType type = HostIdType.findId(map.getIntValue(PropName.HOST_ID_TYPE));
        return new HostId(type, map.getStringValue(PropName.HOST_ID_VALUE));
    }

    public Record.PropertyMap toPropertyMap()
    {
        Record.PropertyMap map = new Record.PropertyMap();
        map.setIntValue(PropName.HOST_ID_TYPE, type.getId());
        map.setStringValue(PropName.HOST_ID_VALUE, value);
        return map;
    }

    /**
     * The type named by a string: a type name or an unambiguous prefix of one, case ignored.
     * @throws IllegalArgumentException for an unknown or ambiguous name
     */
    public static HostIdType parseIdType(String name)
    {
        // Input is trimmed, upper-cased and hyphens become underscores, so " ab-c " is looked up
        // as "AB_C".
        String n = name.trim().toUpperCase().replace('-', '_');
        HostIdType match = null;
        for (HostIdType t : HostIdType.values())
        {
            // An exact name wins even when it is also a prefix of another, so "AB" gives AB rather
            // than being ambiguous with ABC.
            if (t.name().equals(n))
                return t;
            // Blank input matches no prefix and is reported as unknown, not ambiguous.
            if (t.name().startsWith(n) && n.length() > 0)
            {
                if (match != null)
                    throw new IllegalArgumentException("Ambiguous host id type: " + name);
                match = t;
            }
        }
        if (match == null)
            throw new IllegalArgumentException("Unknown host id type: " + name);
        return match;
    }

    /** The type names, comma separated, in lines of at most width characters starting with indent. */
    public static String getSupportedIdTypeNames(String indent, int width)
    {
        StringBuilder all = new StringBuilder();
        StringBuilder line = new StringBuilder(indent);
        HostIdType[] types = HostIdType.values();
        for (int i = 0; i < types.length; i++)
        {
            // Every name but the last carries its comma, so wrapped lines end with a comma.
            String item = types[i].name() + (i < types.length - 1 ? "," : "");
            // A line is broken only once it holds an item, so a name longer than width gets a line
            // of its own and no empty line appears. The 1 counts the separating space. With indent
            // "  " and width 10, "  A," (4) plus " BB," (4) is 8 and stays on one line.
            if (line.length() > indent.length() && line.length() + 1 + item.length() > width)
            {
                all.append(line).append(System.lineSeparator());
                line = new StringBuilder(indent);
            }
            if (line.length() > indent.length())
                line.append(' ');
            line.append(item);
        }
        return all.append(line).toString();
    }

    public HostIdType getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object other)
    {
        // Types are compared as enum constants; the value may be null on both sides.
        return other instanceof HostId && ((HostId) other).type == type && Objects.equals(((HostId) other).value, value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(type, value);
    }

    @Override
    public String toString()
    {
        return type + ":" + value;
    }
}
