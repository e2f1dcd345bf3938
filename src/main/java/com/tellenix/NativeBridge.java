/*
 * Lets callers read and write names, bytes, strings and ints by integer index, and call by index
 * with ints, a Lua function or Varargs.
 */
package com.tellenix;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public interface NativeBridge {
	String readName(int i);

	byte[] readBytes(int i);

	String readString(int i);

	void writeString(int i, String ds);

	int readInt(int i);

	void writeInt(int i, int v);

	int invokeInts(int i, int a, int b);

	int invokeLua(int i, LuaValue fn);

	Varargs invokeVarargs(int i, int a, Varargs b);
}
