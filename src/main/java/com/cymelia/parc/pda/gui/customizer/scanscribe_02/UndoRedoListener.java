/*
 * Drives undo and redo menu items from a Swing UndoManager. recordEdit adds each new edit, and
 * actionPerformed undoes or redoes. Both keep the two items' enabled state in step with what the
 * manager can still do.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class UndoRedoListener implements ActionListener{
    protected JMenuItem undoItem;
    protected JMenuItem redoItem;
    public UndoManager undoManager;
    
    public UndoRedoListener(JMenuItem undoItem, JMenuItem redoItem){
		Logger.log(decode(""));
        this.undoItem = undoItem;
        this.redoItem = redoItem;
        undoManager = new UndoManager();
        // Keeps at most 5 edits; older ones are dropped once the limit is passed.
        undoManager.setLimit(5);
    }
    
    public void actionPerformed(ActionEvent ae){
    String command = ae.getActionCommand();
    // Does nothing when there is nothing to undo; after an undo, redo is enabled and undo is
    // disabled once the history is used up.
    if(command.equals(decode(""))){
      if(!undoManager.canUndo())
        return;
        undoManager.undo();
        redoItem.setEnabled(true);
        if(undoManager.canUndo())
            return;
        undoItem.setEnabled(false);
        if(!ScanScribeController.debugFlag)
            return;
    }
    // After a redo, redo is disabled when nothing is left to redo, and undo is re-enabled.
    if (command.equals(decode(""))){
        undoManager.redo();
        if(!undoManager.canRedo()){
            redoItem.setEnabled(false);
        }
        if(!undoItem.isEnabled()){
            undoItem.setEnabled(true);
        }
    }
}
    
    /**
     * A new edit drops any edits that could still be redone, so redo is disabled and undo enabled.
     */
    public void recordEdit(UndoableEdit ue){
	Logger.log(decode("") + ue.getPresentationName());
        undoManager.addEdit(ue);
        undoItem.setEnabled(true);
        redoItem.setEnabled(false);
    }
// Decodes an obfuscated string literal with a repeating five-value XOR key.
private static String decode(String str__){
// Each character is XORed with a key picked by its index mod 5; for example index 5 wraps back to
// key 95.
char[] t = str__.toCharArray();
int len = t.length;
int i = 0;
do {
  char key;
  switch (i%5) {
  case 0:
    key=95;
    break;
  case 1:
    key=96;
    break;
  case 2:
    key=113;
    break;
  case 3:
    key=98;
    break;
  default:
    key=18;
    break;
  }
  t[i]^=key;
  i++;
} while (i < len);

return new String(t);
}
}
