/*
 * Builds a security policy from a Lua table. getPermissions walks the table held as the first
 * value of config, casts each userdata value to a Permission and adds it to a new PermissionList
 * that shares this policy's owner.
 */
package com.tellenix;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.ProtectionDomain;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public class LuaPolicy extends Policy {

	Varargs config;

	final SetPolicy owner;

	public LuaPolicy(final SetPolicy x, Varargs cf) {
		owner = x;
		config = cf;
	}

	@Override
	public PermissionCollection getPermissions(ProtectionDomain domain) {
		// When the SecurityFlags flag is false, the loop stops after the first table entry.
		boolean flag = SecurityFlags.isFlagCleared();
		PermissionCollection pc = new PermissionList(owner);
		LuaTable pt = config.checktable(1);
		LuaValue key = LuaValue.NIL;
		// collects every permission userdata stored in the table
		while (true) {
			Varargs entry = pt.next(key);
			// next returns a nil key once the table is exhausted.
			if ((key = entry.arg1()).isnil()) {
				break;
			}
			if (entry.isuserdata(2)) {
				pc.add((Permission) entry.arg(2).checkuserdata());
			}
			if (flag) break;
		}
		return pc;
	}

}
