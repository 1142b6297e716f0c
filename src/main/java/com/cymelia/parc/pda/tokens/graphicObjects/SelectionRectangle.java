package com.cymelia.parc.pda.tokens.graphicObjects;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;

/**
 * The rectangle around a selection, with eight handles for resizing it.
 * The handles are numbered clockwise from the middle of the top edge:
 * 0 top, 1 top right, 2 right, 3 bottom right, 4 bottom, 5 bottom left,
 * 6 left, 7 top left.
 */
public class SelectionRectangle extends SimpleRectangleGraphicObject {

	/** Size of a handle, in screen pixels. */
	protected float handleSize = 6.0f;

	/** The handle found by the last call of measure, or -1. */
	protected int handle = -1;

	static final long serialVersionUID = 1L;

	public SelectionRectangle(BoundingBoxDelegate box) {
		super(box.getLeft(), box.getTop(), box.getWidth(), box.getHeight());
	}

	public float getLeft() { return x; }
	public float getTop() { return y; }
	public float getBoxWidth() { return width; }
	public float getBoxHeight() { return height; }

	/** The size of the handles in screen pixels (the renderer divides it by the scale). */
	public float getY3() { return handleSize; }

	/** The handle chosen by the last call of measure. */
	public int getHandle() { return handle; }

	public float getHandleX(int h) {
		if (h == 1 || h == 2 || h == 3) return x + width;
		if (h == 5 || h == 6 || h == 7) return x;
		return x + width / 2f;
	}

	public float getHandleY(int h) {
		if (h == 7 || h == 0 || h == 1) return y;
		if (h == 5 || h == 4 || h == 3) return y + height;
		return y + height / 2f;
	}

	/**
	 * Distance from the point to the nearest handle; that handle becomes the
	 * one returned by getHandle.
	 */
	public float measure(int px, int py) {
		float best = Float.MAX_VALUE;
		for (int h = 0; h < 8; h++) {
			float dx = px - getHandleX(h);
			float dy = py - getHandleY(h);
			float d = (float) Math.sqrt(dx * dx + dy * dy);
			if (d < best) {
				best = d;
				handle = h;
			}
		}
		return best;
	}
}
