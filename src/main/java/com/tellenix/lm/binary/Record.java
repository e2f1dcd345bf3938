package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.signer.Signer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;

/**
 * A sequence of binary messages, each a {@link PropertyMap}.
 * <p>
 * Byte layout (all numbers big-endian), the one format every tool and the server read and write:
 * <pre>
 * message  = "TXBM" version:u8 length:u32 map          (length = bytes of map)
 * map      = count:u16 property*count
 * property = id:u16 kind:u8 length:u32 payload         (id = PropName id)
 * payload  = INT: s32 | LONG: s64 | STRING: UTF-8 | BYTES: raw | MAP: map
 *          | ARRAY: kind:u8 count:u16 (length:u32 payload)*count
 * </pre>
 * A name may repeat in a map (e.g. several SIGNATURE or STATUS entries); the order of properties is
 * kept.  Properties of an unknown kind are kept as raw bytes and written back unchanged.  Signatures
 * are SIGNATURE properties of the map they sign, one per signer (a map of SIGNATURE_SOURCE,
 * SIGNATURE_TYPE, SIGNATURE_STRENGTH and SIGNATURE_VALUE); {@link PropertyMap#getSignedBytes(PropertyMap)},
 * the bytes they cover, is the map without them (its nested maps without those of another type or
 * strength).  Instrumentation logs hold bare maps, without the message header.
 */
public class Record
{
    /**
     * Every framed message starts with these four bytes, followed by FORMAT_VERSION. A reader
     * refuses any other version.
     */
    static final byte[] MAGIC = { 'T', 'X', 'B', 'M' };
    static final int FORMAT_VERSION = 1;

    /**
     * Kind numbers are written into the data, so changing one breaks existing files and the bytes
     * that signatures cover.
     */
    static final int INT = 1;
    static final int STRING = 2;
    static final int BYTES = 3;
    static final int MAP = 4;
    static final int LONG = 5;
    static final int ARRAY = 6;
    /** Kinds above this one came with release 3.1.0, whose parsers skip kinds they do not know. */
    static final int MAX_BASE_KIND = MAP;

    /**
     * The table is indexed by kind. Kind 0 is not a real kind and shows as "?".
     */
    private static final String[] KIND_NAMES = { "?", "int", "string", "bytes", "map", "long", "array" };

    /** How {@link #print} shows messages. */
    public enum PrintMode
    {
        /** One line per property, friendly values. */
        COMPACT,
        /** Long format with property ids, kinds and raw values. */
        RAW,
        /** Long format with kinds and friendly values. */
        PRETTY
    }

    /** Print mode plus the properties left out of the output. */
    public static class PrintFormat
    {
        private static final Set<PropName> UNINTERESTING = EnumSet.of(PropName.SIGNATURE, PropName.FNE_VERSION);

        private final PrintMode mode;
        /**
         * SIGNATURE and FNE_VERSION are left out of the output unless setExcluded is called.
         */
        private Collection<PropName> excluded = UNINTERESTING;

        public PrintFormat(PrintMode mode)
        {
            this.mode = mode;
        }

        /** Sets the properties not to print; null prints all. */
        public void setExcluded(Collection<PropName> excluded)
        {
            // A null argument prints every property, including signatures.
            this.excluded = excluded == null ? Collections.<PropName>emptySet() : excluded;
        }

        boolean isExcluded(Property p)
        {
            // Unknown ids have no name, so they are never excluded.
            return p.getName() != null && excluded.contains(p.getName());
        }
    }

    /** The input is not a well-formed binary message. */
    public static class ParseException extends FlxException
    {
        private static final long serialVersionUID = 1L;

        public ParseException(String key, Object... arguments)
        {
            super(key, arguments);
        }
    }

    /** One property: a PropName id, a kind and a value. */
    public static class Property
    {
        private final int id;
        private final int kind;
        private final Object value;

        Property(int id, int kind, Object value)
        {
            this.id = id;
            this.kind = kind;
            this.value = value;
        }

        /**
         * The kind follows from the Java type of the value. kindOf throws for any other type.
         */
        Property(int id, Object value)
        {
            this(id, kindOf(value), value);
        }

        public int getId()
        {
            return id;
        }

        /** The name, or null for an id this library does not know. */
        public PropName getName()
        {
            return PropName.findId(id);
        }

        public Object getValue()
        {
            return value;
        }

        int getKind()
        {
            return kind;
        }

        /** The nested map, or null if this property holds none. */
        public PropertyMap getChildren()
        {
            return value instanceof PropertyMap ? (PropertyMap) value : null;
        }

        int kind()
        {
            return kind;
        }

        boolean isExtendedKind()
        {
            // Kinds above MAP are LONG and ARRAY, which parsers before release 3.1.0 skip.
            return kind > MAX_BASE_KIND;
        }

        String displayName()
        {
            PropName name = getName();
            return name != null ? name.name() : "#" + id;
        }
    }

    /** One message: properties by name, in order, names may repeat. */
    public static class PropertyMap
    {
        /**
         * Properties are keyed by id, so all values of a name sit together at the place of its
         * first value. Properties read as A, B, A are written back as A, A, B.
         */
        private final LinkedHashMap<Integer, ArrayList<Property>> properties =
            new LinkedHashMap<Integer, ArrayList<Property>>();

        public PropertyMap()
        {
        }

        /** Deep copy. */
        public PropertyMap(PropertyMap other)
        {
            // Strings and boxed numbers are shared. Arrays, byte arrays and nested maps are
            // copied.
            for (ArrayList<Property> list : other.properties.values())
                for (Property p : list)
                    add(new Property(p.id, p.kind, copy(p.value)));
        }

        /** Parses one framed message, as written by {@link #getBytes()}. */
        public PropertyMap(byte[] data) throws FlxException
        {
            Reader in = new Reader(data);
            in.readHeaderAndMap(this);
            // Unlike Record.parseAll, this constructor requires one message to fill the data
            // exactly.
            if (in.pos != data.length)
                throw new ParseException("flxErr.parse.trailing", data.length - in.pos);
        }

        // ---- generic access -------------------------------------------------------------------

        public boolean haveValue(PropName name)
        {
            return properties.containsKey(name.getId());
        }

        /** First value of a name, or null. */
        public Object getValue(PropName name)
        {
            ArrayList<Property> list = properties.get(name.getId());
            // Lists in the map are never empty, because add always appends and remove drops the
            // whole name.
            return list == null ? null : list.get(0).value;
        }

        /** All values of a name, in order (empty if none). */
        public List<Object> getValues(PropName name)
        {
            List<Object> values = new ArrayList<Object>();
            ArrayList<Property> list = properties.get(name.getId());
            if (list != null)
                for (Property p : list)
                    values.add(p.value);
            return values;
        }

        /**
         * Replaces all values of a name by one value, in their place: Integer, Long, String, byte[],
         * PropertyMap or an array of one of these; null removes the name.
         */
        public void setValue(PropName name, Object value)
        {
            if (value == null)
                remove(name);
            else
                properties.put(name.getId(), new ArrayList<Property>(List.of(new Property(name.getId(), value))));
        }

        /** Adds a value after the others of the same name. */
        public void addValue(PropName name, Object value)
        {
            add(new Property(name.getId(), value));
        }

        public void remove(PropName name)
        {
            properties.remove(name.getId());
        }

        /** The properties grouped by name, in order of first appearance. */
        public Iterable<ArrayList<Property>> getAll()
        {
            return properties.values();
        }

        void add(Property p)
        {
            ArrayList<Property> list = properties.get(p.id);
            if (list == null)
            {
                list = new ArrayList<Property>();
                properties.put(p.id, list);
            }
            list.add(p);
        }

        int size()
        {
            int n = 0;
            for (ArrayList<Property> list : properties.values())
                n += list.size();
            return n;
        }

        // ---- typed access ---------------------------------------------------------------------

        /** The int value of a name, 0 if absent. */
        public int getIntValue(PropName name)
        {
            Object v = getValue(name);
            // A Long value is cut to its low 32 bits.
            return v instanceof Number ? ((Number) v).intValue() : 0;
        }

        public void setIntValue(PropName name, int value)
        {
            setValue(name, Integer.valueOf(value));
        }

        /** The long value of a name (int values widen), 0 if absent. */
        public long getLongValue(PropName name)
        {
            Object v = getValue(name);
            return v instanceof Number ? ((Number) v).longValue() : 0L;
        }

        public void setLongValue(PropName name, long value)
        {
            setValue(name, Long.valueOf(value));
        }

        /** A flag, stored as int 0 / 1; false if absent. */
        public boolean getBooleanValue(PropName name)
        {
            return getIntValue(name) != 0;
        }

        public void setBooleanValue(PropName name, boolean value)
        {
            setIntValue(name, value ? 1 : 0);
        }

        public String getStringValue(PropName name)
        {
            Object v = getValue(name);
            return v instanceof String ? (String) v : null;
        }

        public void setStringValue(PropName name, String value)
        {
            setValue(name, value);
        }

        public byte[] getBytesValue(PropName name)
        {
            Object v = getValue(name);
            return v instanceof byte[] ? (byte[]) v : null;
        }

        public void setBytesValue(PropName name, byte[] value)
        {
            setValue(name, value);
        }

        public PropertyMap getStructValue(PropName name)
        {
            Object v = getValue(name);
            return v instanceof PropertyMap ? (PropertyMap) v : null;
        }

        public void setStructValue(PropName name, PropertyMap value)
        {
            setValue(name, value);
        }

        /** All nested maps of a name: the repeated entries, or the elements of an array. */
        public PropertyMap[] getStructValues(PropName name)
        {
            List<PropertyMap> maps = new ArrayList<PropertyMap>();
            for (Object v : getValues(name))
            {
                if (v instanceof PropertyMap)
                    maps.add((PropertyMap) v);
                else if (v instanceof Object[])
                    for (Object e : (Object[]) v)
                        if (e instanceof PropertyMap)
                            maps.add((PropertyMap) e);
            }
            return maps.toArray(new PropertyMap[0]);
        }

        /** The message type, or null if the map has none or an unknown one. */
        public PropMessageType getMessageType()
        {
            return haveValue(PropName.MESSAGE_TYPE) ? PropMessageType.findId(getIntValue(PropName.MESSAGE_TYPE)) : null;
        }

        public boolean isMessageType(PropMessageType type)
        {
            // A null type never matches, even for a map with no MESSAGE_TYPE or an unknown one.
            return type != null && getMessageType() == type;
        }

        /** Replaces the STATUS entries of this map by the items of the list (null removes them). */
        public void setStatusList(StatusList statusList)
        {
            // Removing the old entries first puts the new STATUS entries at the end of the map.
            remove(PropName.STATUS);
            if (statusList != null)
                for (StatusList.Item item : statusList.getAll())
                {
                    PropertyMap status = new PropertyMap();
                    status.setIntValue(PropName.STATUS_CODE, item.getStatus().getId());
                    if (item.getDetail() != null)
                        status.setStringValue(PropName.STATUS_DETAIL, item.getDetail());
                    addValue(PropName.STATUS, status);
                }
        }

        /** The STATUS entries of this map (empty list if none). */
        public StatusList getStatusList()
        {
            StatusList list = new StatusList();
            for (PropertyMap status : getStructValues(PropName.STATUS))
                list.add(status.getIntValue(PropName.STATUS_CODE), status.getStringValue(PropName.STATUS_DETAIL));
            return list;
        }

        // ---- bytes ----------------------------------------------------------------------------

        /** This map as one framed message. */
        public byte[] getBytes()
        {
            byte[] body = getMapBytes(false);
            // The header is 9 bytes: 4 magic, 1 version and 4 length.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(body.length + 9);
            DataOutputStream out = new DataOutputStream(bos);
            try
            {
                out.write(MAGIC);
                out.writeByte(FORMAT_VERSION);
                out.writeInt(body.length);
                out.write(body);
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
            return bos.toByteArray();
        }

        /**
         * The bytes a signature covers: the bare map without its SIGNATURE properties.  Given the signature, the
         * maps nested in it leave out the SIGNATURE properties of another type or strength, which another identity
         * adds (signbin -keep), so that these do not change what the signature covers.
         */
        public byte[] getSignedBytes(PropertyMap signature)
        {
            return getMapBytes(true, signature);
        }

        byte[] getMapBytes(boolean withoutSignatures)
        {
            return getMapBytes(withoutSignatures, null);
        }

        private byte[] getMapBytes(boolean withoutSignatures, PropertyMap signature)
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try
            {
                writeMap(new DataOutputStream(bos), withoutSignatures, signature);
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
            return bos.toByteArray();
        }

        private void writeMap(DataOutputStream out, boolean withoutSignatures, PropertyMap signature) throws IOException
        {
            List<Property> all = new ArrayList<Property>();
            for (ArrayList<Property> list : properties.values())
                for (Property p : list)
                    if (p.id != PropName.SIGNATURE.getId() || !withoutSignatures && isOfKind(p.value, signature))
                        all.add(p);
            // The count is written as a u16. Too many properties end as an IllegalStateException
            // in getMapBytes.
            if (all.size() > 0xffff)
                throw new IOException("Too many properties: " + all.size());
            out.writeShort(all.size());
            for (Property p : all)
            {
                out.writeShort(p.id);
                out.writeByte(p.kind);
                // The payload is built first because its length must be written before it.
                byte[] payload = payload(p.kind, p.value, signature);
                out.writeInt(payload.length);
                out.write(payload);
            }
        }

        /** True if there is no signature to compare with, or the value is a signature of its type and strength. */
        private static boolean isOfKind(Object value, PropertyMap signature)
        {
            // Values that are not maps are kept, since there is nothing to compare them with.
            if (signature == null || !(value instanceof PropertyMap))
                return true;
            PropertyMap other = (PropertyMap) value;
            return other.getIntValue(PropName.SIGNATURE_TYPE) == signature.getIntValue(PropName.SIGNATURE_TYPE)
                && other.getIntValue(PropName.SIGNATURE_STRENGTH) == signature.getIntValue(PropName.SIGNATURE_STRENGTH);
        }

        private static byte[] payload(int kind, Object value, PropertyMap signature) throws IOException
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            switch (kind)
            {
            case INT:
                out.writeInt((Integer) value);
                break;
            case LONG:
                out.writeLong((Long) value);
                break;
            case STRING:
                out.write(((String) value).getBytes(StandardCharsets.UTF_8));
                break;
            case MAP:
                ((PropertyMap) value).writeMap(out, false, signature);
                break;
            case ARRAY:
                Object[] elements = (Object[]) value;
                // An empty array is written with element kind INT and reads back as an empty
                // array.
                int elementKind = elements.length == 0 ? INT : kindOf(elements[0]);
                out.writeByte(elementKind);
                out.writeShort(elements.length);
                for (Object e : elements)
                {
                    // All elements must share the first element's kind; otherwise the write fails.
                    if (kindOf(e) != elementKind)
                        throw new IOException("Mixed kinds in array");
                    byte[] data = payload(elementKind, e, signature);
                    out.writeInt(data.length);
                    out.write(data);
                }
                break;
            // Unknown kinds hold the raw bytes that were read, so they are written back byte for
            // byte.
            default: // BYTES and kinds kept raw
                out.write((byte[]) value);
            }
            return bos.toByteArray();
        }

        // ---- printing -------------------------------------------------------------------------

        /** Prints the properties in compact form, each line starting with indent. */
        public void print(PrintStream out, String indent)
        {
            PrintWriter pw = new PrintWriter(out);
            printProperties(pw, indent, new PrintFormat(PrintMode.COMPACT));
            pw.flush();
        }

        public String toString(PrintMode mode)
        {
            java.io.StringWriter sw = new java.io.StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            printMessage(pw, new PrintFormat(mode));
            pw.flush();
            return sw.toString();
        }

        @Override
        public String toString()
        {
            return toString(PrintMode.COMPACT);
        }

        void printMessage(PrintWriter out, PrintFormat format)
        {
            PropMessageType type = getMessageType();
            // Maps with no MESSAGE_TYPE or an unknown one print as UNTYPED.
            out.println((type != null ? type.name() : "UNTYPED") + " message");
            printProperties(out, "    ", format);
        }

        void printProperties(PrintWriter out, String indent, PrintFormat format)
        {
            for (ArrayList<Property> list : properties.values())
                for (Property p : list)
                {
                    if (format.isExcluded(p))
                        continue;
                    out.print(indent);
                    if (format.mode == PrintMode.COMPACT)
                        out.print(p.displayName() + "=");
                    else if (format.mode == PrintMode.RAW)
                        out.print(p.displayName() + " [" + p.id + "] " + kindName(p.kind) + ": ");
                    else
                        out.print(p.displayName() + " (" + kindName(p.kind) + "): ");
                    printValue(out, indent, format, p.getName(), p.kind, p.value);
                }
        }

        private static void printValue(PrintWriter out, String indent, PrintFormat format, PropName name, int kind,
                                       Object value)
        {
            if (value instanceof PropertyMap)
            {
                out.println("{");
                ((PropertyMap) value).printProperties(out, indent + "    ", format);
                out.println(indent + "}");
            }
            else if (value instanceof Object[])
            {
                Object[] elements = (Object[]) value;
                out.println("[");
                for (Object e : elements)
                {
                    out.print(indent + "    ");
                    printValue(out, indent + "    ", format, name, kindOf(e), e);
                }
                out.println(indent + "]");
            }
            else
                out.println(format.mode == PrintMode.RAW ? rawText(value) : friendlyText(name, value, format.mode));
        }
    }

    // ---- Record ---------------------------------------------------------------------------------

    /** The messages of this record. */
    protected final ArrayList<PropertyMap> records = new ArrayList<PropertyMap>();

    public Record()
    {
    }

    /** Replaces the contents with all messages of the stream, read to its end. */
    public void parseAll(InputStream in) throws IOException, ParseException
    {
        // The whole stream is read into memory before parsing.
        parseAll(in.readAllBytes());
    }

    /**
     * Replaces the contents with all messages of the data.  On a parse error the messages read
     * before it stay in the record.
     */
    public void parseAll(byte[] data) throws ParseException
    {
        // The record is cleared first. Messages read before a parse error stay in it.
        records.clear();
        Reader in = new Reader(data);
        // Messages follow one another to the end of the data. Empty data gives an empty record
        // without an error.
        while (in.pos < data.length)
        {
            PropertyMap map = new PropertyMap();
            in.readHeaderAndMap(map);
            records.add(map);
        }
    }

    /** Replaces the contents with the bare maps of one instrumentation log entry. */
    public void parseInstrAll(byte[] data) throws ParseException
    {
        records.clear();
        Reader in = new Reader(data);
        while (in.pos < data.length)
        {
            PropertyMap map = new PropertyMap();
            // Bare maps have no frame, so each is bounded only by the end of the data and ends
            // where its property count says.
            in.readMap(map, data.length);
            records.add(map);
        }
    }

    /** All messages, framed and concatenated. */
    public byte[] getBytes() throws FlxException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (PropertyMap map : records)
            bos.writeBytes(map.getBytes());
        return bos.toByteArray();
    }

    public void write(OutputStream out) throws IOException, FlxException
    {
        out.write(getBytes());
        out.flush();
    }

    public int getRecordCount()
    {
        return records.size();
    }

    public int size()
    {
        return records.size();
    }

    public PropertyMap getProperties(int index)
    {
        return records.get(index);
    }

    /** True if the first message is of the given type. */
    public boolean isMessageType(PropMessageType type)
    {
        // Returns false for an empty record.
        return !records.isEmpty() && records.get(0).isMessageType(type);
    }

    /** True if the first message carries at least one signature. */
    public boolean haveSignature()
    {
        return !records.isEmpty() && records.get(0).haveValue(PropName.SIGNATURE);
    }

    /** True if the first message has a valid signature of the signer's own source. */
    public boolean isSignatureValid(Signer signer)
    {
        return isSignatureValid(signer, signer.getSource());
    }

    /** True if the first message has a signature of the source, and those the signer can check verify. */
    public boolean isSignatureValid(Signer signer, PropSigSource source)
    {
        // Only the first message is checked. Use areSignaturesValid to check every message.
        return !records.isEmpty() && signer.verify(records.get(0), source, false);
    }

    public boolean areSignaturesValid(Signer signer)
    {
        return areSignaturesValid(signer, signer.getSource());
    }

    /** True if every message is signed by the source and all its signatures of it, at any depth, verify. */
    public boolean areSignaturesValid(Signer signer, PropSigSource source)
    {
        for (PropertyMap map : records)
            if (!signer.verify(map, source, true))
                return false;
        // An empty record is never valid, since nothing in it is signed.
        return !records.isEmpty();
    }

    public void print(PrintStream out, PrintMode mode)
    {
        print(out, new PrintFormat(mode));
    }

    public void print(PrintStream out, PrintFormat format)
    {
        PrintWriter pw = new PrintWriter(out);
        for (PropertyMap map : records)
            map.printMessage(pw, format);
        pw.flush();
    }

    /**
     * True if any property, at any depth, has a kind older parsers (before release 3.1.0) cannot
     * read; each one is reported to log when it is not null.
     */
    public boolean hasExtendedTypes(PrintWriter log)
    {
        boolean found = false;
        for (int i = 0; i < records.size(); i++)
            found |= hasExtendedTypes(records.get(i), "message " + (i + 1), log);
        if (log != null)
            log.flush();
        return found;
    }

    private static boolean hasExtendedTypes(PropertyMap map, String where, PrintWriter log)
    {
        boolean found = false;
        for (ArrayList<Property> list : map.properties.values())
            for (Property p : list)
            {
                if (p.isExtendedKind())
                {
                    found = true;
                    if (log != null)
                        log.println(where + "/" + p.displayName() + " has extended type " + kindName(p.kind));
                }
                // Maps inside arrays are searched too. A single value is wrapped in an array so it
                // can share the loop.
                for (Object v : p.value instanceof Object[] ? (Object[]) p.value : new Object[] { p.value })
                    if (v instanceof PropertyMap)
                        found |= hasExtendedTypes((PropertyMap) v, where + "/" + p.displayName(), log);
            }
        return found;
    }

    /**
     * Compares two records message by message and property by property, skipping the excluded
     * names and ids at any depth.  Each difference is reported to log when it is not null.
     */
    public boolean compare(Record other, Set<PropName> exclude, Set<Integer> excludeIds, PrintWriter log)
    {
        boolean same = true;
        if (records.size() != other.records.size())
        {
            same = false;
            report(log, "Message counts differ: " + records.size() + " vs " + other.records.size());
        }
        for (int i = 0; i < Math.min(records.size(), other.records.size()); i++)
            same &= compare(records.get(i), other.records.get(i), "message " + (i + 1), exclude, excludeIds, log);
        if (log != null)
            log.flush();
        return same;
    }

    private static boolean compare(PropertyMap a, PropertyMap b, String where, Set<PropName> exclude,
                                   Set<Integer> excludeIds, PrintWriter log)
    {
        boolean same = true;
        // The ids of the first map come in its order, followed by the ids found only in the second
        // map.
        List<Integer> ids = new ArrayList<Integer>(a.properties.keySet());
        for (Integer id : b.properties.keySet())
            if (!ids.contains(id))
                ids.add(id);
        for (Integer id : ids)
        {
            PropName name = PropName.findId(id);
            // Exclusions apply at every depth.
            if ((name != null && exclude != null && exclude.contains(name))
                || (excludeIds != null && excludeIds.contains(id)))
                continue;
            String label = where + "/" + (name != null ? name.name() : "#" + id);
            List<Property> la = a.properties.get(id);
            List<Property> lb = b.properties.get(id);
            if (la == null || lb == null)
            {
                same = false;
                report(log, label + " only in " + (la == null ? "second" : "first") + " file");
                continue;
            }
            if (la.size() != lb.size())
            {
                same = false;
                report(log, label + " occurs " + la.size() + " vs " + lb.size() + " times");
            }
            // Repeated values of a name are compared by position.
            for (int i = 0; i < Math.min(la.size(), lb.size()); i++)
            {
                Object va = la.get(i).value;
                Object vb = lb.get(i).value;
                // An index is shown only for names that repeat in the first map.
                String at = la.size() > 1 ? label + "[" + i + "]" : label;
                if (va instanceof PropertyMap && vb instanceof PropertyMap)
                    same &= compare((PropertyMap) va, (PropertyMap) vb, at, exclude, excludeIds, log);
                else if (!valueEquals(va, vb, exclude, excludeIds))
                {
                    same = false;
                    report(log, at + " differs: " + rawText(va) + " vs " + rawText(vb));
                }
            }
        }
        return same;
    }

    private static boolean valueEquals(Object a, Object b, Set<PropName> exclude, Set<Integer> excludeIds)
    {
        if (a instanceof Object[] && b instanceof Object[])
        {
            Object[] ea = (Object[]) a;
            Object[] eb = (Object[]) b;
            if (ea.length != eb.length)
                return false;
            for (int i = 0; i < ea.length; i++)
                if (!valueEquals(ea[i], eb[i], exclude, excludeIds))
                    return false;
            return true;
        }
        if (a instanceof PropertyMap && b instanceof PropertyMap)
            return compare((PropertyMap) a, (PropertyMap) b, "", exclude, excludeIds, null);
        if (a instanceof byte[] && b instanceof byte[])
            return Arrays.equals((byte[]) a, (byte[]) b);
        // Boxed values also compare by type, so Integer 1 and Long 1 differ.
        return a.equals(b);
    }

    private static void report(PrintWriter log, String line)
    {
        if (log != null)
            log.println(line);
    }

    // ---- values ---------------------------------------------------------------------------------

    static int kindOf(Object value)
    {
        if (value instanceof Integer)
            return INT;
        if (value instanceof Long)
            return LONG;
        if (value instanceof String)
            return STRING;
        if (value instanceof byte[])
            return BYTES;
        if (value instanceof PropertyMap)
            return MAP;
        if (value instanceof Object[])
            return ARRAY;
        // Any other type, including null, cannot be stored in a property.
        throw new IllegalArgumentException("Not a property value: " + value);
    }

    private static Object copy(Object value)
    {
        if (value instanceof byte[])
            return ((byte[]) value).clone();
        if (value instanceof PropertyMap)
            return new PropertyMap((PropertyMap) value);
        if (value instanceof Object[])
        {
            Object[] elements = ((Object[]) value).clone();
            for (int i = 0; i < elements.length; i++)
                elements[i] = copy(elements[i]);
            return elements;
        }
        // Integer, Long and String are immutable, so they are shared rather than copied.
        return value;
    }

    static String kindName(int kind)
    {
        // Kinds past the table, such as 7, show as "kind7".
        return kind < KIND_NAMES.length ? KIND_NAMES[kind] : "kind" + kind;
    }

    static String rawText(Object value)
    {
        if (value instanceof byte[])
            return "0x" + StringUtil.toHex((byte[]) value);
        if (value instanceof String)
            return "\"" + value + "\"";
        if (value instanceof Object[])
        {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (Object[]) value)
                sb.append(sb.length() > 1 ? ", " : "").append(rawText(e));
            return sb.append(']').toString();
        }
        return String.valueOf(value);
    }

    /** Int properties whose values are constants of an enum of SharedConstants. */
    private static final Map<PropName, IntFunction<Enum<?>>> ENUM_VALUES = new EnumMap<PropName, IntFunction<Enum<?>>>(PropName.class);

    static
    {
        ENUM_VALUES.put(PropName.MESSAGE_TYPE, PropMessageType::findId);
        ENUM_VALUES.put(PropName.STATUS_CODE, SharedConstants.PropStatusCode::findId);
        ENUM_VALUES.put(PropName.SERVER_ERROR, SharedConstants.ErrorCode::findId);
        ENUM_VALUES.put(PropName.BACK_OFFICE_ERROR, SharedConstants.BackOfficeServerError::findId);
        for (PropName p : new PropName[] { PropName.HOST_ID_TYPE, PropName.SOURCE_ID_TYPE, PropName.TARGET_ID_TYPE,
                                           PropName.BACKUP_SOURCE_ID_TYPE })
            ENUM_VALUES.put(p, SharedConstants.HostIdType::findId);
        ENUM_VALUES.put(PropName.MACHINE_TYPE, SharedConstants.MachineType::findId);
        ENUM_VALUES.put(PropName.SIGNATURE_SOURCE, SharedConstants.PropSigSource::findId);
        ENUM_VALUES.put(PropName.SIGNATURE_TYPE, SharedConstants.CryptoType::findId);
        ENUM_VALUES.put(PropName.SYNC_UNITS, SharedConstants.PropTimeUnits::findId);
        ENUM_VALUES.put(PropName.SERVED_STATUS, SharedConstants.PropServedStatus::findId);
        ENUM_VALUES.put(PropName.REQUEST_OPERATION, SharedConstants.RequestOperation::findId);
        ENUM_VALUES.put(PropName.SYNC_VERSION, SharedConstants.SyncVersion::findId);
        ENUM_VALUES.put(PropName.BORROW_GRANULARITY, SharedConstants.ExpirationUnits::findId);
        ENUM_VALUES.put(PropName.BINDING_BREAK_TYPE, SharedConstants.BindingBreakType::findId);
        ENUM_VALUES.put(PropName.PUB_CRITERION, SharedConstants.PropPubCriterion::findId);
        ENUM_VALUES.put(PropName.CERTIFICATE_SIG_TYPE, SharedConstants.PropCertificateSigType::findId);
    }

    /** A value as people read it: enum names, UUIDs, text of printable bytes. */
    static String friendlyText(PropName name, Object value, PrintMode mode)
    {
        // Only Integer values of names listed in ENUM_VALUES are shown by name. An id with no
        // matching constant shows as, for example, "9 (unknown)".
        if (value instanceof Integer && name != null && ENUM_VALUES.containsKey(name))
        {
            Enum<?> e = ENUM_VALUES.get(name).apply((Integer) value);
            return e != null ? e.name() : value + " (unknown)";
        }
        if (value instanceof byte[])
        {
            byte[] bytes = (byte[]) value;
            if (name == PropName.HOST_UUID && bytes.length == 16)
                return StringUtil.toUUID(bytes);
            // In compact mode only the first 32 bytes are shown. A 40-byte value, for example,
            // prints as 64 hex digits, "..." and "(40 bytes)".
            if (mode == PrintMode.COMPACT && bytes.length > 32)
                return StringUtil.toHex(Arrays.copyOf(bytes, 32)) + "... (" + bytes.length + " bytes)";
            return StringUtil.toHexWithText(bytes);
        }
        if (value instanceof String && mode == PrintMode.PRETTY)
            return "\"" + value + "\"";
        return String.valueOf(value);
    }

    // ---- parsing --------------------------------------------------------------------------------

    /** Reads the layout from a byte array, checking every length against what is left. */
    private static class Reader
    {
        private final byte[] data;
        private int pos;

        Reader(byte[] data)
        {
            this.data = data;
        }

        void readHeaderAndMap(PropertyMap map) throws ParseException
        {
            // This checks for the whole 9-byte header: 4 magic, version and length.
            need(MAGIC.length + 5, data.length);
            for (int i = 0; i < MAGIC.length; i++)
                if (data[pos + i] != MAGIC[i])
                    throw new ParseException("flxErr.parse.badHeader", pos);
            pos += MAGIC.length;
            int version = u8();
            if (version != FORMAT_VERSION)
                throw new ParseException("flxErr.parse.version", version);
            // A length of 2^31 or more reads as negative, and need() refuses it.
            int length = s32();
            // The frame length is checked only against the whole data. readMap must then end
            // exactly at the frame's end.
            need(length, data.length);
            int end = pos + length;
            readMap(map, end);
            if (pos != end)
                throw new ParseException("flxErr.parse.corrupt", pos);
        }

        void readMap(PropertyMap map, int end) throws ParseException
        {
            int count = u16(end);
            for (int i = 0; i < count; i++)
            {
                int id = u16(end);
                int kind = u8(end);
                int length = s32(end);
                // Each payload is bounded by its own length, so a nested read cannot run into the
                // next property.
                need(length, end);
                // pos + length is taken after the length field, which is where the payload starts.
                map.add(new Property(id, kind, readValue(kind, pos + length)));
            }
        }

        private Object readValue(int kind, int end) throws ParseException
        {
            Object value;
            switch (kind)
            {
            case INT:
                value = s32(end);
                break;
            case LONG:
                need(8, end);
                // All 8 bytes are checked first. The low word is masked because s32 is signed, so
                // bytes 00 00 00 00 FF FF FF FF give 4294967295 rather than -1.
                value = ((long) s32(end) << 32) | (s32(end) & 0xffffffffL);
                break;
            case STRING:
                // A string is the whole payload. Malformed UTF-8 becomes replacement characters
                // rather than an error.
                value = new String(data, pos, end - pos, StandardCharsets.UTF_8);
                pos = end;
                break;
            case MAP:
                PropertyMap map = new PropertyMap();
                readMap(map, end);
                value = map;
                break;
            case ARRAY:
                int elementKind = u8(end);
                // Element kinds must be 1 to 5. Arrays of arrays and unknown kinds are refused
                // here, unlike an unknown kind of a property, which is kept raw.
                if (elementKind == ARRAY || elementKind < INT || elementKind > ARRAY)
                    throw new ParseException("flxErr.parse.corrupt", pos);
                Object[] elements = new Object[u16(end)];
                for (int i = 0; i < elements.length; i++)
                {
                    int length = s32(end);
                    need(length, end);
                    elements[i] = readValue(elementKind, pos + length);
                }
                value = elements;
                break;
            default: // BYTES, and unknown kinds kept raw
                value = Arrays.copyOfRange(data, pos, end);
                pos = end;
            }
            // Every payload must be used up exactly. An INT with length 6 fails here; one with
            // length 2 fails in need().
            if (pos != end)
                throw new ParseException("flxErr.parse.corrupt", pos);
            return value;
        }

        private void need(int n, int end) throws ParseException
        {
            // end - pos is tested instead of pos + n, so even very large lengths are refused.
            if (n < 0 || end - pos < n)
                throw new ParseException("flxErr.parse.truncated", pos);
        }

        private int u8()
        {
            // The value is masked to 0..255 because Java bytes are signed.
            return data[pos++] & 0xff;
        }

        private int u8(int end) throws ParseException
        {
            need(1, end);
            return u8();
        }

        private int u16(int end) throws ParseException
        {
            need(2, end);
            // Java evaluates operands left to right, so the first byte read is the high byte.
            return (u8() << 8) | u8();
        }

        private int s32()
        {
            // The first byte's top bit becomes the sign. Callers that need an unsigned value mask
            // the result.
            return (u8() << 24) | (u8() << 16) | (u8() << 8) | u8();
        }

        private int s32(int end) throws ParseException
        {
            need(4, end);
            return s32();
        }
    }
}
