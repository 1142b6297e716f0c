package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.graphics.error.NodeException;

import org.w3c.dom.Element;

/**
 * An ink stroke of a RUF document: the points of the pen trace, kept as
 * (x, y) pairs of an integer array.
 */
public class RufStroke extends IntArrayNode {

	static final long serialVersionUID = 1L;

	public RufStroke(Element e, TypeRegistry reg) throws NodeException {
		super(e, reg);
	}

	/** The x coordinates of the points. */
	public int[] getXPoints() {
		int n = (values == null) ? 0 : values.length / 2;
		int[] xs = new int[n];
		for (int i = 0; i < n; i++) {
			xs[i] = values[2 * i];
		}
		return xs;
	}

	/** The y coordinates of the points. */
	public int[] getYPoints() {
		int n = (values == null) ? 0 : values.length / 2;
		int[] ys = new int[n];
		for (int i = 0; i < n; i++) {
			ys[i] = values[2 * i + 1];
		}
		return ys;
	}
}
