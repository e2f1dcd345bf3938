/*
 * Looks up one Java system property by the name given as argument 1 and returns its value as a Lua
 * string. A NullPointerException is returned as nil plus its message.
 */
package com.tellenix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

class GetSystemProperty extends RegistryFunction {

    public Varargs invoke(Varargs args) {
        String msg = null;
        try {
            // A non-string argument makes checkjstring raise a LuaError, which is not caught here
            // and reaches the Lua caller as an error.
            return LuaValue.valueOf(System.getProperty(args.arg(1).checkjstring()));
        } catch (NullPointerException e) {
            msg = e.getMessage();
        }
        // If the caught exception carries no message, msg stays null and plain nil is returned.
        if (msg != null)
            return LuaValue.varargsOf(LuaValue.NIL, LuaValue.valueOf(msg));
        return LuaValue.NIL;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    private final void writeObject(ObjectOutputStream stream) throws IOException {
        throw new IOException(SecurityFlags.getWriteErrorMessage());
    }

    private final void readObject(ObjectInputStream stream) throws IOException {
        throw new IOException(SecurityFlags.getReadErrorMessage());
    }
}
