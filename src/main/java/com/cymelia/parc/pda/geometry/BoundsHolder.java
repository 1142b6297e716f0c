package com.cymelia.parc.pda.geometry;

/**
 * Interface for an object that knows about its own bounds.
 * red(), green(), blue() and alpha() return the left, top, right and
 * bottom edges; the setters change them.
 */

public interface BoundsHolder {
    public BoundingBoxDelegate getBoundingBox();
    
	public float red();

	public void setLeft(float value);

	public float green();

	public void setTop(float value);

	public float blue();

	public void setRight(float value);

	public float alpha();

	public void setBottom(float value);

}
