package com.tellenix.lm.swing;

import javax.swing.BorderFactory;

/**
 * A transparent panel for a row of buttons, padded on all sides.
 */
public class ButtonPanel extends Panel {
	/**
	 * Initialize the button panel with an empty border as padding.
	 */
	public ButtonPanel() {
		// Padding is 20 pixels top, left and right, and 10 at the bottom.
		setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
	}
}
