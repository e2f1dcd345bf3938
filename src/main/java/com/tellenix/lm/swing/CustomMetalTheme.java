package com.tellenix.lm.swing;

import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The Metal theme used where no native look and feel is available: plain fonts and the
 * backgrounds of {@link UI}.
 */
public class CustomMetalTheme extends DefaultMetalTheme {
	private static final FontUIResource PLAIN = new FontUIResource(Font.DIALOG, Font.PLAIN, 12);

	/**
	 * Installs the Metal look and feel with this theme.
	 */
	public static void installTheme() {
		// The theme is set before the look and feel is installed, since Metal takes the current
		// theme when it installs.
		MetalLookAndFeel.setCurrentTheme(new CustomMetalTheme());
		try {
			// If installing fails, the old look and feel stays but this theme remains Metal's
			// current one.
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		} catch (Exception ignore) {
			// keep the current look and feel
		}
	}

	@Override
	public String getName() {
		return "Tellenix";
	}

	@Override
	public FontUIResource getControlTextFont() {
		return PLAIN;
	}

	@Override
	public FontUIResource getMenuTextFont() {
		return PLAIN;
	}

	@Override
	public ColorUIResource getControl() {
		// Wrapped as ColorUIResource so Swing treats these colors as look-and-feel defaults, not
		// as set by the application.
		return new ColorUIResource(UI.BACKGROUND);
	}

	@Override
	public ColorUIResource getWindowBackground() {
		return new ColorUIResource(UI.CONTROL_BACKGROUND);
	}
}
