/*
 * Gathers member objects under a label and an owning DataGraph, and keeps a bounding box in a
 * BoundingBoxDelegate. Every bounds getter and setter forwards to that delegate, so bounds must be
 * assigned before any of them is called. Moving the grouping shifts each member and then resets
 * the box from the graph's edge values.
 */
package com.cymelia.parc.pda.matching2;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryDataObject;

import java.util.Vector;

public class Grouping extends GeometryDataObject implements BoundsHolder, Groupable {
    public Vector members;
    DataGraph graph;
    String label;
    public boolean selected;

    public Vector getMembers() {
        return members;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Copies the graph's red, green, blue and alpha values into left, top, right and bottom in
     * that order, so graph must be set first.
     */
    private void updateBounds() {
        setLeft(graph.red());
        setTop(graph.green());
        setRight(graph.blue());
        setBottom(graph.alpha());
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

    /**
     * Members are moved before the box is rebuilt, and the new box comes from the graph rather
     * than from dX and dY.
     */
    public void translate(float dX, float dY) {
        GeometryDataObject.translateAll(members, dX, dY);
        updateBounds();
    }

}
