package com.cymelia.parc.pda.geometry;

/**
 * A point that carries two further points, p and q.
 */
public class AugmentedPoint extends Point {

    Point p;
    Point q;
    public AugmentedPoint(float x, float y) {
	super(x, y);
    }
    public AugmentedPoint(Point p) {
	super(p);
    }

    public void setP(Point p) { this.p = p; }
    public Point getP() { return p; }
    public void setQ(Point q) { this.q = q; }
    public Point getQ() { return q; }
}
