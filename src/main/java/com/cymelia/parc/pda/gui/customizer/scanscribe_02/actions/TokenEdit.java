/*
 * Makes a composite token's part linking undoable: undo asks the controller to flush the token's
 * group, and redo links the parts again on the token itself.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions;

import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeController;
import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.util.Logger;

public class TokenEdit extends ScanEdit {
    CompositePart token;
    ScanScribeController panel;

    /**
     * Holds no captured state; both directions act on the live token, so its current state decides
     * the outcome.
     */
    public TokenEdit(CompositePart tok, ScanScribeController scanPanel) {
        panel = scanPanel;
        token = tok;
        alive = true;
        undoable = true;
        redoable = true;
    }

    public void doUndo() {
        // The undo log line appends the token's toString, while the redo line carries no token
        // detail.
        Logger.log(decode("") + token.toString());
        panel.flushGroup(token);
    }

    public void doRedo() {
        Logger.log(decode(""));
        token.linkParts();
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
            ac[i] ^= "OU\nN\031"
                    .charAt(i % 5);
            i++;
        } while(i < j);

        return new String(ac);
    }
}
