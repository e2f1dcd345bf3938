/*
 * Builds a java.security.Permission of the class named by argument 1 by calling one of its
 * constructors reflectively, and returns it to Lua. Argument 2 picks the form. A table supplies a
 * name and actions pair for a (String, String) constructor. A plain string supplies the single
 * argument of a (String) constructor. Lookup, construction, Lua argument and security failures all
 * come back as nil plus message.
 */
package com.tellenix;

import com.tellenix.glservice.ClassNameResolver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

class NewPermission extends RegistryFunction {
    public Varargs invoke(Varargs args) {
        String msg = null;
        // When this flag is set, the table scan below stops after the first pair even if that pair
        // is not two strings.
        boolean ok = SecurityFlags.isFlagCleared();
        try {
            String permclassname = args.arg(1).checkjstring();
            // A table is never a string, so a table that yields no usable pair skips the second
            // branch as well and ends in plain nil.
            if (args.istable(2)) {
                // The first pair of strings in the table gives the name and actions.
                LuaTable lst = args.checktable(2);
                LuaValue k = LuaValue.NIL;
                while (true) {
                    // next walks the table from a nil key in Lua's own order, so "first" means the
                    // first pair next returns, not any fixed key.
                    Varargs n = lst.next(k);
                    // A nil key marks the end of the table.
                    if ((k = n.arg1()).isnil())
                        break;
                    if (n.isstring(1) && n.isstring(2)) {
                        String perm = n.arg(1).checkjstring();
                        String action = n.arg(2).checkjstring();
                        // The class is resolved and looked up only once a matching pair is found,
                        // so class errors surface only for a table that has one.
                        String className = ClassNameResolver.resolve(permclassname);
                        Class permclass = Class.forName(className);
                        Constructor constrSLS = permclass.getDeclaredConstructor(new Class[]{
                                String.class, String.class});
                        // setAccessible lets non-public constructors be used; it can throw
                        // SecurityException, which is caught below.
                        constrSLS.setAccessible(true);
                        // An exception thrown by the constructor arrives wrapped in
                        // InvocationTargetException, whose own message may be null, in which case
                        // plain nil is returned.
                        Permission objSLS = (Permission) constrSLS.newInstance(new Object[]{perm, action});
                        return CoerceJavaToLua.coerce(objSLS);
                    }
                    if (ok)
                        break;
                }
            }
            // Reached for a string argument 2, or after a table scan that returned nothing.
            if (args.isstring(2)) {
                String action = args.arg(2).checkjstring();
                Class permclass = Class.forName(ClassNameResolver.resolve(permclassname));
                Constructor constrSLS = permclass.getDeclaredConstructor(new Class[]{String.class});
                constrSLS.setAccessible(true);
                Permission objSLS = (Permission) constrSLS.newInstance(new Object[]{action});
                return CoerceJavaToLua.coerce(objSLS);
            }
        } catch (ClassNotFoundException e) {
            msg = e.getMessage();
        } catch (InvocationTargetException e) {
            msg = e.getMessage();
        } catch (IllegalAccessException e) {
            msg = e.getMessage();
        } catch (InstantiationException e) {
            msg = e.getMessage();
        } catch (NoSuchMethodException e) {
            msg = e.getMessage();
        } catch (NullPointerException e) {
            msg = e.getMessage();
        } catch (LuaError e) {
            msg = e.getMessage();
        } catch (SecurityException e) {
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
