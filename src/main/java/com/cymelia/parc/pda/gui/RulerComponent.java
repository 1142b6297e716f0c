/*
 * Draws a 25-pixel-thick horizontal or vertical ruler with labelled major ticks and short minor
 * ticks halfway between them. The spacing in pixels per unit comes from length (pixels per inch at
 * scale 1) times scale, converted for the chosen unit. Each setter stores its value and calls
 * recalculate, which recomputes the spacing and repaints. paintComponent draws only the clip area
 * and keeps labelled ticks at least one and a half label sizes apart.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.RectangularShape;

import javax.swing.JComponent;

/**
 * A ruler that draws unit ticks and labels along one edge.
 */

public class RulerComponent extends JComponent {

	/**
	 * Pixels per inch reported by the toolkit, read once when the class loads.
	 */
	public static final int screenResolution = Toolkit.getDefaultToolkit()
			.getScreenResolution();

	protected static Color defaultBackground = new Color(0xf5f5f5);

	/**
	 * 0 = horizontal ruler, 1 = vertical ruler
	 */
	public int mode;

	/**
	 * 0 = inch, 1 = cm, 2 = pixel, 3 = point
	 */
	public int unit = 0;

	/**
	 * Zoom factor multiplied into every unit's spacing except that pixels use it directly.
	 */
	protected float scale = 1.0F;

	/**
	 * Pixels per inch at scale 1; the constructor replaces this default.
	 */
	protected float length = (float) screenResolution;

	/**
	 * Spacing between whole units in pixels; set by recalculate, which the constructor calls.
	 */
	protected float pixelsPerUnit;

	/**
	 * Constructor.
	 */
	public RulerComponent(int mode, float targetlength,
			float targetscaleFactor) {
		super();
		this.mode = mode;
		this.length = targetlength;
		this.scale = targetscaleFactor;
		recalculate();
	}

	/**
	 * Switches to the next unit.
	 */
	public void cycleUnit() {
		// Cycles inch, cm, pixel, point and back to inch; a value outside 0 to 3 in the public
		// field is left unchanged.
		switch (unit) {
		case 0:
			setUnit(1);
			break;
		case 1:
			setUnit(2);
			break;
		case 2:
			setUnit(3);
			break;
		case 3:
			setUnit(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Method setUnit.
	 * 
	 * @param i
	 */
	public void setUnit(int i) {
		// Out-of-range values are only logged, so unit and spacing stay as they were.
		if (i < 0 || i > 3) {
			 Logger.log(decrypt(""));
		} else {
			unit = i;
			recalculate();
		}
	}

	/**
	 * Method getUnitLabel.
	 * 
	 * @return String
	 */
	public String getUnitLabel() {
		// Returns one label per unit; an out-of-range value is logged and gets a fallback label.
		switch (unit) {
		case 0:
			return decrypt("");
		case 1:
			return decrypt("");
		case 2:
			return decrypt("");
		case 3:
			return decrypt("");
		default:
			 Logger.log(decrypt(""));
			return decrypt("");
		}
	}

	/**
	 * Method setScale.
	 * 
	 * @param targetScale
	 */
	public void setScale(float targetScale) {
		scale = targetScale;
		recalculate();
	}

	/**
	 * Method setLength.
	 * 
	 * @param targetLength
	 */
	public void setLength(float targetLength) {
		length = targetLength;
		recalculate();
	}

	/**
	 * Recomputes the number of pixels per unit and repaints.
	 */
	public void recalculate() {
		// With length 96 and scale 2 this gives 192 for inch, about 75.6 for cm, 2 for pixel and
		// about 2.67 for point; an unknown unit keeps the previous spacing.
		switch (unit) {
		case 0:
			pixelsPerUnit = length * scale;
			break;
		case 1:
			pixelsPerUnit = length / 2.54F * scale;
			break;
		case 2:
			pixelsPerUnit = scale;
			break;
		case 3:
			pixelsPerUnit = length / 72.0F * scale;
			break;
		default:
			break;
		}
		repaint();
	}

	/**
	 * Method setHeight. Used for vertical rulers.
	 * 
	 * @param i
	 */
	public void setHeight(int i) {
		// Only a vertical ruler (mode 1) takes a 25-pixel-wide preferred size; other modes just
		// log.
		if (mode == 1)
			setPreferredSize(new Dimension(25, i));
		else
			 Logger.log(decrypt(""));
	}

	/**
	 * Method setWidth. Used for horizontal rulers.
	 * 
	 * @param i
	 */
	public void setWidth(int i) {
		// Only a horizontal ruler (mode 0) takes a 25-pixel-high preferred size; other modes just
		// log.
		if (mode == 0)
			setPreferredSize(new Dimension(i, 25));
		else
			 Logger.log(decrypt(""));
	}

	public void paintComponent(Graphics g) {
		// Painting is limited to the clip rectangle, so only the damaged part of the ruler is
		// redrawn.
		Rectangle r = g.getClipBounds();
		g.setColor(RulerComponent.defaultBackground);
		g.fillRect(r.x, r.y, r.width, r.height);
		Font theFont = new Font(decrypt(""), Font.PLAIN, 10);
		g.setFont(theFont);
		g.setColor(java.awt.Color.black);
		FontMetrics metrics = g.getFontMetrics();
		// With tickRest 7: tickMajor 17, tickMinor 20, textPos 16, so major ticks run from 24 to
		// 17 and minor ticks from 24 to 20.
		int tickRest = 7;
		int halfTick = tickRest / 2;
		int tickMajor = 25 - tickRest - 1;
		int tickMinor = tickMajor + halfTick;
		int textPos = tickMajor - 1;
		float startPos, endPos;
		if (mode == 0) {
			if (r.x == 0) {
				startPos = 0.0F;
			} else {
				// Starts at the first whole unit after the clip edge; r.x 100 with spacing 37.8
				// gives floor(2.65)+1 = 3, so 113.4.
				startPos = (float) ((Math.floor(r.x / pixelsPerUnit) + 1.0) * pixelsPerUnit);
			}
			endPos = (float) ((Math.floor((r.x + r.width) / pixelsPerUnit) + 1.0) * pixelsPerUnit);
		} else {
			if (r.y == 0) {
				startPos = 0.0F;
			} else {
				startPos = (float) ((Math.floor(r.y / pixelsPerUnit) + 1.0) * pixelsPerUnit);
			}
			endPos = (float) ((Math.floor((r.y + r.height) / pixelsPerUnit) + 1.0) * pixelsPerUnit);
		}
		// The unit count at the far end sizes the label spacing, since it has the most digits in
		// view; endPos 378 at spacing 37.8 gives "10".
		String startPosStr = Integer.toString((int) (endPos / pixelsPerUnit));
		// minimum distance between two labelled ticks
		int normalBreak;
		if (mode == 0) {
			// A label 12 pixels wide gives a minimum gap of 18 pixels between labelled ticks.
			normalBreak = (int) (metrics.getStringBounds(startPosStr, g).getWidth() * 1.5);
		} else {
			normalBreak = (int) (metrics.getStringBounds(startPosStr, g).getHeight() * 1.5);
		}
		// Starts one unit before the origin unless the zero tick below is drawn.
		int prevTickMajorPos = (int) -pixelsPerUnit;
		// The zero tick and label are drawn only when the clip starts at the origin.
		if (startPos <= 0) {
			String zero = Integer.toString(0);
			if (mode == 0) {
				g.drawLine(0, 24, 0, tickMajor);
				g.drawString(zero, 2, textPos);
			} else {
				int zeroWidth = (int) metrics.getStringBounds(zero, g).getWidth();
				g.drawLine(24, 0, tickMajor, 0);
				g.drawString(zero, (25 - zeroWidth) / 2, 10);
			}
			prevTickMajorPos = 0;
		}
		float increment = pixelsPerUnit;
		// When one unit is narrower than the minimum gap the loop steps ten units at a time; pixel
		// units at spacing 1 with an 18-pixel gap step every 10 pixels.
		if (increment < normalBreak)
			increment *= 10.0F;
		float currentPos = startPos;
		while (currentPos <= endPos) {
			if (currentPos > 0) {
				int currentTickPos = Math.round(currentPos);
				// Positions closer than the gap to the last labelled tick are skipped, so the
				// minor tick at midPos may span more than one step.
				if ((currentTickPos - prevTickMajorPos) >= normalBreak) {
					String label = Integer.toString(Math.round(currentPos / pixelsPerUnit));
					int midPos = (currentTickPos + prevTickMajorPos) / 2;
					if (mode == 0) {
						g.drawLine(currentTickPos, 24, currentTickPos, tickMajor);
						if (label != null) {
							g.drawString(label, currentTickPos
									- (int) metrics.getStringBounds(label, g).getWidth() / 2, textPos);
						}
						g.drawLine(midPos, 24, midPos, tickMinor);
					} else {
						g.drawLine(24, currentTickPos, tickMajor, currentTickPos);
						if (label != null) {
							RectangularShape stringBounds = metrics.getStringBounds(label, g);
							// Vertical labels end at textPos and are moved down a quarter of their
							// height to sit beside the tick.
							g.drawString(label, textPos - (int) stringBounds.getWidth(),
									currentTickPos + (int) stringBounds.getHeight() / 4);
						}
						g.drawLine(24, midPos, tickMinor, midPos);
					}
					prevTickMajorPos = currentTickPos;
				}
			}
			currentPos += increment;
		}
	}

	// XOR-decodes an obfuscated string constant.
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key = 0;
			switch (i % 5) {
				case 0:
					key = 73;
					break;
				case 1:
					key = 54;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 79;
					break;
				default:
					key = 7;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}
}
