package com.tellenix.lm.swing;

import java.awt.GridBagConstraints;

import javax.swing.JPanel;

/**
 * Base class for a panel with a transparent background.
 */
public class Panel extends JPanel {
	private static final long serialVersionUID = 1231822517366530927L;

	public Panel() {
		// Transparent so the background of the enclosing container shows through.
		setOpaque(false);
	}

	/**
	 * Return a grid bag helper for positioning components in this panel. A simple shortcut for
	 * <code>new GridBagHelper(this)</code> that also anchors components on the left (west).
	 * 
	 * @return grid bag helper initialized for the components of this panel
	 */
	public GridBagHelper getGridBagHelper() {
		// Each call installs a new GridBagLayout on this panel, so get one helper per panel and
		// keep it. West anchoring puts components narrower than their cell at its left edge.
		GridBagHelper gbh = new GridBagHelper(this);
		gbh.gbc.anchor = GridBagConstraints.WEST;
		return gbh;
	}
}
