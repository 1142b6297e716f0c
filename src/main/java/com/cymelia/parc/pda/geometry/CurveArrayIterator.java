/*
 * Walks a CurveArray by index and returns each point through the CurveCursor methods. The index
 * runs from startIndex to endIndex, both inclusive. With the one-argument constructor that range
 * covers the whole array; an empty array gives an end index of -1, so nothing is enumerated.
 * nextElement moves the index forward and takePreviousPoint moves it back. The start, middle and
 * end points are read from the fixed range without moving the index.
 */
package com.cymelia.parc.pda.geometry;

public class CurveArrayIterator implements CurveCursor {
	private CurveArray curves;
	private int index;
	private int startIndex;
	private int endIndex;
	/**
	 * Size of the whole array, taken at construction even when a narrower range is iterated.
	 */
	private int count;

	public CurveArrayIterator(CurveArray curves) {
		this.count = curves.size();
		this.index = 0;
		this.startIndex = 0;
		this.endIndex = this.count - 1;
		this.curves = curves;
	}

	public CurveArrayIterator(CurveArray curves, int startIndex, int endIndex) {
		this.count = curves.size();
		this.index = startIndex;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.curves = curves;
	}

	public boolean hasMoreElements() {
		if (this.index <= this.endIndex) {
			return true;
		}
		return false;
	}

	public Object nextElement() {
		Point point = this.curves.pointAt(this.index);
		this.index++;
		return point;
	}

	/**
	 * The copy starts again at startIndex rather than at the current index.
	 */
	public Object clone() {
		return new CurveArrayIterator(
			this.curves,
			this.startIndex,
			this.endIndex);
	}

	public Locatable getStartPoint() {
		return (Locatable) this.curves.pointAt(this.startIndex);
	}

	/**
	 * Integer division picks the lower middle, for example start 0 and end 5 give index 2.
	 */
	public Locatable getMiddlePoint() {
		return (Locatable) this.curves.pointAt((this.startIndex + this.endIndex) / 2);
	}

	public Locatable getEndPoint() {
		return (Locatable) this.curves.pointAt(this.endIndex);
	}

	/**
	 * Returns the point at the current index before decrementing, so it returns the same point
	 * that nextElement would have returned.
	 */
	public Locatable takePreviousPoint() {
		Locatable previous = (Locatable) this.curves.pointAt(this.index);
		this.index--;
		return previous;
	}

	public boolean isPastEnd() {
		if (this.index >= this.endIndex) {
			return true;
		}
		return false;
	}

	public int getCount() {
		return this.count;
	}

	public int getIndex() {
		return this.index;
	}
}
