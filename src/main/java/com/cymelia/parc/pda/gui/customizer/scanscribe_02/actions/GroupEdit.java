/*
 * Undoes and redoes the removal and reinsertion of a group of scene tokens on the page editor,
 * optionally together with nested sub-edits. doUndo deselects the tokens, removes them from the
 * controller, undoes each sub-edit and clears the selection. doRedo redoes each sub-edit, splices
 * the tokens back into the editor's item list and selects them. Both paths end by refreshing the
 * controller's wrappers and repainting.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeController;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

public class GroupEdit extends ScanEdit {

    /**
     * currentEdit, token and cursor are fields reused as loop state by both methods, so each call
     * overwrites them.
     */
    ScanEdit currentEdit;
    DList subEdits;
    SceneNode token;
    DList tokens;
    Enumeration cursor;
    ScanScribeController panel;

    /**
     * Single-token form with no sub-edits, so undo and redo only move that one token.
     */
    public GroupEdit(SceneNode node, ScanScribeController scanPanel) {
        tokens = new DList();
        tokens.add(node);
        subEdits = null;
        panel = scanPanel;
        alive = true;
        undoable = true;
        redoable = true;

    }

    public GroupEdit(DList tokens, ScanEdit scanEdit, ScanScribeController scanPanel) {
        this.tokens = tokens;
        subEdits = new DList();
        subEdits.add(scanEdit);
        panel = scanPanel;
        alive = true;
        undoable = true;
        redoable = true;
    }

    public GroupEdit(DList tokens, DList subEdits, ScanScribeController scanPanel) {
        this.tokens = tokens;
        this.subEdits = subEdits;
        panel = scanPanel;
        alive = true;
        undoable = true;
        redoable = true;
    }

    public void doUndo() {
        int i = debugFlag;
        Logger.log(decode(""));
        PageEditorPanel pageeditorpanelinterface = panel.getEditor();
        for(cursor = tokens.elements(); cursor.hasMoreElements();) {
            token = (SceneNode)cursor.nextElement();
            pageeditorpanelinterface.deselectItem(token);
            if(i != 0)
                break;
        }

        panel.removeTokens(tokens);
        if(i == 0) {
            // Sub-edits are undone in list order, the same order doRedo replays them, and the loop
            // visits all of them only while debugFlag is zero.
            if(subEdits != null) {
                cursor = subEdits.elements();
                do {
                    if(!cursor.hasMoreElements())
                        break;
                    currentEdit = (ScanEdit)cursor.nextElement();
                    currentEdit.doUndo();
                } while(i == 0);
            }
            panel.setSelection(new DList());
        }
        panel.refreshWrappers();
        pageeditorpanelinterface.repaintCanvas();
    }

    public void doRedo() {
        int i = debugFlag;
        Logger.log(decode(""));
        DList dlist = panel.getEditor().getItems();
        if(subEdits != null) {
            cursor = subEdits.elements();
            while(cursor.hasMoreElements()) {
                currentEdit = (ScanEdit)cursor.nextElement();
                currentEdit.doRedo();
                if(i != 0)
                    break;
            }
        }
        panel.deselectTokens(tokens);
        // A JGL splice moves the elements out of its argument, so a clone is passed to keep tokens
        // intact for setSelection and later undos; the index size() - 1 places them ahead of the
        // current last item, for example at index 3 when the editor holds four items.
        dlist.splice(dlist.size() - 1, (DList)tokens.clone());
        cursor = tokens.elements();
        panel.setSelection(tokens);
        panel.refreshWrappers();
        panel.getEditor().repaintCanvas();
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
            ac[i] ^= "XEt\nU"
                    .charAt(i % 5);
            i++;
        } while(i < j);

        return new String(ac);
    }
}
