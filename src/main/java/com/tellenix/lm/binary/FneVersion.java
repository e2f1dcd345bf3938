/*
 * Keeps a three-part version number as integer entries in the inherited property map, keyed by
 * shared property-name constants; each getter and setter reads or writes one entry.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants;

public class FneVersion extends Record.PropertyMap {

	/**
	 * Sets all three parts, so a new default instance reads as 2021.1.0.
	 */
	public FneVersion() {
		setMajorVersion(2021);
		setMinorVersion(1);
		setMaintenanceVersion(0);
	}

	/**
	 * Builds from an existing property map, whose entries supply the version parts.
	 */
	protected FneVersion(Record.PropertyMap p) {
		super(p);
	}

	public int getMajorVersion() {
		return getIntValue(SharedConstants.PropName.FNE_VERSION_MAJOR);
	}

	public void setMajorVersion(int major) {
		setIntValue(SharedConstants.PropName.FNE_VERSION_MAJOR, major);
	}

	public int getMinorVersion() {
		return getIntValue(SharedConstants.PropName.FNE_VERSION_MINOR);
	}

	public void setMinorVersion(int minor) {
		setIntValue(SharedConstants.PropName.FNE_VERSION_MINOR, minor);
	}

	public int getMaintenanceVersion() {
		return getIntValue(SharedConstants.PropName.FNE_VERSION_MAINT);
	}

	public void setMaintenanceVersion(int maintenance) {
		setIntValue(SharedConstants.PropName.FNE_VERSION_MAINT, maintenance);
	}

}
