/*
 * Holds a segment between two float endpoints and an axis-aligned bounding box derived from them,
 * stored in a BoundingBoxDelegate. The four-argument constructor and addPoint call updateBounds,
 * which writes the min/max of the coordinates through setLeft, setTop, setRight and setBottom.
 * red, green, blue and alpha read the same four values back. Rotation about a center goes through
 * GeometryUtils.placeAtAngle on temporary Points, and accept tests for exact class and coordinate
 * equality.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;

public class LineSegment extends Node2
    implements ObjectFilter, BoundsHolder, CurveSink {
  //---------------------------------------------------------------
  // Members
  //---------------------------------------------------------------
  protected BoundingBoxDelegate boundingBox = new BoundingBoxDelegate();
  /**
   * Both endpoints start at (-1, -1), and the no-argument constructor leaves them there without
   * computing bounds.
   */
  float x1 = -1.0f;
  float y1 = -1.0f;
  float x2 = -1.0f;
  float y2 = -1.0f;


  //---------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------
  public LineSegment() {
  }

  /**
   * Parameters are the first endpoint (x0, y0) and the second endpoint (x1, y1), stored into
   * fields x1, y1 and x2, y2, so parameter x1 is the second endpoint's x.
   */
  public LineSegment(float x0, float y0, float x1, float y1) {
    this.x1 = x0;
    this.y1 = y0;
    this.x2 = x1;
    this.y2 = y1;
    updateBounds();
  }

  //---------------------------------------------------------------
  // GEOMETRY: LineSegment
  //---------------------------------------------------------------
  public float getX1() {
    return x1;
  }

  public float getY1() {
    return y1;
  }

  public float getX2() {
    return x2;
  }

  public float getY2() {
    return y2;
  }

  //---------------------------------------------------------------
  public float red() {
    // Returns the left edge stored through setLeft; green, blue and alpha likewise return top,
    // right and bottom.
    return boundingBox.red();
  }

  public void setLeft(float r) {
    boundingBox.setLeft(r);
  }

  public float green() {
    return boundingBox.green();
  }

  public void setTop(float g) {
    boundingBox.setTop(g);
  }

  public float blue() {
    return boundingBox.blue();
  }

  public void setRight(float b) {
    boundingBox.setRight(b);
  }

  public float alpha() {
    return boundingBox.alpha();
  }

  public void setBottom(float a) {
    boundingBox.setBottom(a);
  }

  public BoundingBoxDelegate getBoundingBox() {
    return boundingBox;
  }

  protected void updateBounds() {
    // Stay on the convention that red always represents left,
    // green always top, blue always right, and alpha always bottom.
    setLeft(FloatMath.min(this.x1, this.x2));
    // For endpoints (4, 1) and (2, 3) this gives left 2, top 1, right 4 and bottom 3, so top is
    // the smaller y.
    setTop(FloatMath.min(this.y1, this.y2));
    setRight(FloatMath.max(this.x1, this.x2));
    setBottom(FloatMath.max(this.y1, this.y2));

  }

  //---------------------------------------------------------------
  public void addPoint(float x, float y) {
    // Translates both endpoints by (x, y) rather than appending a point, then recomputes the box:
    // (0,0)-(2,2) moved by (1,-1) becomes (1,-1)-(3,1).
    this.x1 += x;
    this.y1 += y;
    this.x2 += x;
    this.y2 += y;
    updateBounds();
  }

  public void addPointAt(float theta, Point center) {
    // Places copies of both endpoints with placeAtAngle and reads the new coordinates back through
    // getX3 and getY3.
    Point p1 = new Point(this.x1, this.y1);
    Point p2 = new Point(this.x2, this.y2);
    GeometryUtils.placeAtAngle(p1, theta, center);
    GeometryUtils.placeAtAngle(p2, theta, center);

    this.x1 = p1.getX3();
    this.y1 = p1.getY3();
    this.x2 = p2.getX3();
    this.y2 = p2.getY3();

    return;
  }

  /**
   * Performs the same steps as addPointAt.
   */
  public void moveToPoint(float theta, Point center) {
    Point p1 = new Point(this.x1, this.y1);
    Point p2 = new Point(this.x2, this.y2);
    GeometryUtils.placeAtAngle(p1, theta, center);
    GeometryUtils.placeAtAngle(p2, theta, center);

    this.x1 = p1.getX3();
    this.y1 = p1.getY3();
    this.x2 = p2.getX3();
    this.y2 = p2.getY3();

  }

  public Point getCurrentPoint() {
    // Returns the midpoint, so endpoints (0, 0) and (4, 2) give (2, 1).
    float x0 = (this.x1 + this.x2) / 2;
    float y0 = (this.y1 + this.y2) / 2;

    return new Point(x0, y0);
  }

  //---------------------------------------------------------------
  public boolean accept(Object object) {

    // Compares exact runtime classes, so a subclass instance is rejected; a null argument throws
    // NullPointerException at getClass.
    if (this.getClass() != object.getClass()) {
      return false;
    }

    LineSegment lineSegment = (LineSegment) object;
    // Uses float ==, so 0.0f matches -0.0f and a NaN coordinate never matches.
    if (this.x1 == lineSegment.x1
        && this.y1 == lineSegment.y1
        && this.x2 == lineSegment.x2
        && this.y2 == lineSegment.y2) {
      return true;
    }
    return false;
  }

  //---------------------------------------------------------------
  // Data
  //---------------------------------------------------------------
  static final long serialVersionUID = 7462876129389401696L;


  /**
   * Draws the segment in the highlight color (yellow).
   */
  public void highlight() {
    draw(0L, 0xFFFF00L);
  }
}
