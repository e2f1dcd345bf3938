package com.tellenix.glservice.asc;

import com.tellenix.RegistryFunction;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Runs the virtual machine detection of this machine: the precompiled Lua program gets the registry functions and
 * returns a list of what it found that shows a virtual machine (empty on a physical one); each finding goes to the
 * callback.
 */
public class ASC {
    /**
     * Static and shared by every ASC instance; this class never reads it.
     */
    private static RegistryFunction[] registryFunctions;

    private final Lua lua = new Lua();

    /**
     * Built once per ASC instance and passed to the Lua program as its only argument.
     */
    private final LuaTable registry = RegistryFunction.register(new LuaTable());

    public static RegistryFunction[] getRegistryFunctions() {
        return registryFunctions;
    }

    public static void setRegistryFunctions(RegistryFunction[] functions) {
        registryFunctions = functions;
    }

    public void run(ICallback callback) throws Exception {
        Precompiled.Blob program = Precompiled.Blob.get_vm_detection;
        callback.begin();
        // checktable throws LuaError if the program returns anything but a table.
        LuaTable findings = lua.executeBytecode(Precompiled.getStream(program), program.name(),
                new Object[] {registry}).checktable();
        // Lua lists start at 1, and length() stops at the first nil, so findings after a gap are
        // not delivered.
        for (int i = 1; i <= findings.length(); i++) {
            LuaValue finding = findings.get(i);
            callback.process(finding.tojstring());
        }
        // Skipped if the Lua run throws, so the callback then sees begin without terminate.
        callback.terminate();
    }
}
