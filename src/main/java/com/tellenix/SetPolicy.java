/*
 * Installs a LuaPolicy, built from this function and the call's arguments, as the JVM-wide
 * java.security.Policy, and returns true. NullPointerException, LuaError and SecurityException
 * become nil plus message.
 */
package com.tellenix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Policy;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

class SetPolicy extends RegistryFunction {
    public Varargs invoke(Varargs args) {
        String msg = null;
        try {
            // LuaPolicy is constructed before setPolicy runs, so a failure while building it
            // leaves the current policy in place. With a security manager installed, setPolicy
            // needs the "setPolicy" SecurityPermission, or it throws SecurityException.
            Policy.setPolicy(new LuaPolicy(this, args));
            return LuaValue.TRUE;
        } catch (NullPointerException e) {
            msg = e.getMessage();
        } catch (LuaError e) {
            msg = e.getMessage();
        } catch (SecurityException e) {
            msg = e.getMessage();
        }
        // A caught exception without a message yields plain nil, not true.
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
