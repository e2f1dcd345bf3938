package com.tellenix.lm.swing;

import java.util.ArrayList;

/**
 * The value and display string for an entry in a combo box or a chooser.<br>
 * <br>
 * The display string will be inferred if not specified explicitly.
 */
public class Choices {
	/**
	 * The two lists run in parallel: entry i of display belongs to entry i of value, and size()
	 * counts values.
	 */
	protected ArrayList<String> display = new ArrayList<String>();
	protected ArrayList<String> value = new ArrayList<String>();

	/**
	 * Construct an empty list.
	 */
	public Choices() {
	}

	/**
	 * Construct a list from resources. The value of the resource identified by {@code base} and
	 * {@code choicePrefix} with a string suffix of {@code .value} will be a list of choice values,
	 * separated by the {@code |} characters. If a resource with the same base, prefix and
	 * {@code .display} suffix exists, it will be a list of choice display strings separated by the
	 * {@code |} characters.
	 * 
	 * @param base the basis for the resource name
	 * @param choicePrefix differentiates the resource from others with the same base or, if null,
	 *        "choice" will be used
	 */
	public Choices(String base, String choicePrefix) {
		if (choicePrefix == null) {
			choicePrefix = "choice";
		}
		// The pipe is escaped because split takes a regular expression. Trailing empty entries are
		// dropped, so "a|b|" gives two values.
		String[] values = UI.getString(base + "." + choicePrefix + ".value").split("\\|");
		String[] displays = null;
		String displayLabels = UI.getStringNull(base + "." + choicePrefix + ".display");
		if (displayLabels != null) {
			displays = displayLabels.split("\\|");
		}
		// When the display resource exists, it needs at least as many entries as the value
		// resource.
		for (int i = 0; i < values.length; i++) {
			addChoice(values[i], displays == null ? null : displays[i]);
		}
	}

	/**
	 * Return the String that will be displayed in the list at {@code idx}.
	 * 
	 * @param idx the index to be retrieved
	 * @return the string or null if no string has been set for {@code idx}
	 * @throws IndexOutOfBoundsException if {@code idx} is out of range (if
	 *         {@code idx < 0 || idx >= size()})
	 */
	public String getDisplay(int idx) {
		return display.get(idx);
	}

	/**
	 * Return the value associated with the element in the list at {@code idx}.
	 * 
	 * @param idx the index to be retrieved
	 * @return the string or null if no string has been set for {@code idx}
	 * @throws IndexOutOfBoundsException if {@code idx} is out of range (if
	 *         {@code idx < 0 || idx >= size()})
	 */
	public String getValue(int idx) {
		return value.get(idx);
	}

	/**
	 * Return the list of strings that will be displayed in the list.
	 * 
	 * @return the list of display strings
	 */
	public String[] getDisplayChoices() {
		return display.toArray(new String[display.size()]);
	}

	/**
	 * Return the list of values associated with the elements in the list.
	 * 
	 * @return the list of values
	 */
	public String[] getValueChoices() {
		return value.toArray(new String[value.size()]);
	}

	/**
	 * Return the number of items in the list.
	 * 
	 * @return the number of items
	 */
	public int size() {
		return value.size();
	}

	/**
	 * Remove all items from the list.
	 */
	public void clear() {
		value.clear();
		display.clear();
	}

	/**
	 * Add a choice with missing display string inferred from the value
	 */
	public void addItem(String value) {
		addChoice(value, null);
	}

	/**
	 * Add a choice to the list. If the display string is null, the resource for the value with a
	 * ".label" suffix is used. If the display string ends with ".label", it is looked up as a
	 * resource.
	 * 
	 * @param valueLabel the string value
	 * @param displayLabel the string to display for this value or null
	 */
	public void addChoice(String valueLabel, String displayLabel) {
		value.add(valueLabel);
		// For example, value "red" with no display string shows the resource "red.label". Display
		// "x.label" shows the resource "x.label", and any other display string is shown as given.
		if (displayLabel == null) {
			displayLabel = UI.getString(valueLabel + ".label");
		} else if (displayLabel.endsWith(".label")) {
			displayLabel = UI.getString(displayLabel);
		}
		display.add(displayLabel);
	}
}
