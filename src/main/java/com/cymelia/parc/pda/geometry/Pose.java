/*
 * Models an oriented segment with a scale factor, where length runs along the heading and scaled
 * length (scale times length) runs across it, as getCorners shows. A pose can be fitted to a point
 * list, which it keeps, and it can be turned by quarter turns that swap length and scaled length.
 * Three static methods compare two poses. weightedCost adds weighted distance, angle and
 * log-length terms. alignmentScore combines position, turn, scale and length gaps into one score.
 * pathRatio sorts the end and centre points of both poses along a direction and compares that path
 * with an arc fitted to it.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TokenCosts;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;

/**
 * A Pose is an oriented <code>LSegment</code> that also carries a scale
 * factor. Its scaled length is the scale times its length. <p>
 */
public class Pose extends LSegment {
	/**
	 * Scaled length divided by length; inverted and turnTo replace it with its reciprocal when
	 * they swap the two lengths.
	 */
	protected float scale;

	/** The points the pose was fitted to, if any. */
	protected transient DList points;

	static final long serialVersionUID = -639876468879983883L;

	public Pose(float px, float py, float a, float l, float s) {
		super(px, py, a, l);
		scale = s;
	}

	public Pose(Pose pose) {
		super(pose);
		scale = pose.scale;
	}

	public Pose() {
		super();
		this.scale = 0;
	}

	// Copy turned by a quarter turn, with length and scaled length swapped
	public Pose inverted() {
		Pose pose = new Pose(this);
		// Example: length 4 and scale 0.5 become length 2 and scale 2, so the new scaled length is
		// 4, the old length.
		pose.setLength(length * scale);
		pose.setScale(1.0f / scale);
		pose.setAngle(FloatMath.wrapToPi(angle + 1.5707964f));
		return pose;
	}

	// Fit a pose to the points of a list
	public static Pose fromPath(DList path) {
		// The cursor over the list is fitted with no node, and the list is kept so that getPoints
		// can return it.
		Pose pose = CurveFitter.fitPoseTo((CurveCursor) new PathIterator(path), (Node2) null);
		pose.points = path;
		return pose;
	}

	/**
	 * The points the pose was fitted to; empty if it was not fitted.
	 */
	public DList getPoints() {
		// A pose built any other way, or read back from serialization since points is transient,
		// gets a new empty list on each call.
		return (points == null) ? new DList() : points;
	}

	public synchronized float getScale() {
		return scale;
	}

	public synchronized void setScale(float scale) {
		this.scale = scale;
	}

	public synchronized float getScaledLength() {
		return scale * length;
	}

	public synchronized float getLength() {
		return length;
	}

	public synchronized float getHeading() {
		return angle;
	}

	public synchronized void setScaledLength(float length) {
		// A zero length leaves no ratio to take, so the scale falls back to 1.0.
		if (this.length == 0.0) {
			this.scale = 1.0f;
			if (GeometryDataObject.flag == 0) {
				return;
			}
		}
		// Example: length 4 and a requested scaled length of 6 give scale 1.5.
		this.scale = length / this.length;
	}

	/**
	 * Turns the pose by quarter turns, swapping its length and scaled length
	 * at each turn, until its angle is within 0.7854 of the given heading.
	 */
	public void turnTo(float newHeading) {
		// If already close enough to the desired direction, return
		if (Math.abs(angle - newHeading) < 0.7854f)
			return;
		// Each step turns a quarter turn toward the target and recurses. Example: angle 0 and
		// target 3.0 take two steps, to about 1.57 and then about 3.14, which is within 0.7854.
		// Each step multiplies the length by the scale and inverts the scale, just as inverted
		// does.
		if (angle > newHeading) {
			length *= scale;
			scale = 1.0f / scale;
			angle -= 1.5707964f;
			turnTo(newHeading);
			if (GeometryDataObject.flag == 0) {
				return;
			}
			
		}
		length *= scale;
		scale = 1.0f / scale;
		angle += 1.5707964f;
		turnTo(newHeading);
	}

	public void logSelf() {
		Logger.log(decrypt("") + posX + decrypt("") + posY + decrypt("") + angle + decrypt("") + length + decrypt("")
				+ scale + "");
	}

	public void logPoint() {
		Logger.write(decrypt("") + posX + decrypt("") + posY + "");
	}

	public static float weightedCost(Pose alpha, Pose beta, float distanceWeight, float angleWeight, float lengthWeight, boolean debug) {
		float alphaHeading = alpha.getAngle();
		float betaheading = beta.getAngle();
		// Both lengths go through TokenCosts.log2 before they are used, both for scaling the
		// distance and for the length gap.
		float alphaLength = TokenCosts.log2(alpha.getLength());
		float betaLength = TokenCosts.log2(beta.getLength());
		float connectDistance = GeometryUtils.distance(alpha, beta);
		float baseDistance = TokenCosts.harmonicScale(connectDistance,
				alphaLength, betaLength);
		float angleDiff = GeometryUtils.halfTurnAngle(betaheading, alphaHeading);
		angleDiff = FloatMath.abs(angleDiff - alphaHeading);
		float lengthDiff = FloatMath.abs(alphaLength - betaLength);
		float p0 = distanceWeight * baseDistance;
		float p1 = angleWeight * angleDiff;
		float p2 = lengthWeight * lengthDiff;
		if (debug)
			Logger.log(decrypt("") + baseDistance + " " + p0 + decrypt("") + angleDiff + " " + p1 + decrypt("") + lengthDiff + " " + p2 + decrypt("") + p0 + p1 + p2);
		// The cost is the plain sum of the three weighted terms, so a weight of zero drops its
		// term.
		return p0 + p1 + p2;
		
	}

	public static float alignmentScore(Pose alpha, Pose beta, boolean debug) {
		// Scale
		float s1 = FloatMath.max(alpha.getScale(), 0.1f);
		float s2 = FloatMath.max(beta.getScale(), 0.1f);
		// Position
		float deltaX = beta.getX3() - alpha.getX3();
		// The y difference runs alpha minus beta while x runs beta minus alpha, the same flipped-y
		// convention ProjectionComparator uses.
		float deltaY = alpha.getY3() - beta.getY3();
		float a1 = alpha.getAngle();
		float a2 = beta.getAngle();
		float l1 = TokenCosts.log2(alpha.getLength());
		float l2 = TokenCosts.log2(beta.getLength());
		float dl = FloatMath.abs(l1 - l2);
		float d = FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY);
		float angleAB = (deltaX == 0 && deltaY == 0)
				? (GeometryDataObject.flag != 0 ? FloatMath.wrapToPi(FloatMath.atan2(deltaY, deltaX)) : 0.0f)
				: FloatMath.wrapToPi(FloatMath.atan2(deltaY, deltaX));
		// tr is the relative turn between the headings. da1_ab and da2_ab give how far the line
		// between the centres lies from alpha's heading and from beta's heading reversed by pi.
		float tr = FloatMath.wrapToHalfPi(a2 - a1);
		float da1_ab = FloatMath.wrapToPi(angleAB - a1);
		float da2_ab = FloatMath.wrapToPi(angleAB + 3.1415927f - a2);
		// Alignment
		float h1 = TokenCosts.harmonicScale(d, l1, l1);
		// f1 grows as the connecting line leans off alpha's axis, more so for small scales. With
		// s1 = 0.5 and a perpendicular line it is 1 / (1 - 0.5) = 2, and along the axis it is 1.
		float f1 = 1.0f / (1.0f - (1.0f - s1) * FloatMath.abs(FloatMath.sin(da1_ab)));
		float Q1 = h1 * f1 * 0.6f;
		// Q/(Q+1) maps Q = 1 to 0.5 and Q = 3 to 0.75, approaching 1 as Q grows.
		float p1 = Q1 / (Q1 + 1.0f);
		float h2 = TokenCosts.harmonicScale(d, l2, l2);
		float f2 = 1.0f / (1.0f - (1.0f - s2) * FloatMath.abs(FloatMath.sin(da2_ab)));
		float Q2 = h2 * f2 * 0.6f;
		float p2 = Q2 / (Q2 + 1.0f);
		float scale = FloatMath.abs(s1 - s2);
		// scaleSlack is positive only when both scales are below 1. anglure then grows with the
		// turn, so scales of 0.5 and a quarter turn give 0.5.
		float scaleSlack = 1.0f - FloatMath.max(s1, s2);
		float anglure = scaleSlack
				* FloatMath.abs(tr) / 1.5707964f;
		// dl/(1+dl) turns a log-length gap of 1 into 0.5.
		float latence = dl / (1.0f + dl);
		// The score is one minus a product of agreement factors, so any single large mismatch
		// pushes it toward 1. With p1 = p2 = 0, equal scales, anglure 0 and equal lengths, the
		// score is 0.
		float score = 1.0f - (1.0f - p1 * 0.75f) * (1.0f - p2 * 0.75f)
				* (1.0f - scale) * (1.0f - anglure) * (1 - latence);
		if (debug)
			Logger.log(
							decrypt("") + alpha.toString() + decrypt("") + beta.toString() + decrypt("")
							+ s1 + decrypt("") + s2 + decrypt("")
							+ a1 + decrypt("") + a2 + decrypt("")
							+ tr + decrypt("") + l1 + decrypt("")
							+ l2 + decrypt("") + dl + decrypt("")
							+ angleAB + decrypt("") + da1_ab + decrypt("") + da2_ab
							+ decrypt("") + Q1 + decrypt("") + p1 + decrypt("") + f1
							+ decrypt("") + Q2 + decrypt("") + p2 + decrypt("") + f2
							+ decrypt("") + scale + decrypt("") + scaleSlack + decrypt("") + anglure + decrypt("")
							+ latence + decrypt("") + score);
		return score;
	}

	public static float pathRatio(Pose alpha, Pose beta, float[] metrics, boolean debug) {
		SimpleEndToken[] a = SimpleEndToken.makeEndTokens(alpha);
		SimpleEndToken[] b = SimpleEndToken.makeEndTokens(beta);
		// Six points are gathered: the two end tokens of each pose and both pose centres.
		DList v = new DList();
		Point a0 = new Point(a[0].getX(), a[0].getY());
		Point a1 = new Point(a[1].getX(), a[1].getY());
		Point b0 = new Point(b[0].getX(), b[0].getY());
		Point b1 = new Point(b[1].getX(), b[1].getY());
		Point a3 = new Point(alpha.getX3(), alpha.getY3());
		Point b3 = new Point(beta.getX3(), beta.getY3());
		v.add(a0);
		v.add(a1);
		v.add(b0);
		v.add(b1);
		v.add(a3);
		v.add(b3);
		// The points are sorted by their projection onto the orientation taken at the start of the
		// unsorted path, so the rebuilt path runs along that direction.
		OrientedPoint p1 = new Path(v).startOrientation();
		Sorting.sort(v, new ProjectionComparator(p1));
		Path path = new Path(v);
		Arc arc = path.toArc();
		float dist1 = path.distanceAlong(arc);
		float dist2 = arc.getLength();
		if (debug) {
			path.draw(2097152L, TokenDisplay.colorGreen);
			arc.draw(0L, TokenDisplay.colorGreen);
			Logger.log(decrypt("") + dist1 + decrypt("") + dist2 + decrypt("")
					+ (dist1 / dist2));
		}
		// The arc length is also returned through metrics[0], so metrics needs at least one slot;
		// a zero arc length makes the float ratio infinite or NaN.
		metrics[0] = dist2;
		return dist1 / dist2;
		
	}

	public DList getCorners() {
		float upX = FloatMath.cos(getAngle());
		float upY = FloatMath.sin(getAngle());
		float l = getLength() / 2;
		float w = getScaledLength() / 2;
		// Along the heading the offset is (l cos, -l sin), with y flipped, and across it the
		// offset is (-w sin, -w cos). Example: heading 0, length 4 and scaled length 2 at the
		// origin give corners (2,-1), (-2,-1), (-2,1) and (2,1), in order around the rectangle.
		float lx = l * upX;
		float ly = l * upY;
		float wx = w * upY;
		float wy = w * upX;
		DList corners = new DList();
		corners.add(new Point(getX3() + lx - wx, getY3() - ly - wy));
		corners.add(new Point(getX3() - lx - wx, getY3() + ly - wy));
		corners.add(new Point(getX3() - lx + wx, getY3() + ly + wy));
		corners.add(new Point(getX3() + lx + wx, getY3() - ly + wy));
		return corners;
	}
	
	// Each character is XORed with a repeating five-character key
	static private String decrypt(String str) {
		char[] carr = str.toCharArray();
		int len = carr.length;
		int i = 0;
		do {
			char k;
			switch (i % 5) {
			default: k = 'H'; break;
			case 0: k = '+'; break;
			case 1: k = '3'; break;
			case 2: k = '+'; break;
			case 3: k = '\002'; break;
			}
			carr[i] = (char) (carr[i] ^ k);
			i++;
		} while (i < len);
		return new String(carr);
	}
}
