/*
 * Loads a class by name through a ClassLoader passed from Lua as userdata and returns the Class
 * object to Lua. The name is first mapped through ClassNameResolver. A missing class gives nil
 * plus the exception message.
 */
package com.tellenix;

import com.tellenix.glservice.ClassNameResolver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

class LoadClass extends RegistryFunction {
    public Varargs invoke(Varargs args) {
        String msg = null;
        try {
            // A userdata that is not a ClassLoader fails this cast with ClassCastException, which
            // is not among the caught exceptions.
            ClassLoader cldr = (ClassLoader) args.arg(1).checkuserdata();
            // A null loader skips loading, and the call returns plain nil.
            if (null != cldr)
                return CoerceJavaToLua.coerce(cldr.loadClass(ClassNameResolver.resolve(args.arg(2).checkjstring())));
        } catch (ClassNotFoundException e) {
            msg = e.getMessage();
        }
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
