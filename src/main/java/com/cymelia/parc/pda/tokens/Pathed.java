package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.Path;

/**
* For objects that carry a path with start and end anchors.
*/
public interface Pathed
{


	NestedToken getStartAnchor();

	NestedToken getEndAnchor();

	public Path getPath();
	public int getSegmentCount();

}
