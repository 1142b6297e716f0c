/*
 * Maps modifier keys onto canvas display flags. Shift shows the selection, Control turns on the
 * overlay paint and Alt turns on snapping, and releasing the key clears the same flags. When
 * ActionsCustomizer.debugFlag is set, Shift and Alt also switch the other flags. ToolMouseHandler
 * clears all three flags again on mouse release.
 */
package com.cymelia.parc.pda.gui.customizer.actions;

import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.listeners.KeyHandler;

import java.awt.event.KeyEvent;

public class ModifierKeyHandler extends KeyHandler {
   /**
    * Canvas whose selection, snap and overlay flags are switched; it is set once in the
    * constructor.
    */
   private DrawingCanvas customizer;


   public ModifierKeyHandler(DrawingCanvas _customizer) {
      super();
      customizer = _customizer;
   }

   public boolean handlePress(KeyEvent keyEvent) {
      // debugFlag is read once per event, so every branch of a case sees the same value.
      boolean toggled = ActionsCustomizer.debugFlag;
      switch (keyEvent.getKeyCode()) {
         case KeyEvent.VK_SHIFT:
            customizer.setSelectionVisible(true);
            if (!toggled) {
               break;
            }
            customizer.setSnapEnabled(true);
            customizer.setPaintOverlay(true);
            break;
         case KeyEvent.VK_CONTROL:
            customizer.setPaintOverlay(true);
            break;
         case KeyEvent.VK_ALT:
            customizer.setSnapEnabled(true);
            if (!toggled) {
               break;
            }
            customizer.setPaintOverlay(true);
            break;
      }
      // The result is false for every key, including keys the switch does not match.
      return false;
   }


   public boolean handleRelease(KeyEvent keyEvent) {
      boolean toggled = ActionsCustomizer.debugFlag;
      switch (keyEvent.getKeyCode()) {
         case KeyEvent.VK_SHIFT:
            // Release mirrors handlePress case by case. A press and release of the same key with
            // the same debugFlag therefore leaves every flag that key touches false.
            customizer.setSelectionVisible(false);
            if (!toggled) {
               break;
            }
            customizer.setSnapEnabled(false);
            customizer.setPaintOverlay(false);
            break;
         case KeyEvent.VK_CONTROL:
            customizer.setPaintOverlay(false);
            break;
         case KeyEvent.VK_ALT:
            customizer.setSnapEnabled(false);
            if (!toggled) {
               break;
            }
            customizer.setPaintOverlay(false);
      }
      return false;
   }


   public boolean handleTyped(KeyEvent keyEvent) {
      return false;
   }
}
