package com.cymelia.parc.pda.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A component that fills its whole area with a background color.
 */
public class BackgroundComponent extends JComponent {

	protected static Color defaultBackground = new Color(0xf5f5f5);

	protected Color background;

	/**
	 * Constructor for BackgroundComponent.
	 */
	public BackgroundComponent() {
		super();
		this.background = defaultBackground;
	}

	public void paintComponent(Graphics g) {
		g.setColor(background);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

}
