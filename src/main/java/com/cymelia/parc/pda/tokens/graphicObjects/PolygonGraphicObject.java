package com.cymelia.parc.pda.tokens.graphicObjects;

import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.model.Node2;

/**
 * A polygon drawn on the page, for example the outline of a lasso selection;
 * it is drawn as its polygon.
 */
public class PolygonGraphicObject extends Node2 {

	protected Polygon polygon;

	static final long serialVersionUID = 1L;

	public PolygonGraphicObject(Polygon polygon) {
		this.polygon = polygon;
	}

	public Polygon getPolygon() {
		return polygon;
	}
}
