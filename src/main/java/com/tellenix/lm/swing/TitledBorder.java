package com.tellenix.lm.swing;

import javax.swing.BorderFactory;

/**
 * The border of a {@link TitledPanel}: the title on a thin line across the top, the content
 * indented below it.
 */
public class TitledBorder extends javax.swing.border.TitledBorder {
	public TitledBorder(String title) {
		// A 1-pixel line on top only; inside it ROW_SPACING at top, bottom and right and
		// INDENT_WIDTH at the left.
		super(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UI.TITLE_LINE_COLOR),
				BorderFactory.createEmptyBorder(UI.ROW_SPACING, UI.INDENT_WIDTH, UI.ROW_SPACING, UI.ROW_SPACING)), title);
		setTitleColor(UI.TITLE_TEXT_COLOR);
	}
}
