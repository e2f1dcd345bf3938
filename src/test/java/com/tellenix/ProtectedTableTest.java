/*
 * Tests LuaHandle over a DataTable: the shared singleton table, the sized, empty and copying
 * constructors, ordering between handles, calls on entries, and that a released handle raises
 * LuaError on every use.
 */
package com.tellenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tellenix.glservice.asc.TraSingleton;

import org.junit.jupiter.api.Test;
import org.luaj.vm2.LuaError;

// Handles into the protected table.
class ProtectedTableTest {
    @Test
    void handlesReachTheirEntries() {
        DataTable table = TraSingleton.getInstance();
        assertSame(table, TraSingleton.getInstance());
        LuaHandle sized = new LuaHandle(table, 3);
        LuaHandle empty = new LuaHandle(table);
        LuaHandle copy = new LuaHandle(sized);
        assertEquals(3, sized.getLength());
        assertEquals(0, empty.getLength());
        assertEquals(3, copy.getLength());
        assertEquals(0, copy.invokeValue(2).arg1().toint());
        // sized and copy have the same length yet compare differently with empty, so the ordering
        // is not by length alone.
        assertEquals(-1, sized.compareTo(empty));
        assertEquals(1, copy.compareTo(empty));
        assertEquals(0, copy.compareTo(copy));
        assertEquals(1, sized.invokeWith(40879509, copy).arg1().toint());
    }

    @Test
    void aReleasedHandleReachesNothing() {
        LuaHandle handle = new LuaHandle(new DataTable(), 1);
        handle.release();
        assertThrows(LuaError.class, handle::getLength);
        assertThrows(LuaError.class, () -> handle.invokeWith(1, handle));
    }
}
