package com.tellenix.lm.swing;

import java.awt.Color;

/**
 * An opaque panel with a solid background color.
 */
public class SolidPanel extends Panel {
	public SolidPanel(Color color) {
		// Overrides the transparency set by Panel, since the background color only paints when
		// opaque.
		setOpaque(true);
		setBackground(color);
	}
}
