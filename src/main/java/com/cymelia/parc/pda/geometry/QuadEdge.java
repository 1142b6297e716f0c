/*
 * One directed edge of a quad-edge structure. Each edge links to its dual and to its next edge.
 * Following the dual link two times gives the rotated edge and three times gives the opposite
 * edge. The derived navigation methods compose these links, so the dual chain must be wired before
 * any of them is called.
 */
package com.cymelia.parc.pda.geometry;

public class QuadEdge {

	AnchoredPoint segment = null;
	QuadEdge nextEdge = null;
	QuadEdge dualEdge = null;

	/**
	 * Also makes this edge the segment's owner, so segment must not be null.
	 */
	public void setSegment(AnchoredPoint segment) {
		this.segment = segment;
		segment.setOwner(this);
	}

	/**
	 * Writes to the rotated edge, which is the same slot that getDualSegment and getRotatedSegment
	 * read.
	 */
	public void setDualSegment(AnchoredPoint segment) {
		getRotatedEdge().segment = segment;
	}

	public void setDualEdge(QuadEdge dualEdge) {
		this.dualEdge = dualEdge;
	}

	public void setNextEdge(QuadEdge nextEdge) {
		this.nextEdge = nextEdge;
	}

	public AnchoredPoint getDualSegment() {
		return getRotatedEdge().segment;
	}

	public AnchoredPoint getSegment() {
		return segment;
	}

	public AnchoredPoint getRotatedSegment() {
		return getRotatedEdge().segment;
	}

	public QuadEdge getDualEdge() {
		return dualEdge;
	}

	public QuadEdge getRotatedEdge() {
		return dualEdge.dualEdge;
	}

	public QuadEdge getOppositeEdge() {
		return dualEdge.dualEdge.dualEdge;
	}

	public QuadEdge getNextEdge() {
		return nextEdge;
	}

	public QuadEdge getPreviousEdge() {
		return this
			.getOppositeEdge()
			.nextEdge
			.dualEdge;
	}

	public QuadEdge getOnEdgeNext() {
		return dualEdge.nextEdge.dualEdge;
	}

	public QuadEdge getOnEdgeOpposite() {
		return this
			.getOppositeEdge()
			.nextEdge
			.getOppositeEdge();
	}

	public QuadEdge getLeftEdge() {
		return nextEdge.getRotatedEdge();
	}

	/**
	 * True only when this edge's segment and the rotated edge's segment both exist and are
	 * unmarked.
	 */
	public boolean isBothSegmentsActive() {

		if ((getSegment() != null && getSegment().marked == false)
			&& (getRotatedSegment() != null && getRotatedSegment().marked == false)) {
			return true;
		} else return false;

	}


}
