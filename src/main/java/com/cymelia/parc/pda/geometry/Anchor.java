/*
 * Interface for a locatable point that holds an anchored segment.
 */
package com.cymelia.parc.pda.geometry;

public interface Anchor extends Locatable {

	public AnchoredPoint getSegment();

	public void setSegment(AnchoredPoint segment);

}
