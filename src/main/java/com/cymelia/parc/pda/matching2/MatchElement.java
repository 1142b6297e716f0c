/*
 * Ties one matched item to a Match, a source Sized object and an Appearance shape, and keeps its
 * bounding box in a BoundingBoxDelegate to which every bounds accessor forwards. Shape-kind tests
 * read shape.mode(), and the word and unknown status are asked of match, with this element passed
 * in. translate recomputes the box from source and shape instead of adding the offsets.
 */
package com.cymelia.parc.pda.matching2;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.layout.Appearance;
import com.cymelia.parc.pda.layout.Sized;

public class MatchElement extends GeometryDataObject implements BoundsHolder {
    public Appearance shape;
    public Sized source;
    public Match match;

    public Appearance getShape() {
        return shape;
    }

    public Sized getSource() {
        return source;
    }

    /**
     * True only when a shape is set and its mode() is 2; an unset shape gives false rather than an
     * exception.
     */
    public boolean isLine() {
        return ((shape != null) && (shape.mode() == 2));
    }

    public boolean isBlob() {
        return ((shape != null) && (shape.mode() == 4));
    }

    public boolean isUnset() {
        return (shape == null);
    }

    /**
     * Gives -1 when no shape is set, otherwise the shape's serial number.
     */
    public int getShapeIndex() {
        return (shape != null) ? shape.getSerialNumber() : -1;
    }

    public String getWord() {
        return match.getWord(this);
    }

    public boolean isUnknown() {
        return match.isUnknown(this);
    }

    /**
     * Source style edges are copied first, and while MatchSegment.count is zero that is the final
     * box. Otherwise a non-null shape then overwrites all four edges, so the shape wins over the
     * source. With neither set, the box is left unchanged.
     */
    private void updateBounds() {
        if (source != null) {
            setLeft(source.style().red());
            setTop(source.style().green());
            setRight(source.style().blue());
            setBottom(source.style().alpha());
            if (MatchSegment.count == 0) return;
        }
        if (shape != null) {
            setLeft(shape.red());
            setTop(shape.green());
            setRight(shape.blue());
            setBottom(shape.alpha());
        }
    }

    protected BoundingBoxDelegate bounds;

    public float red() {
        return bounds.red();
    }

    public void setLeft(float newLeft) {
        bounds.setLeft(newLeft);
    }

    public float green() {
        return bounds.green();
    }

    public void setTop(float newTop) {
        bounds.setTop(newTop);
    }

    public float blue() {
        return bounds.blue();
    }

    public void setRight(float newRight) {
        bounds.setRight(newRight);
    }

    public float alpha() {
        return bounds.alpha();
    }

    public void setBottom(float newBottom) {
        bounds.setBottom(newBottom);
    }

    public BoundingBoxDelegate getBoundingBox() {
        return bounds;
    }

    public float measure(int attrName, int dimensions) {
        return bounds.measure(attrName, dimensions);
    }

    public void translate(float dX, float dY) {
        updateBounds();
    }
}
