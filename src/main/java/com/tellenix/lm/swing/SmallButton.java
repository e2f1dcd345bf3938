/*
 * A shorter variant of Button: its preferred height is 21 on every platform, and on Windows
 * prefWidth is reset to 0, so the width comes from the button's own preferred size instead of 90.
 * Off Windows, it shows its own small background images in place of the base ones.
 */
package com.tellenix.lm.swing;

import javax.swing.ImageIcon;

/**
 * A JButton with customized styles.
 */
public class SmallButton extends Button {

	public static ImageIcon smallbuttonBg;
	public static ImageIcon smallbuttonRolloverBg;
	public static ImageIcon smallbuttonPressedBg;
	public static ImageIcon smallbuttonDisabledBg;

	public SmallButton(String base) {
		super(base);
		prefHeight = 21;
		if (UI.isWindows) {
			prefHeight = 21;
			prefWidth = 0;
		}
	}

	/**
	 * Initialize the button's background images.
	 */
	@Override
	protected void initBackground() {
		// Button's constructor calls this override before this class's constructor body runs; the
		// images load once and all instances share them.
		if (!UI.isWindows && smallbuttonBg == null) {
			smallbuttonBg = new ImageIcon(SmallButton.class.getResource("smallbutton.png"));
			smallbuttonRolloverBg = new ImageIcon(SmallButton.class.getResource("smallbutton-rollover.png"));
			smallbuttonPressedBg = new ImageIcon(SmallButton.class.getResource("smallbutton-pressed.png"));
			smallbuttonDisabledBg = new ImageIcon(SmallButton.class.getResource("smallbutton-disabled.png"));
		}
		setIcon(smallbuttonBg);
		setRolloverIcon(smallbuttonRolloverBg);
		setPressedIcon(smallbuttonPressedBg);
		setDisabledIcon(smallbuttonDisabledBg);
	}
}
