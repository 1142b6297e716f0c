/*
 * A BitmapObject built from a Bitmap image that sets its inherited indicator flag to true when
 * constructed.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.tokens.BitmapObject;

public class ss02_Controller$EncirclingRegionIndicator extends BitmapObject {
	public ss02_Controller$EncirclingRegionIndicator(Bitmap image) {
		super(image);
		indicator = true;
	}
}
