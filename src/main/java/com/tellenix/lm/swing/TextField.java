package com.tellenix.lm.swing;

import javax.swing.JTextField;

/**
 * A Swing Text Field for input
 *
 */
public class TextField extends JTextField {
	public TextField() {
		// Zero columns lets the text and the layout decide the width.
		this(0);
	}

	public TextField(int width) {
		super(width);
		setBackground(UI.CONTROL_BACKGROUND);
	}
}
