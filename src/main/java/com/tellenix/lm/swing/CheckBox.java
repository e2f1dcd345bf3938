package com.tellenix.lm.swing;

import javax.swing.JCheckBox;

/**
 * A transparent check box labeled from a resource.
 */
public class CheckBox extends JCheckBox {
	/**
	 * Initialize the check box using the resource identified by the base name (the key) and a
	 * suffix of ".label" as its label.
	 * 
	 * @param base identifies the resource to use
	 */
	public CheckBox(String base) {
		super(UI.getString(base + ".label"));
		// Transparent so the background of the enclosing panel shows through.
		setOpaque(false);
	}
}
