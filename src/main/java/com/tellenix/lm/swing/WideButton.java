/*
 * A wider variant of Button: on Windows its preferred width is 140 instead of 90, and its height
 * stays 25. Off Windows, it shows its own wide background images in place of the base ones.
 */
package com.tellenix.lm.swing;

import javax.swing.ImageIcon;

/**
 * A JButton with customized styles.
 */
public class WideButton extends Button {
	public static ImageIcon widebuttonBg;
	public static ImageIcon widebuttonRolloverBg;
	public static ImageIcon widebuttonPressedBg;
	public static ImageIcon widebuttonDisabledBg;

	public WideButton(String base) {
		super(base);
		if (UI.isWindows) {
			prefWidth = 140;
		}
	}

	/**
	 * Initialize the button's background images.
	 */
	@Override
	protected void initBackground() {
		// Button's constructor calls this override before this class's constructor body runs; the
		// images load once and are shared.
		if (!UI.isWindows && widebuttonBg == null) {
			widebuttonBg = new ImageIcon(WideButton.class.getResource("widebutton.png"));
			widebuttonRolloverBg = new ImageIcon(WideButton.class.getResource("widebutton-rollover.png"));
			widebuttonPressedBg = new ImageIcon(WideButton.class.getResource("widebutton-pressed.png"));
			widebuttonDisabledBg = new ImageIcon(WideButton.class.getResource("widebutton-disabled.png"));
		}
		setIcon(widebuttonBg);
		setRolloverIcon(widebuttonRolloverBg);
		setPressedIcon(widebuttonPressedBg);
		setDisabledIcon(widebuttonDisabledBg);
	}
}
