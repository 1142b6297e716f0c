package com.cymelia.parc.pda.tokens.graphicObjects;

import com.cymelia.parc.pda.model.Node2;

/**
 * An axis-aligned rectangle drawn on the page, for example the rubber band of
 * a rectangle selection. x and y give its top-left corner.
 */
public class SimpleRectangleGraphicObject extends Node2 {

	protected float x;
	protected float y;
	protected float width;
	protected float height;

	/** Style and color flags the object is drawn with; both start at 0. */
	protected long style = 0L;
	protected long color = 0L;

	static final long serialVersionUID = 1L;

	public SimpleRectangleGraphicObject(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() { return x; }
	public float getY() { return y; }
	public float getWidth() { return width; }
	public float getHeight() { return height; }

	public void setX(float x) { this.x = x; }
	public void setY(float y) { this.y = y; }
	public void setWidth(float width) { this.width = width; }
	public void setHeight(float height) { this.height = height; }

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/** Moves the rectangle by the given offset. */
	public void translate(float dx, float dy) {
		x += dx;
		y += dy;
	}

	/** Sets the style and color flags used to draw the rectangle. */
	public void setColors(long style, long color) {
		this.style = style;
		this.color = color;
	}

	/** Goes back to the style and color the rectangle was created with. */
	public void resetColors() {
		style = 0L;
		color = 0L;
	}
}
