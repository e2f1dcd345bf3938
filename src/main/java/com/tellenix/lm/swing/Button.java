package com.tellenix.lm.swing;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A JButton with customized styles.
 */
public class Button extends JButton {
	protected int prefHeight;
	protected int prefWidth;

	protected static ImageIcon buttonBg;
	protected static ImageIcon buttonRolloverBg;
	protected static ImageIcon buttonPressedBg;
	protected static ImageIcon buttonDisabledBg;

	/**
	 * Construct this button using the resource with the base name and the suffix ".label" as its
	 * title string. For example, <tt>Button("nextButton")</tt> will use the resource for the key
	 * "nextButton.label" to lookup the title string.
	 * 
	 * @param base identifies the resource to use
	 */
	public Button(String base) {
		// On Windows the button keeps its native look at a fixed 90 by 25 size. Elsewhere it is
		// drawn borderless, with the label centered over the background images.
		super(UI.getString(base + ".label"));
		if (UI.isWindows) {
			prefHeight = 25;
			prefWidth = 90;
		} else {
			setBorder(BorderFactory.createEmptyBorder());
			setHorizontalTextPosition(JButton.CENTER);
			// This calls the subclass override, which runs before the subclass constructor body,
			// so overrides may only use static state.
			initBackground();
		}
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension pref = super.getPreferredSize();
		// A zero field keeps the size the superclass computed for that dimension.
		if (prefHeight != 0) {
			pref.height = prefHeight;
		}
		if (prefWidth != 0) {
			pref.width = prefWidth;
		}
		return pref;
	}

	/**
	 * Initialize the button's background images.
	 */
	protected void initBackground() {
		// The images load once per class and are shared by every instance.
		if (!UI.isWindows && buttonBg == null) {
			buttonBg = new ImageIcon(Button.class.getResource("button.png"));
			buttonRolloverBg = new ImageIcon(Button.class.getResource("button-rollover.png"));
			buttonPressedBg = new ImageIcon(Button.class.getResource("button-pressed.png"));
			buttonDisabledBg = new ImageIcon(Button.class.getResource("button-disabled.png"));
		}
		setIcon(buttonBg);
		setRolloverIcon(buttonRolloverBg);
		setPressedIcon(buttonPressedBg);
		setDisabledIcon(buttonDisabledBg);
	}

	// Fixed to preferred size
	@Override
	public Dimension getMinimumSize() {
		// Returning the preferred size stops layouts from shrinking the button below it.
		return getPreferredSize();
	}
}
