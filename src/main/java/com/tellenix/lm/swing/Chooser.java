package com.tellenix.lm.swing;

import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Lets the user pick one of several choices, shown as radio buttons when there are fewer choices
 * than the collapse threshold and as a combo box otherwise.
 */
public class Chooser extends ComboBox {
	private Panel panel;
	private JRadioButton[] button;
	private boolean isExpanded;

	/**
	 * Construct a chooser from preexisting values.
	 * 
	 * @param choices the string values and display strings
	 * @param collapseThreshold number of item at which a choice is used instead of a radio button
	 *        list
	 */
	public Chooser(Choices choices, int collapseThreshold) {
		super(choices);
		init(collapseThreshold);
	}

	/**
	 * Construct a chooser with choices come from a resource bundle. See the definition of the
	 * convenience {@link Choices#Choices(String, String)} constructor for details.
	 * 
	 * @param base the basis for the choice and prompt resources
	 */
	public Chooser(String base) {
		this(base, 5);
	}

	/**
	 * Construct a chooser from choices that come from a resource bundle. The choices are described
	 * subject to the same rules outlines in the definition of the
	 * {@link Choices#Choices(String, String)} convenience constructor.
	 * 
	 * @param base the basis for the choice and description resources
	 * @param collapseThreshold number of item at which a choice is used instead of a radio button
	 *        list
	 */
	public Chooser(String base, int collapseThreshold) {
		this(base, null, collapseThreshold);
	}

	/**
	 * Construct a chooser from choices that come from a resource bundle. The choices are described
	 * subject to the same rules outlines in the definition of the
	 * {@link Choices#Choices(String, String)} convenience constructor.
	 * 
	 * @param base the basis for the choice and description resources
	 * @param choicePrefix the resource will be {@code <base>.<choicePrefix>.(value|display)},
	 *        or if null, "choice"
	 * @param collapseThreshold number of item at which a choice is used instead of a radio button
	 *        list
	 */
	public Chooser(String base, String choicePrefix, int collapseThreshold) {
		super(base, choicePrefix);
		init(collapseThreshold);
	}

	@Override
	public JComponent getComponent() {
		// In expanded mode the radio button panel, not the combo box, is what must be placed in a
		// layout.
		return isExpanded ? panel : super.getComponent();
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (isExpanded) {
			for (int idx = 0; idx < button.length; idx++) {
				button[idx].setEnabled(enabled);
			}
		} else {
			super.setEnabled(enabled);
		}
	}

	@Override
	public String getSelected() {
		if (isExpanded) {
			for (int idx = 0; idx < button.length; idx++) {
				if (button[idx].isSelected()) {
					return choices.getValue(idx);
				}
			}
			// Reached only when no button is selected, such as with an empty choice list.
			return null;
		}
		return super.getSelected();
	}

	@Override
	public void setSelected(String newValue) {
		if (isExpanded) {
			for (int idx = 0; idx < button.length; idx++) {
				if (choices.getValue(idx).equals(newValue)) {
					button[idx].setSelected(true);
					// doClick fires the action listeners as a user click would. An unmatched value
					// leaves the selection unchanged.
					button[idx].doClick();
					return;
				}
			}
		} else {
			super.setSelected(newValue);
		}
	}

	@Override
	public void addActionListener(ActionListener listener) {
		// Listeners go on each button. All buttons exist from construction, so none are missed.
		if (isExpanded) {
			for (int idx = 0; idx < button.length; idx++) {
				button[idx].addActionListener(listener);
			}
		} else {
			super.addActionListener(listener);
		}
	}

	/**
	 * Reads choices, so it runs only after the superclass constructor. The layout mode chosen here
	 * holds for the life of the chooser.
	 */
	private void init(int collapseThreshold) {
		// With the default threshold of 5, up to four choices become radio buttons and five or
		// more a combo box. A threshold of zero or less always gives the combo box.
		isExpanded = choices.size() < collapseThreshold;
		if (isExpanded) {
			panel = new Panel() {
				private static final long serialVersionUID = 1231822517366530927L;

				// Forwards the tool tip to each button, so a tip set on the panel, as
				// GridBagHelper does, shows on every radio button.
				@Override
				public void setToolTipText(String text) {
					for (int idx = 0; idx < button.length; idx++) {
						button[idx].setToolTipText(text);
					}
				}
			};
			panel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
			GridBagHelper gbh = panel.getGridBagHelper();
			ButtonGroup group = new ButtonGroup();
			button = new JRadioButton[choices.size()];
			for (int idx = 0; idx < button.length; idx++) {
				button[idx] = new JRadioButton(choices.getDisplay(idx));
				button[idx].setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
				button[idx].setOpaque(false);
				// The first choice starts selected, and the button group keeps at most one
				// selected after that.
				if (idx == 0) {
					button[idx].setSelected(true);
				}
				gbh.add(button[idx]);
				gbh.nextRow();
				group.add(button[idx]);
			}
		}
	}
}
