package com.tellenix.lm.swing;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A combo box populated with options from a resource bundle subject to certain rules.
 */
public class ComboBox {
	Choices choices;
	private JComboBox combo;

	/**
	 * Construct a combo box from preexisting values.
	 * 
	 * @param choices the string values and display strings
	 */
	public ComboBox(Choices choices) {
		this.choices = choices;
		// The Swing component is made lazily by getComponent.
		combo = null;
	}

	/**
	 * Construct a combo box with elements that come from a resource bundle. See the definition of
	 * the convenience {@link Choices#Choices(String, String)} constructor for details.
	 * 
	 * @param base the basis for the choice resources
	 * @param choicePrefix the resource will be
	 *        {@code <base>.<choicePrefix>.(value|display)}, or if null, "choice"
	 */
	public ComboBox(String base, String choicePrefix) {
		choices = new Choices(base, choicePrefix);
		combo = null;
	}

	/**
	 * Construct a combo box with elements that come from a resource bundle. See the definition of
	 * the convenience {@link Choices#Choices(String, String)} constructor for details.
	 * 
	 * @param base the basis for the choice resources
	 */
	public ComboBox(String base) {
		this(base, null);
	}

	/**
	 * Return the Swing component representing this combo box or chooser.
	 */
	public JComponent getComponent() {
		if (combo == null) {
			// Built once from the choices as they are now; later changes go through addChoice and
			// clear, which update both.
			combo = new JComboBox(choices.getDisplayChoices());
			combo.setBackground(UI.CONTROL_BACKGROUND);
		}
		return combo;
	}

	/**
	 * Enable or disable the combo box.
	 * 
	 * @param enabled the new enabled state
	 */
	public void setEnabled(boolean enabled) {
		// Creates the component if needed so enabling works before it is shown.
		getComponent();
		combo.setEnabled(enabled);
	}

	/**
	 * Return the selected value of the chooser, not the display value.
	 * 
	 * @return the value associated with the selected display value
	 */
	public String getSelected() {
		// Needs the component to exist already; this method does not create it.
		int i = combo.getSelectedIndex();
		// Index -1 when nothing is selected, giving null.
		return i < 0 ? null : choices.getValue(i);
	}

	/**
	 * Change the default selected value.
	 * 
	 * @param newValue the value to be selected. If not found, the selection will not change.
	 */
	public void setSelected(String newValue) {
		getComponent();
		for (int idx = 0; idx < choices.size(); idx++) {
			// The first equal value wins; a null newValue matches nothing.
			if (choices.getValue(idx).equals(newValue)) {
				combo.setSelectedIndex(idx);
				return;
			}
		}
	}

	/**
	 * Remove all items from the combo.
	 */
	public void clear() {
		// Needs the component to exist; combo and choices are cleared together so their indexes
		// stay aligned.
		combo.removeAllItems();
		choices.clear();
	}

	/**
	 * Add a choice to this combo.
	 * 
	 * @param valueLabel resource base for the value choice
	 * @param displayLabel resource or string for the choice display or null to use the
	 *        {@code valueLabel + ".label"} resource
	 */
	public void addChoice(String valueLabel, String displayLabel) {
		choices.addChoice(valueLabel, displayLabel);
		// The new choice is last in choices, so its display is appended at the same index.
		combo.addItem(choices.getDisplay(choices.size() - 1));
	}

	/**
	 * Add an action listener to the combo box.
	 * 
	 * @param listener to be called after the change.
	 */
	public void addActionListener(ActionListener listener) {
		getComponent();
		combo.addActionListener(listener);
	}
}
