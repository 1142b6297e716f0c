/*
 * Undoable edit that snapshots a bitmap's base bitmap and its current image when it is created.
 * Undo writes both snapshots back, marks the bitmap modified and repaints. Redo calls restoreScale
 * with the stored scale while object-visitor logging is enabled and the thread priority is raised.
 * Both settings are put back in finally blocks before the repaint.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions;

import com.cymelia.parc.pda.render.ObjectVisitor;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeController;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import jigl.image.Image;

public class BitmapRestoreCommand extends ScanEdit {

  public BitmapRestoreCommand(Bitmap bitmap, float scale,
      ScanScribeController editor) {
    this.bitmap = bitmap;
    this.scale = scale;
    this.editor = editor;
    // Both snapshots are taken here, so undo returns to the state the bitmap had when this edit
    // was constructed. The edit must therefore be created before the bitmap is changed.
    savedState = this.bitmap.baseBitmap;
    image = this.bitmap.getImage();
    // If the image is not a PixelBitmap, only a log line is written and savedImage stays null.
    // Undo then passes that null to setPixelBitmap.
    if (image instanceof PixelBitmap) {
      savedImage = (PixelBitmap) this.bitmap.getImage();
    } else {
      Logger.log(decode("")//$NON-NLS-1$
          + this.bitmap.toString() + decode(""));//$NON-NLS-1$
    }
    alive = true;
    undoable = true;
    redoable = true;
  }

  ScanScribeController editor;

  Bitmap bitmap;

  float scale;

  PixelBitmap savedImage;

  Image image;

  /**
   * Base bitmap reference captured at construction and reassigned to the bitmap on undo.
   */
  PixelBitmap savedState;

  /**
   * The undo operation restores the bitmap to its saved state.
   */
  public void doUndo() {
    Logger.log(decode("")); //$NON-NLS-1$
    bitmap.baseBitmap = savedState;
    bitmap.setPixelBitmap(savedImage);
    bitmap.setModified(true);
    editor.getEditor().repaintCanvas();
  }

  /**
   * The redo operation applies the scale to the bitmap again.
   */
  public void doRedo() {
    Logger.log(decode("")); //$NON-NLS-1$
    try {
      ObjectVisitor.enable();
      ObjectVisitor.log(decode(""));//$NON-NLS-1$
      // The old priority is saved so the inner finally can restore it even if restoreScale throws.
      // The outer finally likewise always disables the visitor.
      int oldPri = PdaUtils.boostThreadPriority();
      try {

        bitmap.restoreScale(scale);
      } finally {
        PdaUtils.setThreadPriority(oldPri);
      }

    } finally {

      ObjectVisitor.disable();

    }
    editor.getEditor().repaintCanvas();
  }

  public String getPresentationName() {
    return decode(""); //$NON-NLS-1$
  }

  // Unmasks an obfuscated string literal.
  private static String decode(String s) {
    // Each character is XORed with a key chosen by its index modulo 5 from a fixed cycle of five
    // values.
    char[] cs = s.toCharArray();
    int length = cs.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 87;
          break;
        case 1:
          key = 63;
          break;
        case 2:
          key = 57;
          break;
        case 3:
          key = 70;
          break;
        default:
          key = 3;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
      i++;
    } while (i < length);
    return new String(cs);
  }

}

// end BitmapRestoreCommand
