/*
 * Records a bitmap token's geometry before a clip transform so the change can be reversed and
 * replayed through the Swing undo framework. The constructor captures the bitmap's base bitmap,
 * pixel-bitmap image source and position. doUndo writes those values back and swaps the new token
 * out for the old one. doRedo reruns the transform on the same bitmap and swaps the new token back
 * in, changing the controller's tokens and the editor's items together.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions;

import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.Transform2D;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeController;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;
import com.cymelia.parc.pda.render.ObjectVisitor;

import jigl.image.Image;

public class BitmapEdit extends ScanEdit {
    ScanScribeController panel;
    Bitmap bitmap;
    BitmapObject oldObject;
    BitmapObject newObject;
    Transform2D clip;
    BoundingBoxDelegate boundingBox;
    PixelBitmap savedState;
    /**
     * Only set when the image source is a PixelBitmap; otherwise it stays null and doUndo passes
     * null to setPixelBitmap.
     */
    PixelBitmap savedShape;
    Image image;
    float savedX;
    float savedY;
    boolean wasVisible;

    public BitmapEdit(BitmapObject oldBitmap, BitmapObject newBitmap, Transform2D clip, BoundingBoxDelegate boundingBox, ScanScribeController scanPanel) {
        super();
        int i = debugFlag;
        this.bitmap = oldBitmap.getBitmap();
        this.oldObject = oldBitmap;
        this.newObject = newBitmap;
        this.clip = clip;
        this.boundingBox = boundingBox;
        this.panel = scanPanel;
        this.savedState = this.bitmap.baseBitmap;
        this.wasVisible = oldBitmap.isVisible();
        this.savedX = this.bitmap.getX();
        this.savedY = this.bitmap.getY();
        this.image = this.bitmap.getImageSource();
        // the log entry is only written when the image source is not a pixel bitmap
        logSource: {
            // A pixel-bitmap source still reaches the log when debugFlag is nonzero, after
            // Node2.toggled is flipped; the labelled break skips the log only when debugFlag is
            // zero.
            if(this.image instanceof PixelBitmap) {
                this.savedShape = (PixelBitmap)this.bitmap.getImageSource();
                if(i == 0)
                    break logSource;
                Node2.toggled = !Node2.toggled;
            }

            Logger.log(decode("") + this.bitmap.toString() + decode(""));
        }
        // Called only after every field above has been read, so the captured values reflect the
        // pose before this update.
        this.oldObject.updatePose();
        this.alive = true;
        this.undoable = true;
        this.redoable = true;
    }

    public void doUndo() {
        Logger.log(decode(""));
        // The bitmap fields are restored before the tokens are swapped so the final repaint draws
        // the restored geometry.
        this.bitmap.baseBitmap = this.savedState;
        this.bitmap.setPixelBitmap(this.savedShape);
        this.bitmap.setX(this.savedX);
        this.bitmap.setY(this.savedY);
        this.panel.removeToken(this.newObject);
        this.panel.getEditor().deselectItem(this.newObject);
        this.panel.addToken(this.oldObject);
        this.panel.getEditor().addItem(this.oldObject);
        this.panel.getEditor().repaintCanvas();
    }

    public void doRedo() {
        Logger.log(decode(""));
        try {
            ObjectVisitor.enable();
            ObjectVisitor.log(decode(""));
            int i = PdaUtils.boostThreadPriority();
            try {
                // The nested finally blocks restore the thread priority first and then disable
                // ObjectVisitor, even if the transform throws; the token swap below runs only when
                // the transform returns normally.
                this.bitmap.applyTransform(this.clip, this.boundingBox);
            }
            finally {
                PdaUtils.setThreadPriority(i);
            }
        }
        finally {
            ObjectVisitor.disable();
        }

        this.panel.removeToken(this.oldObject);
        this.panel.getEditor().deselectItem(this.oldObject);
        this.panel.addToken(this.newObject);
        this.panel.getEditor().addItem(this.newObject);
        this.panel.getEditor().repaintCanvas();
    }

    public String getPresentationName() {
        return decode("");
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        char ac[] = s.toCharArray();
        int j = ac.length;
        int i = 0;
        do {
            ac[i] ^= "\027[s,\177"
                    .charAt(i % 5);
            i++;
        } while(i < j);

        return new String(ac);
    }
}
