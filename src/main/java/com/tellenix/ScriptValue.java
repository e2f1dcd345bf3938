package com.tellenix;

import org.luaj.vm2.Varargs;

/**
 * A value held on the Lua side, reached through its operations.
 */
public interface ScriptValue {
    /**
     * Results come back as Lua Varargs, so one call can yield several values.
     */
    Varargs invokeWith(int operation, ScriptValue other);

    Varargs invokeValue(int k);

    int getLength();
}
