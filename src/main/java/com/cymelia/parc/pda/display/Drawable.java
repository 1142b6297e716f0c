package com.cymelia.parc.pda.display;

/**
 * Something that can be drawn on the current view with a style and a
 * color, and erased again.
 */
public interface Drawable {
	public Object draw(long style, long color);

	public void erase();
}
