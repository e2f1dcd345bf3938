package com.tellenix.glservice.asc;

import java.io.InputStream;
import java.io.OutputStream;

import org.luaj.vm2.LuaValue;

/**
 * Compiles Lua source to bytecode and runs a global function of a Lua program.
 */
public interface ILua {
    void compileScript(String script, String chunk, OutputStream target) throws Exception;

    LuaValue executeScript(String script, String functionName, Object[] arguments) throws Exception;

    /**
     * functionName is a global the loaded chunk defines; with null or empty arguments it is called
     * with none.
     */
    LuaValue executeBytecode(InputStream in, String functionName, Object[] arguments) throws Exception;
}
