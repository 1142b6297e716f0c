/*
 * Undoable edit that applies a stored offset (dx, dy) to every CurveSink among a list of scene
 * nodes, and runs a list of nested ScanEdit objects alongside it. Undo and redo mirror each other:
 * undo applies the negated offset and then undoes the nested edits, while redo redoes the nested
 * edits and then applies the offset. Both recompute the handler's box and repaint the editor. The
 * iterator and current-item fields are scratch state that both methods reuse.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.CurveSink;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeController;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.SceneNode;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

public class MoveCommand extends ScanEdit {

    ScanScribeController view;
    CompositePart tokenHandler;
    ScanEdit current;
    DList selectedTokens;
    DList allTokens;
    float dx;
    float dy;
    Enumeration iterator;
    SceneNode currentToken;
    CurveSink shape;


    /**
     * phase becomes dx and rate becomes dy. Undo and redo use all and am without a null check, so
     * they must be non-null, while handler and selected may be null.
     */
    public MoveCommand (DList all, 
                        CompositePart handler,
                        DList selected,
                        float phase, float rate,
                        ScanScribeController am) {
        super();
        allTokens = all;
        tokenHandler = handler;
        selectedTokens = selected;
        dx = phase; dy = rate;
        view =  am;
        alive = true;
        undoable = true;
        redoable = true;
    }

    public void doUndo () {

        Logger.log(decode(""));
        for (iterator = allTokens.elements(); 
             iterator.hasMoreElements();) {
            currentToken = (SceneNode) iterator.nextElement();
            // Nodes that are not CurveSink are skipped.
            if (currentToken instanceof CurveSink) {
                shape = (CurveSink) currentToken;
                // Negated offset: with dx=5 and dy=-2, redo passes (5, -2) here and undo passes
                // (-5, 2).
                shape.addPoint(-dx, -dy);
            }
        }

        // Called after the curve loop in both methods.
        if (tokenHandler != null) {
            tokenHandler.recomputeBox();
        }
        
        if (selectedTokens != null) {
            for (iterator = selectedTokens.elements();
                 iterator.hasMoreElements();) {
                // Every element must be a ScanEdit, or the cast throws ClassCastException.
                current = (ScanEdit) iterator.nextElement();
                current.doUndo();
            }
        }
        
        view.getEditor().repaintCanvas();
    }
    public void doRedo () {
        Logger.log(decode(""));

        if (selectedTokens != null) {
            for (iterator = selectedTokens.elements();
                 iterator.hasMoreElements();) {
                current = (ScanEdit) iterator.nextElement();
                 current.doRedo();
            }
        }
        
        for (iterator = allTokens.elements();
             iterator.hasMoreElements();) {
            currentToken = (SceneNode) iterator.nextElement();
            if (currentToken instanceof CurveSink) {
                shape = (CurveSink) currentToken;
                shape.addPoint(dx, dy);
            }
        }

        if (tokenHandler != null) {
            tokenHandler.recomputeBox();
        }

        view.getEditor().repaintCanvas();
    }

    public String getPresentationName() { return decode(""); }


    /**
     * XORs each character with the key character at index % 5, so the key repeats every five
     * characters; index 7 uses key position 2. Applying it twice returns the input.
     */
    private static String decode(String s) {
        char[] foo = s.toCharArray();
        int length = foo.length;
        int index = 0;
        // the first character is decoded before the length is checked
        do {
            foo[index] = (char) (foo[index] 
                                 ^ ("|0g-\u0018"
                                    .charAt(index%5)));
            index++;
        } while (index < length);
        return new String(foo);
    }

}
