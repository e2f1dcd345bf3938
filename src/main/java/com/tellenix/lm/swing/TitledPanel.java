package com.tellenix.lm.swing;

import java.text.MessageFormat;

/**
 * A grouping of elements with an outline and a title.
 */
public class TitledPanel extends Panel {
	/**
	 * Construct a title panel with a title pulled from a resource with a suffix of ".title"
	 * 
	 * @param base the root of the panel resource
	 */
	public TitledPanel(String base) {
		this(base, null);
	}

	/**
	 * Construct a title panel with a formatted title pulled from a resource with a suffix of
	 * ".title"
	 * 
	 * @param base the root of the panel resource
	 * @param params formatting objects for the title
	 */
	public TitledPanel(String base, Object[] params) {
		// With null params, placeholders such as {0} stay in the title as written. MessageFormat
		// treats a single quote as an escape, so apostrophes in the resource must be doubled.
		setBorder(new TitledBorder(MessageFormat.format(UI.getString(base + ".title"), params)));
	}
}
