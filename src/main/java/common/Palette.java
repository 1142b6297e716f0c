package common;

import app.codec.ColorPalette;

import java.awt.Color;

/**
 * The colours a figure renderer draws the parts of a data graph in, taken
 * from the named colours of ColorPalette.
 */
public class Palette {

	/** Links between curve ends; locked and unlocked arcs. */
	public static final Color arcColor = ColorPalette.gray;
	public static final Color lockedArcColor = ColorPalette.darkRed;
	public static final Color unlockedArcColor = ColorPalette.steelBlue;

	/** Line labels, by the kind of line. */
	public static final Color lineLabelColor = ColorPalette.black;
	public static final Color pinkLineLabelColor = ColorPalette.pink;
	public static final Color orangeLineLabelColor = ColorPalette.orange;
	public static final Color otherLineLabelColor = ColorPalette.darkGray;

	/** Flagged lines and ends. */
	public static final Color flaggedColor = ColorPalette.red;

	/** Curve ends, by their kind. */
	public static final Color defaultEndColor = ColorPalette.blue;
	public static final Color nodeEndColor = ColorPalette.darkGreen;
	public static final Color blankNodeEndColor = ColorPalette.limeGreen;
	public static final Color boundaryEndColor = ColorPalette.purple;

	/** Candidate end pairs. */
	public static final Color candidatePairColor = ColorPalette.lightGray;
}
