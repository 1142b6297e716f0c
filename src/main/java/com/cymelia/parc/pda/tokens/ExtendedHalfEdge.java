/*
 * Holds one edge built on an Arc, together with its support sequence, neighbour lists, endpoints
 * and per-sample offsets, and turns the arc into integer pixel coordinates. computePixels fills
 * pixelXs and pixelYs once, guarded by sampleCount, and reads offsets for each sample. So offsets
 * must be set, with at least ceil(arc length) entries, before the first call. logSelf writes the
 * edge's fields and each support element to Logger, using labels produced by decodeString.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.relations.PointSupportSeq;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import com.cymelia.parc.pda.math.FloatMath;

import java.util.Enumeration;

public class ExtendedHalfEdge extends SupportedToken {
	public static float SCALE = 2.0f;
	public Arc arc;
	public PointSupportSeq supportSeq2;
	public DList leftList, rightList;
	public DList outerList;
	public float startX, startY;

	public float endX, endY;
	/**
	 * Perpendicular displacement for each sample, indexed like pixelXs and read by computePixels.
	 */
	public float[] offsets;
	/**
	 * Zero means the pixels have not been computed yet; computePixels sets it to ceil(arc length),
	 * and later calls return at once.
	 */
	public int sampleCount;
	public int[] pixelXs, pixelYs;

	public void logSelf() {
		boolean bDebugMode = RelatedToken.debugEnabled;
		Logger.write(new StringBuffer(String.valueOf(this.toString())).append(
				decodeString("")).append(arc.toString()).append(
				decodeString("")).append(this.startX).append(decodeString(""))
				.append(this.startY).append(decodeString("")).append(this.endX)
				.append(decodeString("")).append(this.endY).append(
						decodeString("")).toString());
		// With RelatedToken.debugEnabled off, the loop writes each support element followed by a
		// space, then the left, right and outer lists, each after its own label.
		Enumeration elementsE = supportSeq2.elements();
		boolean doneB = !bDebugMode;
		for (;;) {
			String stringToWriteS;
			if (doneB) {
				if (elementsE.hasMoreElements()) {
					doneB = false;
					continue;
				}
				Logger.log("");
				Logger.write(decodeString(""));
				PdaUtils.printList(this.leftList);
				Logger.write(decodeString(""));
				PdaUtils.printList(this.rightList);
				stringToWriteS = decodeString("");
				if (!bDebugMode) {
					Logger.write(stringToWriteS);
					PdaUtils.printList(this.outerList);
					return;
				}
			} else {
				stringToWriteS = new StringBuffer(String.valueOf(
						elementsE.nextElement().toString()))
						.append(" ").toString();
			}
			Logger.write(stringToWriteS);
			doneB = true;
		}
	}

	public Arc getArc() {
		return arc;
	}

	public SupportL getSupportSeq() {
		return this.supportSeq2;
	}

	public DList getSupportItems() {
		return this.supportSeq2.getItems();
	}

	public void computePixels() {
		boolean bDebugMode = RelatedToken.debugEnabled;
		// Sample positions are centred: for length 4.3 there are 5 samples, at t = -2.15, -1.15,
		// -0.15, 0.85 and 1.85, measured from the arc's start point.
		float scaledHalf = arc.getLength() / 2;
		float angleStart = 0;
		Circle arcC = null;
		if (sampleCount != 0) {
			return;
		}
		sampleCount = (int) FloatMath.ceil(arc.getLength());
		pixelXs = new int[sampleCount];
		pixelYs = new int[sampleCount];
		float sine = FloatMath.sin(arc.getAngle());
		float cosine = FloatMath.cos(arc.getAngle());

		float t;
		float direction = 0;
		Point centerP = new OrientedPoint(arc.getStartX(), arc.getStartY(), arc.getAngle());
		// direction stays 0 for a straight edge, otherwise it selects the side of the fitted circle
		computeCircle: {
			// Curvature within 0.0001 of zero is treated as a line: no circle is fitted, and each
			// sample lies on the line through the start point at arc.getAngle().
			if (FloatMath.abs(arc.getCurvature()) <= 0.0001f) {
				direction = 0;
				if (!bDebugMode) {
					break computeCircle;
				}
			}
			arcC = new Circle();
			GeometryUtils.arcToCircle(arc, arcC);
			// Angle of the start point as seen from the circle centre; y differences are negated,
			// so angles run counterclockwise while y grows downward.
			angleStart = FloatMath.atan2(arcC.getY() - arc.getStartY(), arc.getStartX()
					- arcC.getX());
			// direction is the sign of the curvature, so a positive offset enlarges the radius
			// when curvature is positive and shrinks it when curvature is negative.
			if (arc.getCurvature() < 0) {
				direction = -1.0f;
				if (bDebugMode)
					direction = 1.0f;
			} else {
				direction = 1.0f;
			}
		}
		boolean executedOnceB = bDebugMode;
		for (int baseIndex = 0; executedOnceB
				|| baseIndex < sampleCount; baseIndex++) {
			executedOnceB = false;
			t = (baseIndex - scaledHalf);
			float offset = offsets[baseIndex];
			float x;
			float y;
			if (direction == 0) {
				// The offset is applied along (sin, cos), which is perpendicular to the step
				// direction (cos, -sin), so it moves the sample sideways by its full value.
				x = centerP.getX() + t * cosine + offset * sine;
				y = centerP.getY() - t * sine + offset * cosine;
				if (bDebugMode) {
					float angle = angleStart + t * arc.getCurvature();
					float radius = arcC.getRadius() + direction * offset;
					x = arcC.getX() + radius * FloatMath.cos(angle);
					y = arcC.getY() - radius * FloatMath.sin(angle);
				}
			} else {
				// Each unit of t turns the angle by the curvature, and the offset is added to the
				// radius.
				float angle = angleStart + t * arc.getCurvature();
				float radius = arcC.getRadius() + direction * offset;
				x = arcC.getX() + radius * FloatMath.cos(angle);
				y = arcC.getY() - radius * FloatMath.sin(angle);
			}
			// Casting truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
			pixelXs[baseIndex] = (int) x;
			pixelYs[baseIndex] = (int) y;
		}

	}

	// XOR-decodes a string with a key that repeats every five characters
	private static String decodeString(String string) {
		char c[] = string.toCharArray();
		int len = c.length;
		boolean flag = len > 1;
		int i = 0;
		for (;;) {
			if (flag) {
				if (i >= len) {
					return new String(c);
				}
				flag = false;
				continue;
			}
			int j = xorKey(i % 5);
			c[i] = (char) (c[i] ^ j);
			i++;
			flag = true;
		}
	}

	/**
	 * Positions 0 to 3 each have their own key value; every other position, including 4, takes the
	 * default.
	 */
	private static int xorKey(int i) {
		int j;
		switch (i) {
		default:
			j = 85;
			break;
		case 3:
			j = 30;
			break;
		case 2:
			j = 29;
			break;
		case 1:
			j = 7;
			break;
		case 0:
			j = 54;
			break;
		}
		return j;
	}
}
