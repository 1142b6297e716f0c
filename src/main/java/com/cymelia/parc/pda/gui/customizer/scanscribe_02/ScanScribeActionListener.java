/*
 * Turns menu or toolbar action commands into operations on a ScanScribeController. Each command
 * string is compared, in order, with decoded literals, and the first match runs one operation on
 * the controller's current selection or anchor token. Grouping edits are recorded in the
 * controller's command history so they can be undone. ScanScribeController.debugFlag enables extra
 * steps in some branches.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.TokenEdit;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.TokenStateEdit;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ScanScribeActionListener implements ActionListener{
    
    /**
     * Every branch reads and changes state through this controller, so it must be set before any
     * event arrives.
     */
    ScanScribeController controller;
    
    public ScanScribeActionListener(ScanScribeController controller){
        this.controller = controller;
    }
    
    public void actionPerformed(ActionEvent ae){
        // Read once per event; it gates extra logging and an extra regroup step below.
        boolean t=ScanScribeController.debugFlag;
    String command = ae.getActionCommand();
    if(command.equals(decode(""))){
      Logger.log(decode(""));
      controller.cloneTokens(controller.getSelection());
    } else if (command.equals(decode(""))){
      Logger.log(decode(""));
      controller.commit(controller.getSelection());
    } else if (command.equals(decode(""))){
      controller.setLocked(true);
      Logger.log(decode(""));
    } else if (command.equals(decode(""))){
      controller.setLocked(false);
      Logger.log(decode(""));
    } else if (command.equals(decode(""))){
      Logger.log(decode(""));
      controller.recognizeSelection();
    } else if (command.equals(decode(""))){
      // Switches the controller to state 8 before startEditing runs, so editing begins in that
      // state.
      controller.setState(8);
      controller.startEditing();
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
      controller.shrinkTokens(controller.getSelection());
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
      controller.commitWithHandle(controller.getSelection(), false, null, false);
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
      if(controller.anchorToken!=null){
		Logger.log(decode("") + controller.anchorToken.toString());
          if (t)
		    Logger.log(decode(""));
      } else {
          Logger.log(decode(""));
      }
      // A TokenEdit is recorded only when ungroupCurrent reports success, so a failed ungroup
      // leaves the undo history unchanged.
      if(controller.ungroupCurrent()) {
		TokenEdit tedit = 
			     new TokenEdit(controller.anchorToken,controller);
		controller.commandHistory.recordEdit(tedit);
      }
      // Re-binds the anchor's parts after the ungroup, whether or not the ungroup succeeded.
      if(controller.anchorToken!=null)
        controller.anchorToken.bindParts();
    
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
		// Records a TokenStateEdit for the anchor after the flush, then empties the selection and
		// refreshes the wrappers so the display matches.
		controller.flushGroup(controller.anchorToken);
		TokenStateEdit tsedit = 
		    new TokenStateEdit(controller.anchorToken,controller);
		controller.commandHistory.recordEdit(tsedit);
		controller.setSelection(new DList());
		controller.refreshWrappers();
    
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
		controller.getEditor().restoreView(controller.callback.transform);
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
		controller.getEditor().zoomToFit(controller.tokens);
    } else if (command.equals(decode(""))){
      // With exactly one selected item this only ungroups. Otherwise a successful ungroup binds
      // the parent's parts (and regroups if debugFlag is set), and a failed ungroup groups the
      // selection instead. Either way it then ungroups again, unless no parent was found.
      if (controller.getSelection().size()==1) {
          controller.ungroupCurrent();
      } else {
          CompositePart parent=null;
          if (controller.ungroupCurrent()) {
            parent=controller.anchorToken;
            parent.bindParts();
            if (t) {
            controller.groupSelection(); parent = controller.anchorToken;
            }
          } else {
            controller.groupSelection(); parent = controller.anchorToken;
          }
          // A null parent means neither ungroup nor group produced an anchor; the selection is
          // logged and the last ungroup is skipped.
          if(parent==null){
			Logger.log(decode("") + controller.getSelection());
            return;
          }
		Logger.log(decode(""));
		controller.ungroupCurrent();
      }
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
      	// Removal runs only when exactly one item is selected; zero or several selected items are
      	// ignored.
      	if (controller.getSelection().size()==1)
          controller.removeToken((SceneNode)controller.getSelection().at(0));
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
		controller.sendToBack();
      	// Wrappers are refreshed after the reorder so the new stacking order shows.
      	controller.refreshWrappers();
    } else if (command.equals(decode(""))){
		Logger.log(decode(""));
		controller.bringToFront();
      	controller.refreshWrappers();
    }
}
// Decodes an obfuscated string literal with a repeating five-value XOR key.
private static String decode(String str__){
// Each character is XORed with a key picked by its index mod 5; for example index 7 gives 7 % 5 =
// 2, so key 90. Applying it twice restores the input.
char[] t = str__.toCharArray();
int len = t.length;
int i = 0;
do {
  char key;
  switch (i%5) {
  case 0:
    key=71;
    break;
  case 1:
    key=42;
    break;
  case 2:
    key=90;
    break;
  case 3:
    key=32;
    break;
  default:
    key=33;
    break;
  }
  t[i]^=key;
  i++;
} while (i < len);

return new String(t);
}
}
