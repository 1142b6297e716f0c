package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.util.Logger;

/**
 * A handle object on a rotatable, resizable rectangle: one of the eight corner/edge handles
 * or one of the four rotation handles.
 */
public class RotateScaleDragRectangle$RSDragRectangleElement extends Point implements BoundsHolder {
	public int index;
	public RotateScaleDragRectangle owner;
	final RotateScaleDragRectangle outer;

	static final int TOP_LEFT = 0;
	static final int LEFT = 1;
	static final int BOTTOM_LEFT = 2;
	static final int TOP = 3;
	static final int BOTTOM = 4;
	static final int TOP_RIGHT = 5;
	static final int RIGHT = 6;
	static final int BOTTOM_RIGHT = 7;

	static final int ROTATE_TOP = 8;
	static final int ROTATE_BOTTOM = 9;
	static final int ROTATE_LEFT = 10;
	static final int ROTATE_RIGHT = 11;

	/**
	 * Constructs a new handle with the given owning rectangle and index.
	 */
	public RotateScaleDragRectangle$RSDragRectangleElement(RotateScaleDragRectangle outer, RotateScaleDragRectangle owner,
			int handleIndex) {
		this.outer = outer;
		this.owner = owner;
		index = handleIndex;
	}

	/**
	 * Returns the index of this handle, i.e. its role: ROTATE_LEFT, BOTTOM_LEFT, ROTATE_BOTTOM, etc.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Gets a pointer to the object owning this point
	 */
	public RotateScaleDragRectangle getOwner() {
		return owner;
	}

	/**
	 * Returns the X-coordinate of the left edge of this handle (3 px from its center).
	 */
	public float red() {
		return x - 3.0f;
	}

	public void setLeft(float left) {
		// does nothing
	}

	/**
	 * Returns the Y-coordinate of the top edge of this handle (3 px from its center).
	 */
	public float green() {
		return y - 3.0f;
	}

	public void setTop(float top) {
		// does nothing
	}

	/**
	 * Returns the X-coordinate of the right edge of this handle (3 px from its center).
	 */
	public float blue() {
		return x + 3.0f;
	}

	public void setRight(float right) {
		// does nothing
	}

	/**
	 * Returns the Y-coordinate of the bottom edge of this handle (3 px from its center).
	 */
	public float alpha() {
		return y + 3.0f;
	}

	public void setBottom(float bottom) {
		// does nothing
	}

	/**
	 * Not supported for handles: logs a message and returns null.
	 */
	public BoundingBoxDelegate getBoundingBox() {
		Logger.log(decode(""));
		return null;
	}

	/**
	 * Decodes a string literal by XOR-ing each character with a repeating five-value key.
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		int length = cs.length;
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 112;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 109;
					break;
				case 3:
					key = 60;
					break;
				default:
					key = 24;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
			i++;
		} while (i < length);
		return new String(cs);
	}

}
