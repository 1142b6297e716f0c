/*
 * Wraps a BitmapObject as a rectangle graphic object and keeps a reference to the
 * ScanScribeController that owns it.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;

class BitmapGraphicObject extends SimpleRectangleGraphicObject {
    protected BitmapObject bitmap;
    final ScanScribeController owner;
    protected BitmapGraphicObject(ScanScribeController owner,BitmapObject bitmap) {
        // The fixed arguments 0, 0, 1, 1 give every wrapper the same starting geometry, whatever
        // the bitmap's size.
        super(0.0F,0.0F,1.0F,1.0F);
        this.owner = owner;
        this.bitmap = bitmap;
    }
}
