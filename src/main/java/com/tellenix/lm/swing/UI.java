package com.tellenix.lm.swing;

import com.tellenix.lm.resources.Resources;

import java.awt.Color;
import java.io.File;

import javax.swing.UIManager;

/**
 * Conveys defaults values about constructing panels for visual components. Add some static constants
 * to try to generically normalize some of the different possible platform differences in Java.<br>
 * <br>
 * The {@link #initLookAndFeel()} method should be called by a mainline that wishes to set the look
 * and feel of the operating environment to something other than the default.<br>
 * <br>
 * A number of useful constants are defined here.
 */
public class UI {
	// Background and text colors
	public static final Color BACKGROUND = new Color(0xf8, 0xf8, 0xf8);
	public static final Color CONTROL_BACKGROUND = new Color(0xff, 0xff, 0xff);
	public static final Color HEADER_BACKGROUND = new Color(0xe6, 0xe6, 0xe6);
	public static final Color TITLE_TEXT_COLOR = new Color(0x00, 0x00, 0x00);
	public static final Color TITLE_LINE_COLOR = new Color(0xaa, 0xaa, 0xaa);
	public static final Color LABEL_COLOR = new Color(0x32, 0x32, 0x32);
	public static final Color ERROR_COLOR = new Color(0xff, 0xf5, 0x96);

	// Define some canonical positions for elements in the background pane
	public static final int TITLE_LEFT_MARGIN = 20;
	public static final int TITLE_RIGHT_MARGIN = 50;
	public static final int TITLE_HEIGHT = 40;
	public static final int BUTTON_LEFT_MARGIN = 20;
	public static final int BUTTON_RIGHT_MARGIN = 20;
	public static final int INDENT_WIDTH = 20;
	public static final int CONTENT_LEFT_MARGIN = 40;
	public static final int ROW_SPACING = 5;

	private static boolean lookInitialized;

	public static boolean isWindows;

	static {
		// Decided once at class load: a backslash file separator is taken to mean Windows.
		isWindows = File.separatorChar == '\\';
	}

	/**
	 * Use native look and feels as much as possible, falling back to a custom metal theme.
	 */
	public static void initLookAndFeel() {
		// Runs only once. The flag is set even after a fallback, so a failed attempt is not
		// retried.
		if (!lookInitialized) {
			try {
				// When mrj.version is set, the system look and feel is used. Otherwise the Windows
				// look and feel is tried, and any failure to load it installs the custom metal
				// theme.
				if (System.getProperty("mrj.version") != null) {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} else {
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				}
			} catch (Exception ignore) {
				CustomMetalTheme.installTheme();
			}
			lookInitialized = true;
		}
	}

	public static String getString(String name) {
		return Resources.getString(name);
	}

	/**
	 * Return resource or null if not found.
	 */
	public static String getStringNull(String name) {
		return Resources.getStringNull(name);
	}
}
