package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.CurveArrayIterator;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.relations.Link;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/**
* SimpleEndToken represents an end of a PenStroke, either its start or its end, as a fitted Arc
* and an OrientedPoint. It is a NestedToken in that it is specific to the object that holds it.
*/
public class SimpleEndToken extends NestedToken implements Bounded {

    public SimpleEndToken() {
	this.arc = null;
	this.point = null;
    }

    public SimpleEndToken(Arc a, OrientedPoint p) {
	this.arc = a;
	this.point = p;
	this.distance = GeometryUtils.nearestAngle(arc
		.getAngleCopy(), point.getAngle());
	this.angle = FloatMath.atan2(arc.getCenterY() - p.getY3(), p.getX3()
		- arc.getCenterX());
    }

    static final long serialVersionUID = -6201920120815500646L;

    public Arc arc;

    public OrientedPoint point;

    /**
     * Angle of the end point as seen from the arc's center
     */
    public float angle;

    public float distance;

    public static SimpleEndToken[] makeEndTokens(Pose pose) {
	SimpleEndToken tokens[] = new SimpleEndToken[2];

	// compute the positions/vectors of the 2 end-tokens from the pose of the path

	// center arc 0 
	float x = pose.getX3();
	float x1 = FloatMath.cos(pose.getAngle());
	float y = pose.getY3();
	float y1 = FloatMath.sin(pose.getAngle());
	float x0 = x - (pose.getLength() * .25f) * x1;
	float y0 = y + (pose.getLength() * .25f) * y1;
	float x2 = x - (pose.getLength() * .5f) * x1;
	float y2 = y + (pose.getLength() * .5f) * y1;
	float angle = FloatMath.wrapToPi(pose.getAngle() + 3.1415927f);

	Arc a0 = new Arc(x0, y0, angle, pose.getLength() * .5f, 0);
	OrientedPoint e0 = new OrientedPoint(x2, y2, angle);
	SimpleEndToken t0 = new SimpleEndToken(a0, e0);

	// center arc 1
	x = pose.getX3();
	x1 = FloatMath.cos(pose.getAngle());
	y = pose.getY3();
	y1 = FloatMath.sin(pose.getAngle());
	x0 = x + (pose.getLength() * .25f) * x1;
	y0 = y - (pose.getLength() * .25f) * y1;
	x2 = x + (pose.getLength() * .5f) * x1;
	y2 = y - (pose.getLength() * .5f) * y1;
	angle = pose.getAngle();

	Arc a1 = new Arc(x0, y0, angle, pose.getLength() * .5f, 0);
	OrientedPoint e1 = new OrientedPoint(x2, y2, angle);
	SimpleEndToken t1 = new SimpleEndToken(a1, e1);

	// return the 2 tokens
	tokens[0] = t0;
	tokens[1] = t1;
	return tokens;
    }

    /**
     * Fit a SimpleEndToken to the start (position 2) or to the end (any other position) of the
     * CurveArray.
     */
    public static SimpleEndToken createEndToken(CurveArray array, int position) {
	boolean debug = RelatedToken.debugEnabled;

	Point theRealEndPoint;
	OrientedPoint medianEndPoint;
	CurveArrayIterator iterator;
	OrientedPoint a0 = new OrientedPoint();
	OrientedPoint e0 = new OrientedPoint();

	int sample = FloatMath.min(array.size(),FloatMath.max(5,(int) FloatMath
					.round(4.0f
					       * TokenCosts.baseScale)));
	// fit the arc to the samples nearest the requested end
	if (position == 2 && !debug) {
	    theRealEndPoint = array.startPoint();
	    iterator = new CurveArrayIterator(array, (int)0, sample-1);
	} else {
	    theRealEndPoint = array.endPoint();
	    iterator = new CurveArrayIterator(array, array.size() - sample,
		    array.size() - 1);
	}
	Arc arc = array.toArc(iterator);

	//  keep the arc endpoint nearer the real end point; the farther one is turned around
	GeometryUtils.arcEndpoints(arc, a0, e0);

	if (GeometryUtils.squaredDistance(a0, theRealEndPoint) < GeometryUtils
		.squaredDistance(e0, theRealEndPoint)) {
	    medianEndPoint = a0;
	    if (debug) {
		medianEndPoint = e0;
		medianEndPoint.setAngle(FloatMath.wrapToPi(medianEndPoint
			.getAngle()
			+ 3.1415927f));
	    }
	} else {
	    medianEndPoint = e0;
	    medianEndPoint.setAngle(FloatMath.wrapToPi(medianEndPoint
		    .getAngle()
		    + 3.1415927f));
	}

	//  pull the point slightly toward the arc's center
	medianEndPoint.setX(medianEndPoint.getX3() * .99999f + arc.getCenterX()
		* .00001f);
	medianEndPoint.setY(medianEndPoint.getY3() * .99999f + arc.getCenterY()
		* .00001f);

	return new SimpleEndToken(arc, medianEndPoint);

    }

    public float getX() {
	return point.getX3();
    }

    public float getY() {
	return point.getY3();
    }

    public Point getPoint() {
	return (Point) point;
    }

    /**
     * @return the distance value computed from the arc's and the point's angles
     */
    public float getX4() {
	return distance;
    }

    public float getY4() {
	return TokenCosts.log2(arc.getLength());
    }

    public OrientedPoint getOrientedPoint() {
	return point;
    }

    /**
     * @return the angle of the attached OrientedPoint as seen from the center of the arc.
     */
    public float getAngle() {
	return angle;
    }

    public Arc getArc() {
	return arc;
    }

    public float measure(int xSource, int ySource) {
	return GeometryUtils.distanceXY(xSource, ySource, point.getX3(),
		point.getY3());
    }

    public void logSelf() {
	if (owner != null) {
	    Logger.log(toString() + decryptString("") + owner.toString());
	}
	OrderedSet c2;
	if ((c2 = findRelationsOfType(decryptString(""))) != null) {
	    Enumeration e = c2.elements();
	    while (e.hasMoreElements()) {
		((Link) e.nextElement()).logSelf();
	    }
	}
    }

    public SimpleEndToken resolve(Token partner) {
	return (SimpleEndToken) partner.dispatchQualifiedPartners(this);
    }


    public SimpleEndToken findLinkToken(QualifiedToken qt, boolean symmetric,
	    boolean debug) {
	OrderedSet c = findRelationsOfType(qt.getName());
	if (c == null)
	    return null;
	SimpleEndToken found = findNearestLink(c, qt, debug);
	if (!symmetric)
	    return found;
	if (found == null)
	    return null;
	return (found.findLinkToken(qt, false, debug) == this) ? found : null;
    }

    /**
     * Iterate over the Links and find the one with the best value for the token's label.
     * 
     * @returns the target of the best Link, or null when the best value is not good enough or not
     *          clearly better than the runner-up.
     */
    public SimpleEndToken findNearestLink(OrderedSet c,
	    QualifiedToken qt, boolean trace) {
        boolean debug = RelatedToken.debugEnabled; 
	Link least = null, runnerUp = null, candidate = null;
	float bestValue, secondbestValue, idealValue = qt
		.getOffsetX(), ratioLimit = qt.getOffsetY();

	boolean comparison;
	if (idealValue < 0f) {
	    idealValue = -idealValue;
	    bestValue = 100000.0f;
	    secondbestValue = 100000.0f;
	    comparison = true;
	    if (debug) {
		bestValue = 0f;
		secondbestValue = 1e-07f;
		comparison = false;
	    }
	} else {
	    bestValue = 0f;
	    secondbestValue = 1e-07f;
	    comparison = false;
	}
	if (trace)
	    Logger.log(decryptString("") + comparison);
	if (c == null)
	    return null;

	for (Enumeration e = c.elements(); e.hasMoreElements();) {
	    candidate = (Link) e.nextElement();
	    if (trace)
		candidate.logSelf();
	    float candidateValue = candidate.getAttribute(qt.getLabel());
	    if (trace)
		Logger.log(decryptString("") + candidateValue);
	    if (comparison ? (candidateValue < bestValue)
		    : (candidateValue > bestValue)) {
		runnerUp = least;
		secondbestValue = bestValue;
		bestValue = candidateValue;
		least = candidate;
	    } else if (comparison ? (candidateValue < secondbestValue)
		    : (candidateValue > secondbestValue)) {
		secondbestValue = candidateValue;
		runnerUp = candidate;
	    }
	}
	if (trace)
	    Logger.log(decryptString("") + bestValue + decryptString("")
		    + secondbestValue);

	if (least == null)
	    return null;
	else if (comparison ? (bestValue > idealValue)
		: (bestValue < idealValue)) {
	    //  reject bestMeausre that is not close enough
	    if (trace) {
		if (comparison) {
		    Logger.log(decryptString("")
				    + bestValue + decryptString("") + idealValue);
		    if (!debug)
			return null;
		}
		Logger.log(decryptString("")
			+ bestValue + decryptString("") + idealValue);
	    }
	    return null;
	} else if (runnerUp == null) {
	    //  no runner-up: accept the best
	    if (trace)
		Logger.log(decryptString(""));
	    return (SimpleEndToken) least.getTarget();
	} else if (comparison ? (secondbestValue
		/ bestValue < ratioLimit) : (bestValue
		/ secondbestValue < ratioLimit)) {
	    //  reject when best and runner-up are too close
	    if (trace)
		Logger.log(decryptString("")
			+ secondbestValue
			+ decryptString("")
			+ bestValue
			+ decryptString("")
			+ secondbestValue / bestValue
			+ decryptString("") + ratioLimit);
	    return null;
	} else {
	    if (trace)
		Logger.log(decryptString(""));
	    return (SimpleEndToken) least.getTarget();
	}
    }

    public RelatedToken findFirstLink(QualifiedToken qt, boolean invert) {
	OrderedSet c = findRelationsOfType(qt.getName());
	if (c == null)
	    return null;
	Enumeration e = (Enumeration) c.start();
	Link candidate = (Link) e.nextElement();
	return candidate.getTarget();
    }

    /**
     * Decode an obfuscated String by xor-ing each char with a key that cycles every five chars
     */
    private static java.lang.String decryptString(java.lang.String s1) {
	char c[] = s1.toCharArray();
	int l = c.length;
	for (int i = 0; i == 0 || i < l; i++) {
	    switch (i % 5) {
	    case 0: // '\0'
		c[i] ^= '(';
		break;

	    case 1: // '\001'
		c[i] ^= '>';
		break;

	    case 2: // '\002'
		c[i] ^= '9';
		break;

	    case 3: // '\003'
		c[i] ^= 'Y';
		break;

	    case 4: // '\004'
	    default:
		c[i] ^= 'U';
		break;
	    }
	}

	return new String(c);
    }
}
