/*
 * Collects status entries in the order they are added; each Item holds a Status built from an int
 * code, plus a detail text. A Status keeps the raw number and looks it up in PropStatusCode only
 * when asked, so codes this library does not know are kept and printed as numbers. Duplicates are
 * allowed.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Status codes with details, sent in the STATUS entries of a message.
 */
public class StatusList
{
    /** A status code: one of PropStatusCode, or a number this library does not know. */
    public static final class Status
    {
        private final int id;

        Status(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /** The known code, or null. */
        public PropStatusCode getCode()
        {
            return PropStatusCode.findId(id);
        }

        @Override
        public String toString()
        {
            PropStatusCode code = getCode();
            // An unknown id prints as its number, for example 1234 when findId returns null.
            return code != null ? code.name() : Integer.toString(id);
        }
    }

    /** One entry: a status and its detail text. */
    public static final class Item
    {
        private final Status status;
        private final String detail;

        Item(int code, String detail)
        {
            this.status = new Status(code);
            this.detail = detail;
        }

        public Status getStatus()
        {
            return status;
        }

        public String getDetail()
        {
            return detail;
        }

        @Override
        public String toString()
        {
            // A null detail prints only the status; otherwise the status name, a colon and the
            // detail.
            return detail == null ? status.toString() : status + ": " + detail;
        }
    }

    private final List<Item> items = new ArrayList<Item>();

    public StatusList()
    {
    }

    public void add(PropStatusCode code, String detail)
    {
        add(code.getId(), detail);
    }

    public void add(int code, String detail)
    {
        items.add(new Item(code, detail));
    }

    /**
     * The same Item objects are added, so both lists then hold them.
     */
    public void addAll(Collection<Item> other)
    {
        items.addAll(other);
    }

    public boolean contains(PropStatusCode code)
    {
        // Matches by numeric id, so an entry added with add(int, ...) using a known code's number
        // also counts.
        for (Item item : items)
            if (item.status.id == code.getId())
                return true;
        return false;
    }

    public Collection<Item> getAll()
    {
        // Returns the backing list itself, so changes a caller makes to it change this StatusList.
        return items;
    }

    public int size()
    {
        return items.size();
    }

    public boolean isEmpty()
    {
        return items.isEmpty();
    }

    public void clear()
    {
        items.clear();
    }

    @Override
    public String toString()
    {
        return items.toString();
    }
}
