package com.tellenix;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

/**
 * Turns a Java object into the Lua value that stands for it.
 */
final class JavaToLuaCoercer {
    private JavaToLuaCoercer() {
    }

    /**
     * Each call asks LuaJ's CoerceJavaToLua for the matching Lua value.
     */
    static LuaValue coerce(Object value) {
        return CoerceJavaToLua.coerce(value);
    }
}
