package com.cymelia.parc.pda.matching;

import Maps.GeoMath;

import app.codec.Logger;

import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Spine;

import java.io.Serializable;

/**
* 
* A segment is defined as a pathway between two endpoint vertices. <p>
* 
* The machinery in this class handles the storage and retrieval of the
* endpoint coordinates. 
*
*/

public class Segment extends Spine implements Serializable {
    /* 
    * The endpoint vertices for this segment. 
    */
    public Vertex start;
    public Vertex end;
    /** An optional tag/label for this segment */
    public String label = "";
    boolean selected = false;

    /** Level index of this segment */
    public int level = -1;
    /** Control flag shared by the loops of this package */
    public static boolean unrolled;
    public Segment() {
	super(new Point[0], 0);
    }
    /** Get the index of the starting endpoint */
    public int getStartIndex() {
	return start.index;
    }
    /** Get the index of the ending endpoint */
    public int getEndIndex() {
	return end.index;
    }
    /** Get the point that is halfway along this segment */
    public Point getMidpoint() {
	return new Point(.5f * (start.getX3() + end.getX3()),
			 .5f * (start.getY3() + end.getY3()));
    }
    /** Angle from the start to the end, using integer endpoint coordinates */
    public int getLengthKey() {
	return GeoMath.angleFromPoints(getStartX(), getStartY(),
				       getEndX(), getEndY());
    }
    /** Compute the span between the two endpoints */
    public float getLength() {
	return GeometryUtils.distance(start, end);
    }
    /** Compute the length of the spine along its points */
    public float getLength2() {
	return super.getLength();
    }
    /** Compute the arc tangent wrt the start point */
    public int getStartAngle() {
	if (start.startAngleCache == -1) {
	    start.startAngleCache = GeoMath.angleFromPoints(start.getX3(), start.getY3(),
						     end.getX3(), end.getY3());
	}
	return start.startAngleCache;
    }
    /** Compute the arc tangent wrt the end point */
    public int getEndAngle() {
	if (end.startAngleCache == -1) {
	    end.startAngleCache = GeoMath.angleFromPoints(end.getX3(), end.getY3(),
						     start.getX3(), start.getY3());
	}
	return end.startAngleCache;
    }
    /** Get the opposite endpoint from the one supplied */
    public Vertex getOpposite(Vertex v) {
	if (v == start) {
	    return end;
	} else if (v == end) {
	    return start;
	}
	return null;
    }
    /** Do these two vertices comprise the segment's endpoints? */
    boolean joins(Vertex v1, Vertex v2) {
	if ((this.start == v1) && (this.end == v2)) {
	    return true;
	} else if ((this.start == v2) && (this.end == v1)) {
	    return true;
	}
	return false;
    }
    /**
    * Measure the initial or final tangent of this segment over some portion
    * of its length.
    */
    public float measureAngle(boolean atStartEnd,
                              float segmentFraction,
                               boolean modulo180) {
        if (segmentFraction > 1.0f) {
            String errorString = decodeString("");
            Logger.logMessage(errorString);
            segmentFraction = 1.0f;
        }
        if (segmentFraction <= 0.0f) {
            String errorString = decodeString("");
            Logger.logMessage(errorString);
            segmentFraction = 0.25f;
        }
	int n = points.length;
	if (n <= 1) {
	    return Float.NaN;
	}
	int at = Math.max(1, (int)(n * segmentFraction) - 1);
	if (atStartEnd) { // Use tangent at start of edge
	    Point p0 = points[0];
	    Point p1 = points[at];
	    float angle = GeoMath.angleFromPoints(p0.getX3(), p0.getY3(),
					     p1.getX3(), p1.getY3());
	    if (modulo180 && (angle >= 180.0)) {
		angle = (float)(angle - 180.0);
	    }
	    return angle;
	}
	// Use tangent at end of edge
	Point p0 = points[n - 1];
	Point p1 = points[n - at - 1];
	float angle = GeoMath.angleFromPoints(p0.getX3(), p0.getY3(),
					 p1.getX3(), p1.getY3());
	if (modulo180 && (angle >= 180.0)) {
	    angle = (float)(angle - 180.0);
	}
	return angle;
    }
    /** Fix up the type */
    public int getStartX() {
	return (int)start.getX3();
    }
    public int getStartY() {
	return (int)start.getY3();
    }
    public int getEndX() {
	return (int)end.getX3();
    }
    public int getEndY() {
	return (int)end.getY3();
    }
    /** Apply the same operation to the spine and to both endpoints */
    public void addPoint(float x, float y) {
	super.addPoint(x, y);
	start.addPoint(x, y);
	end.addPoint(x, y);
    }
    /** Mark the endpoints specially */
    public void markEndpoints() {
	if (start != null) {
	    start.terminal = true;
	}
	if (end != null) {
	    end.terminal = true;
	}
    }
    private static String decodeString(String s)
    {
        char[] chars = s.toCharArray();
        int[] cc = {123, 24, 97, 74, 26};
        int keyi = 0;
        int n = chars.length;
        do {
          chars[keyi] ^= cc[(keyi % 5)];
          keyi++;
        } while (keyi < n);

        return new String(chars );
      }
}
