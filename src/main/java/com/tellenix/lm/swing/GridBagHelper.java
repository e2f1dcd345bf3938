package com.tellenix.lm.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.RootPaneContainer;

/**
 * Lays out components in a grid. Wraps <code>GridBagLayout</code> and
 * <code>GridBagConstraints</code> and exposes the public members.<br>
 * <br>
 * Cursor position at the time of construction will be the top left coordinates. The location is
 * updated as components are added by the {@link #add(Component)} method. {@link #nextRow()} and
 * {@link #nextRow(int)} move the cursor to the left column of the next row or an arbitrary column
 * on the next row by incrementing <code>gridy</code>.<br>
 * <br>
 * The convenience methods {@link #stretchHorizontal()}, {@link #stretchHorizontalNoFill()},
 * {@link #stretchVertical()}, {@link #stretchVerticalNoFill()}, {@link #stretchBoth()} and
 * {@link #stretchNone()} set common combinations of fill and weights.
 */
public class GridBagHelper {

	/**
	 * Shared by every helper. find() sees components registered through any of them, and a later
	 * registration under the same base replaces the earlier one.
	 */
	private static Map componentMap = new HashMap();

	protected Container container;
	public GridBagLayout gb;
	public GridBagConstraints gbc;

	/**
	 * Install an empty <code>GridBagLayout</code> on this container and save the container for
	 * adding elements. Constraints are defaulted: one unit wide (once high) and retain preferred
	 * size.
	 * 
	 * @param c top-level container of, for example, a panel
	 */
	public GridBagHelper(Container c) {
		this(c, new GridBagLayout());
		// Only this constructor installs the layout. With the two-argument form the caller must
		// install gb on the container.
		container.setLayout(gb);
	}

	/**
	 * Will add components into this <code>GridBagLayout</code> inside this container as its
	 * contents. Constraints are defaulted: one unit wide (once high) and retain preferred size.
	 * 
	 * @param c the parent for this grid
	 * @param gb the layout for this grid
	 */
	public GridBagHelper(Container c, GridBagLayout gb) {
		// For a window or other root pane container, components and layout go on its content pane.
		if (c instanceof RootPaneContainer) {
			container = ((RootPaneContainer) c).getContentPane();
		} else {
			container = c;
		}
		this.gb = gb;
		gbc = new GridBagConstraints();
		// Each cell gets a one-pixel margin on every side, and the cursor starts at column 0, row
		// 0.
		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.gridy = 0;
		gbc.gridx = 0;
	}

	public static Component find(String id) {
		// Returns null for an id that was never registered.
		return (Component) componentMap.get(id);
	}

	/**
	 * Add a component using the current constraints described by this helper.
	 * 
	 * @param c component to add to the grid
	 */
	public void add(Component c) {
		gb.setConstraints(c, gbc);
		container.add(c);
		// Move the cursor past the cell just used; for example, gridwidth 2 at gridx 1 moves it to
		// 3. With REMAINDER, which is 0, gridx stays put, so call nextRow().
		gbc.gridx += gbc.gridwidth;
	}

	/**
	 * Add the component with its label. Nothing is added if the resource with the base name and
	 * the suffix ".hide" is "true".<br>
	 * <br>
	 * The label text comes from the {@code base} resource suffixed with ".label". If a resource
	 * with the ".tooltip" suffix exists, it becomes the tool tip of both the label and the
	 * component. The component is remembered under {@code base} for {@link #find(String)}.
	 * 
	 * @param base the identifier of the labeled component
	 * @param labelWidth the grid width of a label placed above the component, or -1 to place the
	 *        label to the left of the component
	 * @param c component to add to the grid
	 * @return new label or null
	 */
	public final JLabel addLabeledComponent(String base, int labelWidth, Component c) {
		String hideRsrc = base + ".hide";
		String hide = UI.getStringNull(hideRsrc);
		// A hidden component is neither added nor registered, so callers must allow for the null
		// return.
		if ("true".equals(hide)) {
			return null;
		}
		// Saved before the label is added, since add() advances gridx.
		int gridx = gbc.gridx;
		// A negative labelWidth puts a one-cell label to the left of the component on the same
		// row. Zero, as addTopLabeledComponent passes, is REMAINDER, so the label fills the rest
		// of its row.
		JLabel label = addLabel(base, labelWidth < 0 ? 1 : labelWidth);
		if (labelWidth >= 0) {
			label.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			// Return to the starting column one row down, so the component sits under the label.
			gbc.gridx = gridx;
			++gbc.gridy;
		}
		add(c);

		String toolTipRsrc = base + ".tooltip";
		String toolTip = UI.getStringNull(toolTipRsrc);
		if (toolTip != null) {
			label.setToolTipText(toolTip);
			if (c instanceof JComponent) {
				JComponent jc = (JComponent) c;
				jc.setToolTipText(toolTip);
			}
		}

		componentMap.put(base, c);
		return label;
	}

	/**
	 * Add the component with its label to the left. Same as
	 * {@link #addLabeledComponent(String, int, Component)} with a label width of -1.
	 * 
	 * @param base the identifier of the labeled component
	 * @param c component to add to the grid
	 * @return new label or null
	 */
	public final JLabel addLabeledComponent(String base, Component c) {
		return addLabeledComponent(base, -1, c);
	}

	/**
	 * Same as {@link #addLabeledComponent(String, Component)} except the label is placed in the
	 * row above the component.
	 * 
	 * @param base the identifier of the labeled component
	 * @param c component to add to the grid
	 * @return new label or null
	 */
	public final JLabel addTopLabeledComponent(String base, Component c) {
		return addLabeledComponent(base, 0, c);
	}

	/**
	 * Add the component without a label and set its tool tip from the resource with the ".tooltip"
	 * suffix, if present.
	 * 
	 * @param base the identifier of the component
	 * @param c component to add to the grid
	 */
	public final void addTippedComponent(String base, Component c) {
		// Unlike addLabeledComponent, this method does not check the .hide resource.
		add(c);

		String toolTipRsrc = base + ".tooltip";
		String toolTip = UI.getStringNull(toolTipRsrc);
		if (toolTip != null) {
			if (c instanceof JComponent) {
				JComponent jc = (JComponent) c;
				jc.setToolTipText(toolTip);
			}
		}

		componentMap.put(base, c);
	}

	public String getLabelText(String base) {
		// For example, a label resource "Name" gives the text "Name: ".
		return UI.getString(base + ".label") + ": ";
	}

	/**
	 * Add the label to the container.
	 * 
	 * @param base base of the label string to be display
	 * @param width of the grid to which to assign the label
	 * @return newly created label
	 */
	public final JLabel addLabel(String base, int width) {
		String labelText = getLabelText(base);
		JLabel jLabel = new JLabel(labelText);
		jLabel.setForeground(UI.LABEL_COLOR);

		// The label gets its own width with no stretch or fill. The caller's settings are restored
		// after add() so they apply to the next component, while gridx has already advanced by the
		// label width.
		double saveWeight = gbc.weightx;
		int saveGridWidth = gbc.gridwidth;
		int saveFill = gbc.fill;
		gbc.weightx = 0;
		gbc.gridwidth = width;
		gbc.fill = GridBagConstraints.NONE;
		add(jLabel);
		gbc.weightx = saveWeight;
		gbc.gridwidth = saveGridWidth;
		gbc.fill = saveFill;

		return jLabel;
	}

	/**
	 * Add the label to the container with default column and width.
	 * 
	 * @param base base of the label string to be display
	 * @return newly created label
	 */
	public final JLabel addLabel(String base) {
		return addLabel(base, 1);
	}

	/**
	 * Set <code>fill</code> to horizontal filling, <code>weightx</code> to 1.0 and
	 * <code>weighty</code> to 0.0.
	 */
	public void stretchHorizontal() {
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
	}

	/**
	 * Set <code>fill</code> to no filling, <code>weightx</code> to 1.0 and <code>weighty</code> to
	 * 0.0.
	 */
	public void stretchHorizontalNoFill() {
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
	}

	/**
	 * Set <code>fill</code> to vertical filling, <code>weightx</code> to 0.0 and
	 * <code>weighty</code> to 1.0
	 */
	public void stretchVertical() {
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
	}

	/**
	 * Set <code>fill</code> to no filling, <code>weightx</code> to 0.0 and
	 * <code>weighty</code> to 1.0
	 */
	public void stretchVerticalNoFill() {
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
	}

	/**
	 * Set <code>fill</code> to both vertical and horizontal filling, <code>weightx</code> to
	 * 1.0 and <code>weighty</code> to 1.0
	 */
	public void stretchBoth() {
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
	}

	/**
	 * Set <code>fill</code> to neither horizontal nor vertical filling, <code>weightx</code> to
	 * 0.0 and <code>weighty</code> to 0.0
	 */
	public void stretchNone() {
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
	}

	/**
	 * Set <code>gridwidth</code>.
	 * 
	 * @param width width for the next adds
	 */
	public void setWidth(int width) {
		gbc.gridwidth = width;
	}

	/**
	 * Set <code>gridwidth</code> to <code>GridBagConstraints.REMAINDER</code>.
	 */
	public void setRemainder() {
		gbc.gridwidth = GridBagConstraints.REMAINDER;
	}

	/**
	 * Set <code>gridx</code> and <code>gridy</code> positions.
	 * 
	 * @param x the x position at which to place the next component
	 * @param y the y position at which to place the next component
	 */
	public void setLocation(int x, int y) {
		gbc.gridx = x;
		gbc.gridy = y;
	}

	/**
	 * Increment <code>gridy</code> and return to the first column.
	 */
	public void nextRow() {
		nextRow(0);
	}

	/**
	 * Increment <code>gridy</code> and set starting column to <code>column</code>.
	 * 
	 * @param column the column to use as <code>gridx</code> for each successive row
	 */
	public void nextRow(int column) {
		// Fill, weights and width carry over to the new row; only the position changes.
		++gbc.gridy;
		gbc.gridx = column;
	}
}
