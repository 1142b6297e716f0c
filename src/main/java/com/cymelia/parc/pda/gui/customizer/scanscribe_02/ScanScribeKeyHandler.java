/*
 * Turns key presses and releases on the canvas into controller actions, chosen by the controller's
 * state number. In state 8 a key commits the open editor or is swallowed, and in state 4 Escape or
 * End hides the scale tools. In states 0 and 2, arrow keys nudge the selection and a printable key
 * starts a text edit. Other keys set the shift, alt and control mode flags, commit the selection,
 * or reach the dirty-state commit on C. Without branchFlag each case ends on its own; with it,
 * cases fall through into the ones after them.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.KeyHandler;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * Keyboard handling for the ScanScribe drawing canvas.
 */
public class ScanScribeKeyHandler extends KeyHandler
{
  private ScanScribeController controller;

  public DrawingCanvas canvas;

  public ScanScribeKeyHandler(ScanScribeController controller)
  {
    this.controller = controller;
    this.canvas = this.controller.getView();
  }

  public boolean handlePress(KeyEvent event)
  {
    boolean flag = ScanScribeController.branchFlag;
    int keyCode = event.getKeyCode();
    char keyChar = event.getKeyChar();

    // Typing mode
    if (this.controller.getState() == 8) {
      // Codes 27, 35 and 155 are VK_ESCAPE, VK_END and VK_INSERT. Escape commits the editor with
      // false, End and Insert commit it with true, and any other key is consumed. With branchFlag,
      // End and Insert then make a second commit with false.
      switch (keyCode)
      {
      case 27:
        this.controller.commitEditor(false);
        return true;
      case 35:
        this.controller.commitEditor(true);
        if (flag) {
          break;
        }
        return true;
      case 155:
        break;
      default:
        return true;
      }
      this.controller.commitEditor(true);
      if (!flag) {
        return true;
      }
      this.controller.commitEditor(false);
      return true;
    }

    if (this.controller.getState() == 4)
    {
      // In state 4, any key other than Escape or End is not consumed here and drops into the
      // general switch below.
      switch (keyCode)
      {
      case 27:
      case 35:
        this.controller.hideScaleTools();
        return true;
      default:
        break;
      }
    }

    if ((this.controller.getState() == 2) || (this.controller.getState() == 0))
    {
      boolean textSelected = false;

      // Code 8 is VK_BACK_SPACE, which is an ISO control character, so it can start a text edit
      // only when the single selected item is a TextStringBitmapObject.
      if (keyCode == 8)
      {
        DList selected = this.controller.getSelection();
        if ((selected.size() == 1) && ((SceneNode) selected.at(0) instanceof TextStringBitmapObject))
        {
          textSelected = true;
        }
      }

      // Arrow keys nudge the selection
      if ((keyCode == 38) || (keyCode == 40) || (keyCode == 37) || (keyCode == 39))
      {
        // Each arrow moves the selection by two units: up gives dy -2, down dy 2, left dx -2 and
        // right dx 2. With branchFlag the cases fall through, so up ends as dx 2, dy 2.
        int dx = 0;
        int dy = 0;
        switch (event.getKeyCode())
        {
        case 38:
          dy = -2;
          if (!flag) {
            break;
          }
        case 40:
          dy = 2;
          if (!flag) {
            break;
          }
        case 37:
          dx = -2;
          if (!flag) {
            break;
          }
        case 39:
          dx = 2;
          break;
        default:
          break;
        }

        // Bounds are taken before and after the move so that only their union is repainted;
        // without branchFlag, a null on either side repaints the whole canvas instead. Arrow keys
        // are consumed even when nothing is selected.
        if (this.controller.getSelection().size() > 0)
        {
          BoundsHolder before = this.controller.computeBounds();
          this.controller.moveTokens(dx, dy);
          BoundsHolder after = this.controller.computeBounds();
          this.canvas.setSnapEnabled(true);
          if (before == null || after == null)
          {
            this.canvas.repaint();
            if (!flag) {
              return true;
            }
          }

          BoundingBoxDelegate box = new BoundingBoxDelegate();
          GeometryUtils.expandBox(box, before, after);
          this.canvas.repaintBounds((BoundsHolder) box);
        }
        return true;
      }

      // Modifier keys report an undefined character that is not an ISO control, so shift (16), alt
      // (18), control (17) and meta (157) are excluded by code. An edit also cannot start while
      // the controller is editing or dirty.
      if ((!Character.isISOControl(keyChar) || textSelected)
          && (keyCode != 16) && (keyCode != 18) && (keyCode != 17) && (keyCode != 157)
          && !this.controller.editing && !this.controller.dirty)
      {
        this.controller.setState(8);
        this.controller.beginEdit(keyChar);
        return true;
      }
    }

    // Shift, Alt and Control set the extended, locked and preview flags, which handleRelease
    // clears. Backspace and Delete commit the selection, and any unlisted key returns false.
    switch (event.getKeyCode())
    {
      case KeyEvent.VK_SHIFT:
        this.controller.extendedMode = true;
        if (!flag) {
          return true;
        }
      case KeyEvent.VK_ALT:
        this.controller.lockedMode = true;
        if (!flag) {
          return true;
        }
      case KeyEvent.VK_CONTROL:
        this.controller.previewMode = true;
        if (!flag) {
          return true;
        }
      case KeyEvent.VK_BACK_SPACE:
        this.controller.commitWithHandle(this.controller.getSelection(), false, null, false);
        if (!flag) {
          return true;
        }
      case KeyEvent.VK_DELETE:
        this.controller.commitWithHandle(this.controller.getSelection(), false, null, false);
        if (!flag) {
          return true;
        }
      case KeyEvent.VK_C:
        break;
      default:
        return false;
    }

    // Reached by C, or by the keys above when branchFlag makes them fall through. A dirty
    // controller commits a non-empty selection; otherwise option type 0 is YES_NO_OPTION, and a
    // yes answer (0) commits the added tokens.
    if (this.controller.dirty)
    {
      if (this.controller.getSelection().size() > 0)
      {
        this.controller.commit(this.controller.getSelection());
        if (!flag) {
          return true;
        }
      }

      if (JOptionPane.showConfirmDialog(this.controller.getEditor(), unscramble(""),
          unscramble(""), 0) == 0)
      {
        this.controller.commit(this.controller.addedTokens);
      }
    }

    return true;
  }

  public boolean handleRelease(KeyEvent event)
  {
    boolean flag = ScanScribeController.branchFlag;

    // Releasing a modifier clears the flag its press set; with branchFlag, Shift falls through and
    // clears all three flags, and Alt clears locked and preview.
    switch (event.getKeyCode())
    {
    case 16:
      this.controller.extendedMode = false;
      if (!flag) {
        return true;
      }
    case 18:
      this.controller.lockedMode = false;
      if (!flag) {
        return true;
      }
    case 17:
      this.controller.previewMode = false;
      return true;
    default:
      return false;
    }
  }

  public boolean handleTyped(KeyEvent event)
  {
    return false;
  }

  /**
   * XORs each character with one of five fixed keys chosen by its index modulo 5.
   */
  private static String unscramble(String s)
  {
    char[] chars = s.toCharArray();
    int length = chars.length;
    int i = 0;
    do {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 89;
        break;
      case 1:
        key = 116;
        break;
      case 2:
        key = 55;
        break;
      case 3:
        key = 74;
        break;
      default:
        key = 116;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < length);
    return new String(chars);
  }
}
