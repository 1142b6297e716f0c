package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;

/**
 * Scans a Bitmap forward or backward, returning a list.
 */
public interface BitmapScanner
{
	DList scanForward(Bitmap b);
	DList scanBackward(Bitmap b);
	
	
}
