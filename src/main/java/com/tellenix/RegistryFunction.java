package com.tellenix;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * A privileged JVM operation offered to the Lua programs of ASC. The functions are package-private; {@link
 * #register(LuaTable)} is the one way to hand them to Lua.
 */
public abstract class RegistryFunction extends VarArgFunction {
    /**
     * Shared by all callers. setRegistered stores the given array itself, without copying it.
     */
    private static RegistryFunction[] registered;

    @Override
    public abstract Varargs invoke(Varargs args);

    public static RegistryFunction[] getRegistered() {
        return registered;
    }

    public static void setRegistered(RegistryFunction[] functions) {
        registered = functions;
    }

    // puts every registry function into the table under the name the Lua programs call it by
    public static LuaTable register(LuaTable table) {
        // Each call creates new function objects and overwrites any value already stored under
        // these names in the table.
        table.set("open_jar", new OpenJar());
        table.set("read_manifest", new ReadManifest());
        table.set("jar_certificates", new JarCertificates());
        table.set("load_class", new LoadClass());
        table.set("create_instance", new CreateInstance());
        table.set("new_permission", new NewPermission());
        table.set("set_policy", new SetPolicy());
        table.set("set_security_manager", new SetSecurityManager());
        table.set("get_system_property", new GetSystemProperty());
        table.set("get_function_class", new GetFunctionClass());
        return table;
    }
}
