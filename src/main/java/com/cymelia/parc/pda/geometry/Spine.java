package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.Logger;

/**
 * A Spine is a special type of <code>CurveArray</code> whose two ends can be
 * attached to <code>Junction</code>s. <p>
 */
public class Spine extends CurveArray {
	/** Junction at the end of the spine's first point. */
	protected Junction startJunction;

	/** Junction at the other end of the spine. */
	protected Junction endJunction;

	public float[] costs = null;

	public float threshold = 0.0f;

	public DList pathPoints = null;

	static final long serialVersionUID = 2402294688391632163L;

	public Spine(int s, int e) {
		super(s, e);
	}

	public Spine(Point[] points, int threshold) {
		super(points, threshold);
	}

	public void printState() {
		Logger.log(this.toString() + decrypt("") + numPoints + decrypt("")
				+ startIndex + decrypt("") + endIndex + decrypt("")
				+ startJunction.toString() + decrypt("") + endJunction.toString());
	}

	public void assignEnds(Junction test1, Junction test2) {
		int flowBreaker = GeometryDataObject.flag;
		if (test1.getPoint().equalsPoint(points[0])) {
			startJunction = test1;
			endJunction = test2;
			if (flowBreaker == 0)
				return;
		}
		if (test1.getPoint().equalsPoint(points[numPoints - 1])) {
			startJunction = test2;
			endJunction = test1;
			if (flowBreaker == 0)
				return;
		}
		if (test2.getPoint().equalsPoint(points[0])) {
			startJunction = test2;
			endJunction = test1;
			if (flowBreaker == 0)
				return;
		}
		if (test2.getPoint().equalsPoint(points[numPoints - 1])) {
			startJunction = test1;
			endJunction = test2;
			if (flowBreaker == 0)
				return;
		}
		// Neither ends concur
		if (test1.distanceTo(points[0].getX3(), points[0].getY3()) < test2.distanceTo(
				points[0].getX3(), points[0].getY3())) {
			// 1 is closer to beginning
			startJunction = test1;
			endJunction = test2;
			if (flowBreaker == 0)
				return;
		}
		// 2 is closer to beginning
		startJunction = test2;
		endJunction = test1;
	}

	/**
	 * Marks the grid cells under this spine's points and junctions with this spine.
	 */
	public void markOnGrid(GeometryDataObject[][] buckets, float xBucketOrigin,
			float yBucketOrigin) {
		int flowBreaker = GeometryDataObject.flag;
		int i = 0;
		// First the points
		while (flowBreaker != 0 || i < points.length) {
			Point p = ((CurveArray) this).points[i];
			buckets[(int) (p.getX3() + xBucketOrigin)][(int) (p.getY3() + yBucketOrigin)] = this;
			i++;
		}
		// Enter junctions, too
		if (startJunction != null) {
			buckets[(int) (startJunction.getX3() + xBucketOrigin)] 
			        [(int) (startJunction.getY3() + yBucketOrigin)] = this;
		}
		if (endJunction != null) {
			buckets[(int) (endJunction.getX3() + xBucketOrigin)] 
			        [(int) (endJunction.getY3() + yBucketOrigin)] = this;
		}
	}

	public Junction getStartJunction() {
		return startJunction;
	}

	public void setStartJunction(Junction startNode) {
		this.startJunction = startNode;
	}

	public Junction getEndJunction() {
		return endJunction;
	}

	public void setEndJunction(Junction endNode) {
		this.endJunction = endNode;
	}

	// Each character is XORed with a repeating five-character key
	private static String decrypt(String str) {
		char[] carr = str.toCharArray();
		int len = carr.length;
		int i = 0;
		do {
			char k;
			switch (i % 5) {
			default: k = '\030'; break;
			case 0: k = 'M'; break;
			case 1: k = '\006'; break;
			case 2: k = 'J'; break;
			case 3: k = '1'; break;
			}
			carr[i] = (char) (carr[i] ^ k);
			i++;
		} while (i < len);
		return new String(carr);
	}
}
