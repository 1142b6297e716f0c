/*
 * Menu action that converts the last lasso stroke into a selection through processLasso and
 * records it as a single undoable edit. When a stroke exists it hides the menu, snapshots an edit,
 * unselects and repaints the stroke, then processes the stored polygon. A resulting selection
 * fills the edit with list clones and groups, shows the groups, sets mode 2 and registers the
 * edit. Without a stroke, or with a nonzero debugFlag, it logs a message.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.edits.ListUpdateEdit;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CommitListener
    implements ActionListener
{
    final SelectionTool canvas;
    
    CommitListener(SelectionTool canvas)
    {
        this.canvas = canvas;
    }
    
    public void actionPerformed(ActionEvent ev)
    {
        ListUpdateEdit edit;
        if(canvas.lastStroke != null)
        {
            canvas.hideMenu();            
            // Captured before deselecting or processing, so it precedes every change this method
            // makes.
            edit = canvas.captureSnapshot();            
            canvas.document.deselectItem(canvas.lastStroke);            
            canvas.document.repaintCanvas();            
            canvas.menuDismissed = false;            
            canvas.processLasso(canvas.lassoPolygon);            
            // An empty result ends here without filling, registering or logging the edit.
            if(canvas.view.getSelection() == null)
                return;            
            edit.setLists((DList)canvas.view.getSelection().clone(), (DList)canvas.document.getItems().clone());
            edit.setExtra(SelectionTool.groupsOf(canvas));
            canvas.showGroups(SelectionTool.groupsOf(canvas), edit);            
            canvas.setMode(2);            
            canvas.commandHandler.addEdit(edit);
            // Returning here keeps normal runs silent; debug runs continue to the log call.
            if(SelectionTool.debugFlag == 0)
                return;
        }
        Logger.log(messagePrefix(""));
    }
    
    // Decodes an obfuscated string literal
    private static String messagePrefix(String s)
    {
        char ac[] = s.toCharArray();
        int i = 0;
        // XORs each character with a key that cycles through five values by index mod 5.
        do
            ac[i] = (char)(ac[i] ^ ((i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? 31 : 20 : 121 : 90 : 37));
        while(++i < ac.length);
        
        return new String(ac);
    }
}
