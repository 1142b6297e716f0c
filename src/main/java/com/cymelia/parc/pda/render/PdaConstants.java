package com.cymelia.parc.pda.render;

/**
 * Colour specs, in the form the visitors take as their last argument, with which the parts of a
 * match are marked on the page: its elements, and the first and last element of its pattern.
 */
public class PdaConstants {

	/** Elements of a match: nodes and edges. */
	public static final long ELEMENT_EFFECT = FigureRenderer.blueRgb;

	/** The start of a match. */
	public static final long START_EFFECT = FigureRenderer.greenRgb;

	/** The end of a match. */
	public static final long END_EFFECT = FigureRenderer.redRgb;
}
