package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;

import java.util.HashSet;
import java.util.Set;

/**
 * A tolerant host id (host id type TOLERANT): weighted elements of a machine (id 0..65535, weight
 * 1..65535, a value of bytes) and a ratio 0..100, the share of the total weight that must match for
 * a machine to be in tolerance (0: none, 100: all).  Its value is the hex of a bare property map of
 * TOLERANT_RATIO and one TOLERANT_ELEMENT map (TOLERANT_ELEMENT_ID, _WEIGHT, _VALUE) per element.
 */
public class TolerantHostId
{
    /** One element of a tolerant host id. */
    public static class Element
    {
        private final int type;
        private final int weight;
        private final byte[] value;

        public Element(int type, int weight, byte[] value) throws FlxException
        {
            // Checked here so that every Element, whether read or built, is in range.
            if (type < 0 || type > 0xffff)
                throw new FlxException("flxErr.tolerant.elementId", new Object[] { type });
            if (weight < 1 || weight > 0xffff)
                throw new FlxException("flxErr.tolerant.weight", new Object[] { weight });
            if (value == null || value.length == 0)
                throw new FlxException("flxErr.tolerant.value");
            this.type = type;
            this.weight = weight;
            // The value is copied in and out, so no caller can change an element's value.
            this.value = value.clone();
        }

        public int getType()
        {
            return type;
        }

        public int getWeight()
        {
            return weight;
        }

        public byte[] getValue()
        {
            return value.clone();
        }
    }

    /**
     * By default all the weight must match, and there are no elements until setElements.
     */
    private int ratio = 100;
    private Element[] elements = new Element[0];

    public TolerantHostId()
    {
    }

    /** Reads the value of a tolerant host id. */
    public TolerantHostId(String value) throws FlxException
    {
        Record.PropertyMap map;
        try
        {
            Record record = new Record();
            // Bad hex from fromHex arrives as IllegalArgumentException and, like a parse error, is
            // reported as an invalid value.
            record.parseInstrAll(StringUtil.fromHex(value.trim()));
            // The value must be exactly one map holding TOLERANT_RATIO; anything else is not this
            // format.
            if (record.size() != 1 || !record.getProperties(0).haveValue(PropName.TOLERANT_RATIO))
                throw new FlxException("flxErr.tolerant.invalid", new Object[] { value });
            map = record.getProperties(0);
        }
        catch (IllegalArgumentException | Record.ParseException e)
        {
            throw new FlxException(e, "flxErr.tolerant.invalid", new Object[] { value });
        }
        // Ratio and elements go through the setters, so a read value meets the same rules as a
        // built one: ratio 0..100, at least one element, no repeated id.
        setRatio(map.getIntValue(PropName.TOLERANT_RATIO));
        Record.PropertyMap[] maps = map.getStructValues(PropName.TOLERANT_ELEMENT);
        Element[] read = new Element[maps.length];
        for (int i = 0; i < maps.length; i++)
            read[i] = new Element(maps[i].getIntValue(PropName.TOLERANT_ELEMENT_ID),
                                  maps[i].getIntValue(PropName.TOLERANT_ELEMENT_WEIGHT),
                                  maps[i].getBytesValue(PropName.TOLERANT_ELEMENT_VALUE));
        setElements(read);
    }

    /** The share of the total weight, in percent, that must match. */
    public void setRatio(int ratio) throws FlxException
    {
        if (ratio < 0 || ratio > 100)
            throw new FlxException("flxErr.tolerant.ratio", new Object[] { ratio });
        this.ratio = ratio;
    }

    public int getRatio()
    {
        return ratio;
    }

    /** At least one element, each id once. */
    public void setElements(Element[] elements) throws FlxException
    {
        if (elements.length == 0)
            throw new FlxException("flxErr.tolerant.noElements");
        // Ids must be distinct, but weights and values may repeat.
        Set<Integer> ids = new HashSet<Integer>();
        for (Element e : elements)
            if (!ids.add(e.getType()))
                throw new FlxException("flxErr.tolerant.duplicate", new Object[] { e.getType() });
        // Only the array is copied; Elements are immutable.
        this.elements = elements.clone();
    }

    public Element[] getElements()
    {
        return elements.clone();
    }

    /** The host id value. */
    public String getValue()
    {
        Record.PropertyMap map = new Record.PropertyMap();
        map.setIntValue(PropName.TOLERANT_RATIO, ratio);
        for (Element e : elements)
        {
            Record.PropertyMap element = new Record.PropertyMap();
            element.setIntValue(PropName.TOLERANT_ELEMENT_ID, e.type);
            element.setIntValue(PropName.TOLERANT_ELEMENT_WEIGHT, e.weight);
            element.setBytesValue(PropName.TOLERANT_ELEMENT_VALUE, e.value);
            map.addValue(PropName.TOLERANT_ELEMENT, element);
        }
        // Written as upper-case hex, which the String constructor reads back.
        return StringUtil.toHex(map.getMapBytes(false));
    }
}
