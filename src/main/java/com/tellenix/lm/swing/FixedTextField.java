/*
 * A text field whose minimum size equals its preferred size, ten columns wide by default.
 */
package com.tellenix.lm.swing;

import java.awt.Dimension;

public class FixedTextField extends TextField {
	public FixedTextField() {
		this(10);
	}

	public FixedTextField(int width) {
		super(width);
	}

	// Fixed to preferred size
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
}
