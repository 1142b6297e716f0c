/*
 * Reverses or replays a bitmap operation on the controller, chosen by a direction code of 0 or 1.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions;

import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeController;
import com.cymelia.parc.pda.util.Logger;

public class FlagEdit extends ScanEdit {
    int direction;
    ScanScribeController panel;

    public FlagEdit(int action, ScanScribeController controller) {
        direction = action;
        panel = controller;
        alive = true;
        undoable = true;
        redoable = true;
    }

    /**
     * Undo applies the opposite operation code and redo the same one: direction 0 undoes with op 1
     * and redoes with op 0, and any other value makes both methods only log.
     */
    public void doUndo() {
        Logger.log(decode(""));
        if(direction == 0)
            panel.applyBitmapOp(1, false);
        if(direction == 1)
            panel.applyBitmapOp(0, false);
    }

    public void doRedo() {
        Logger.log(decode(""));
        if(direction == 0)
            panel.applyBitmapOp(0, false);
        if(direction == 1)
            panel.applyBitmapOp(1, false);
    }

    public String getPresentationName() {
        return decode("");
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        // Each character at index i is XORed with key character i % 5, so index 7 uses key index
        // 2.
        char ac[] = s.toCharArray();
        int j = ac.length;
        int i = 0;
        do {
            ac[i] ^= "i<\\\005\021"
                    .charAt(i % 5);
            i++;
        } while(i < j);

        return new String(ac);
    }
}
