package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;

/**
 * Parametric representation of a circular arc: a center point, an
 * angle, a length and a sweep.
 */
public class Arc extends GeometryDataObject implements CurveSink {

    protected float centerX;
    protected float centerY;
    protected float angle;
    protected float length;
    protected float sweep;

    public Circle circle;

    static final long serialVersionUID = -5751581284795545536L;

    public Arc() {
	centerX = 0.0f;
	centerY = 0.0f;
	angle = 0.0f;
	length = 0.0f;
	sweep = 0.0f;
    }

    /**
     * Construct an arc from the supplied parameters.
     */
    public Arc(float cx, float cy, float ang,
	       float len, float sweep) {
	centerX = cx;
	centerY = cy;
	angle = ang;
	length = len;
	this.sweep = sweep;
    }

    /**
     * Construct an arc from the supplied parameters.
     */
    public Arc(float cx, float cy, float ang,
	       float len, float sweep, Circle circle) {
	centerX = cx;
	centerY = cy;
	angle = ang;
	length = len;
	this.sweep = sweep;
	this.circle = circle;
    }

    /**
     * Construct a straight segment containing the two endpoints.
     */
    public Arc(Point p, Point q) {
	centerX = (p.getX() + q.getX()) / 2.0f;
	centerY = (p.getY() + q.getY()) / 2.0f;
	angle = FloatMath.atan2(q.getY() - p.getY(), p.getX() - q.getX());
	length = GeometryUtils.distance(p, q);
	sweep = 0.0f;
    }

    /**
     * Translate the arc by a displacement.
     */
    @Override
	public void addPoint(float dx, float dy) {
	centerX += dx;
	centerY += dy;
    }

    /**
     * Rotate the arc by an angle about a point.
     */
    public void addPointAt(float ang, Point a) {
	angle = FloatMath.wrapToPi(angle + ang);

	// Move the center point to the rotated location.

	Point p = new Point(centerX, centerY);
	GeometryUtils.placeAtAngle(p, ang, a);
	centerX = p.getX();
	centerY = p.getY();
    }

    /**
     * Scale the arc about a point by a scale factor.
     */
    @Override
	public void moveToPoint(float s, Point p) {
	length *= s;

	// Move the center point to the scaled location.

	Point q = new Point(centerX, centerY);
	GeometryUtils.extendFrom(q, s, p);
	centerX = q.getX();
	centerY = q.getY();
    }

    /**
     * Fetch a copy of the curve's center point.
     */
    @Override
	public Point getCurrentPoint() {
	return new Point(centerX, centerY);
    }

    // PUBLIC METHODS

    public synchronized float getCenterX() { return centerX; }

    public synchronized void setCenterX(float x) { centerX = x; }

    public synchronized float getCenterY() { return centerY; }

    public synchronized void setCenterY(float y) { centerY = y; }

    public synchronized float getAngle() { return angle; }

    public synchronized float getAngleCopy() { return angle; }

    public synchronized void setAngle(float angle) { this.angle = angle; }

    public synchronized void setLength(float l) { length = l; }

    public synchronized float getLength() { return length; }

    public synchronized void setSweep(float s) { this.sweep = s; }

    public synchronized float getSweep() { return sweep; }

    public synchronized float getCurvature() {
	if (length == 0.0) return 0.0f;
	return sweep / length;
    }

    /**
     * Reverse the orientation of the curve.
     */
    public synchronized void reverse() {
	angle = FloatMath.wrapToPi(angle + 3.1415927f);
	sweep = -sweep;
    }

    /**
     * Fetch a circumscribing circle object, if any.
     */
    public Circle getCircle() { return circle; }

    /** The circle the arc lies on, if it was fitted to one. */
    public Circle getCircumscribedCircle() { return circle; }

    public float getX() { return getCenterX(); }

    public float getY() { return getCenterY(); }

    public float getTheta() { return getAngle(); }

    /** The turning direction: the sign of the sweep. */
    public float getDirection() { return sweep; }

    /** The start of the arc's chord. */
    public synchronized float getStartX() {
	return centerX + chordHalf() * FloatMath.cos(angle);
    }

    public synchronized float getStartY() {
	return centerY - chordHalf() * FloatMath.sin(angle);
    }

    private float chordHalf() {
	if (FloatMath.abs(sweep) < 0.0001f) return length / 2.0f;
	return length / FloatMath.abs(sweep) * FloatMath.sin(FloatMath.abs(sweep) / 2.0f);
    }
    /**
     * Provide a circumscribing circle object.
     */
    public void setCircle(Circle circle) { this.circle = circle; }

    /**
     * Set the parameters of the supplied circle object according to those
     * of this arc.  In the case of a line, the radius is set to -1.
     * The circle object passed in is modified.  If we already have
     * circle data, we reuse it.
     */
    public void toCircle(Circle _circle) {
	// Look for an arc sweep.  If none, then return a circle
	// of radius -1. Otherwise, compute the circle data.
	float curvature = getCurvature();
	if (FloatMath.abs(curvature) < 0.0001f) {

	    // Straight line.  Set to -1.
	    _circle.setRadius(-1.0f);
	    return;
	}

	if (circle != null) {
	    // Use cached circle data.
	    _circle.setCenterX(circle.getCenterX());
	    _circle.setCenterY(circle.getCenterY());
	    _circle.setRadius(circle.getRadius());
	    return;
	}

	float x = getCenterX();
	float y = getCenterY();
	float ang = getAngleCopy();

	// Compute the equivalent radius.
	_circle.setRadius(1.0f / curvature);

	_circle.setCenterX(x - _circle.getRadius() * FloatMath.sin(ang));
	_circle.setCenterY(y - _circle.getRadius() * FloatMath.cos(ang));
	_circle.setRadius(FloatMath.abs(_circle.getRadius()));
    }

    /**
     * Dump the object data to the log.
     */
    public void dumpLog() {
	Logger.log(new StringBuffer(decodeString(""))
		   .append(centerX).append(decodeString("")).append(centerY)
		   .append(decodeString("")).append(angle).append(decodeString("")).append(length)
		   .append(decodeString("")).append(sweep).append(decodeString(""))
		   .toString());
    }

    public void logSelf() {
	dumpLog();
    }

    // XORs each character with a key that repeats every five characters;
    // the first character is always processed.
    private static String decodeString(String param) {
	char[] arr = param.toCharArray();
	int len = arr.length;
	int p = 0;
	do {
	    int key;
	    switch (p % 5) {
	    case 0:
		key = 39;
		break;
	    case 1:
		key = 41;
		break;
	    case 2:
		key = 5;
		break;
	    case 3:
		key = 21;
		break;
	    default:
		key = 1;
		break;
	    }
	    arr[p] = (char) (arr[p] ^ key);
	    p++;
	} while (p < len);
	return new String(arr);
    }

}
