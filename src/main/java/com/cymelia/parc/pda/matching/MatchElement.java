/*
 * Wraps an EndPair that belongs to a Match as a geometry object with a bounding box, and
 * classifies it by the end pair's startKind. The kind tests feed getLevel, which takes a level
 * from the blob or the line, and isNamed uses that level as an index into the match's ids;
 * isHidden asks the match's two unmatched collections. Bounds come from the end pair's extents and
 * live in a BoundingBoxDelegate, to which the setters and accessors forward.
 */
package com.cymelia.parc.pda.matching;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryDataObject;

public class MatchElement extends GeometryDataObject implements BoundsHolder {
	public EndPair endPair;
	public Match match;
	protected BoundingBoxDelegate boundingBox;

	public MatchElement(EndPair endPair, Match match) {
		// Created first because initBox writes through the setters, which forward to this
		// delegate; endPair must also be set before initBox runs.
		boundingBox = new BoundingBoxDelegate();
		this.endPair = endPair;
		this.match = match;
		initBox();
	}

	public boolean isPairEnd() {
		// Kinds 2 and 3 count as pair ends; kinds 6 and 8 have their own tests, and every other
		// kind falls to isOtherType.
		return endPair.startKind == 2 || endPair.startKind == 3;
	}

	public boolean isTypeEight() {
		return endPair.startKind == 8;
	}

	public boolean isTypeSix() {
		return endPair.startKind == 6;
	}

	public boolean isOtherType() {
		return !isPairEnd() && !isTypeEight() && !isTypeSix();
	}

	public boolean hasBoundaryFlag() {
		// Only other-type elements report their line's merged flag; pair ends and kinds 6 and 8
		// give false.
		if (isOtherType())
			return endPair.getLine().merged;
		else
			return false;
	}

	/**
	 * Kind 8 returns the blob's index, kind 6 and other kinds return the line's level, and pair
	 * ends return -1.
	 */
	public int getLevel() {
		if (isTypeEight())
			return endPair.getBlob().index;
		if (isOtherType() || isTypeSix())
			return endPair.getLine().level;
		else
			return -1;
	}

	/** A vertex of the pattern: a line, arc or blob, not a pair of linked ends. */
	public boolean isVertex() {
		return !isPairEnd();
	}

	/** True when the element has a word of the match's pattern. */
	public boolean isNamed() {
		// A pair end yields -1 and so is never named; with ids of length 4, level 2 is named only
		// if ids[2] is positive.
		int level = getLevel();
		return level >= 0 && level < match.ids.length && match.ids[level] > 0;
	}

	/** True when the match left the element out, so that it is drawn only on request. */
	public boolean isHidden() {
		return match.getUnmatched().contains(this) || match.getExtraUnmatched().contains(this);
	}

	private void initBox() {
		setLeft(endPair.getMinX());
		setTop(endPair.getMinY());
		setRight(endPair.getMaxX());
		setBottom(endPair.getMaxY());
	}

	public float red() {
		return boundingBox.red();
	}

	public void setLeft(float left) {
		boundingBox.setLeft(left);
	}

	public float green() {
		return boundingBox.green();
	}

	public void setTop(float top) {
		boundingBox.setTop(top);
	}

	public float blue() {
		return boundingBox.blue();
	}

	public void setRight(float right) {
		boundingBox.setRight(right);
	}

	public float alpha() {
		return boundingBox.alpha();
	}

	public void setBottom(float bottom) {
		boundingBox.setBottom(bottom);
	}

	public BoundingBoxDelegate getBoundingBox() {
		return boundingBox;
	}

	public float measure(int metric, int style) {
		return boundingBox.measure(metric, style);
	}

	public void addPoint(float x, float y) {
		// The coordinates are not read; the box is recomputed from the end pair's current extents.
		initBox();
	}
}
