/*
 * A region shape with an outer boundary, holes and edges, whose pose is computed from its source
 * path on first use and kept. Its bounding box is delegated, compareByAngle orders blobs by the
 * pose length that getAngle returns, and translate moves the outline, the holes and the box
 * together.
 */
package com.cymelia.parc.pda.matching2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.layout.Appearance;

import java.io.Serializable;
import java.util.Vector;

public class Blob extends GeometryDataObject implements BoundsHolder, Serializable, Appearance {
    private Vector outer;
    private Vector edges;
    /**
     * Returned by getSerialNumber.
     */
    private int size;
    private Vector holes;
    private DList sourceList;
    private Pose pose;
    private String label;
    public static final BlobComparator ANGLE_ORDER = new BlobComparator();

    public Point getCenter() {
        return getPose();
    }

    public Pose getPose() {
        // Computed once; later changes to sourceList, or a translate, do not reset it.
        if (pose == null) {
            pose = Pose.fromPath(sourceList);
        }

        return pose;
    }

    public float getAngle() {
        return getPose().getLength();
    }

    public Vector getOuter() {
        return outer;
    }

    public Vector getEdges() {
        return edges;
    }

    public Vector getHoles() {
        return holes;
    }

    /**
     * Ascending order: a blob with the larger value compares as 1.
     */
    public int compareByAngle(Blob blob) {
        float l1 = getAngle();
        float l2 = blob.getAngle();

        return (l1 > l2) ? 1 : ((l1 < l2) ? -1 : 0);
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

    public float getWidth() {
        return bounds.getWidth();
    }

    public float getHeight() {
        return bounds.getHeight();
    }

    public void translate(float dX, float dY) {
        // Shifts are rounded to whole units before use: 2.6 becomes 3 and -1.5 becomes -1.
        dX = Math.round(dX);
        dY = Math.round(dY);
        GeometryDataObject.translateAll(outer, dX, dY);
        GeometryDataObject.translateAll(holes, dX, dY);
        // Moves the box's corner by the same rounded amounts, keeping its width and height.
        setCorner(red() + dX, green() + dY);
    }

    /**
     * Sets the top left corner to the given coordinates. Does not translate.
     */
    private void setCorner(float x, float y) {
        // Width and height are read before any edge moves, because setting left first would change
        // them.
        float w = getWidth();
        float h = getHeight();
        setLeft(x);
        setTop(y);
        setRight(x + w);
        setBottom(y + h);
    }

    public final int getSerialNumber() {
        return size;
    }

    public final byte mode() {
        return 4;
    }

    public final String getLabel() {
        return label;
    }

}
