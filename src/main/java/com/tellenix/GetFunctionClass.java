/*
 * Zero-argument Lua function that hands a script the runtime Class object of the function itself,
 * coerced to userdata. Cloning and Java serialization of the function are both refused.
 */
package com.tellenix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

class GetFunctionClass extends ZeroArgFunction {

    @Override
    public LuaValue call() {
        // getClass reports the runtime class, so a subclass instance returns the subclass.
        return CoerceJavaToLua.coerce(this.getClass());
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
