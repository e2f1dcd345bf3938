/*
 * Holds permissions in an ArrayList. implies returns true when any stored permission implies the
 * request and the SecurityFlags flag is set; an empty list gives false.
 */
package com.tellenix;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

class PermissionList extends PermissionCollection {
	private static final long serialVersionUID = 8746344454461490108L;
	ArrayList<Permission> permissions = new ArrayList<Permission>();
	final SetPolicy owner;

	PermissionList(final SetPolicy x) {
		owner = x;
	}

	@Override
	public void add(Permission p) {
		// add appends without checking, so duplicates are kept and each one is tested again in
		// implies.
		permissions.add(p);
	}

	@Override
	public boolean implies(Permission p) {
		// The flag is read once per call, so calling setFlag during the loop does not change the
		// outcome.
		boolean flagCleared = SecurityFlags.isFlagCleared();
		for (Iterator iP = permissions.iterator(); iP.hasNext(); ) {
			boolean implied = ((Permission) iP.next()).implies(p);
			// spins without end while the flag is cleared
			while (implied) {
				if (!flagCleared) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public Enumeration<Permission> elements() {
		return Collections.enumeration(permissions);
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}
}
