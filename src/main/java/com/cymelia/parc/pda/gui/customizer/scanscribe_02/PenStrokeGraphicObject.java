/*
 * Wraps a PenStroke as a rectangle graphic object and keeps a reference to the
 * ScanScribeController that owns it.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;

class PenStrokeGraphicObject extends SimpleRectangleGraphicObject {
    protected PenStroke stroke;
    final ScanScribeController owner;
    protected PenStrokeGraphicObject(ScanScribeController owner,PenStroke stroke) {
        // The fixed arguments 0, 0, 1, 1 give every wrapper the same starting geometry, whatever
        // the stroke's extent.
        super(0.0F,0.0F,1.0F,1.0F);
        this.owner = owner;
        this.stroke = stroke;
    }

}
