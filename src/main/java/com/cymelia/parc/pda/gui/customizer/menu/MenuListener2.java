/*
 * Routes menu commands to the MatchCustomizer. Each event's action command is compared with
 * decoded constants. The matching branch either passes the canvas's current selection to a
 * controller method or, for check box items, passes the item's checked state to a matching setter.
 * The selection is read fresh from the panel on every event. The listener keeps no state beyond
 * the two references set at construction.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public class MenuListener2 implements ActionListener {

    /**
     * Canvas whose current selection is read on each event and handed to the controller.
     */
    private DrawingCanvas panel;

    /**
     * Receives every dispatched command; the listener does no work of its own.
     */
    private MatchCustomizer controller;

    public MenuListener2(DrawingCanvas panel, MatchCustomizer controller) {
        this.panel = panel;
        this.controller = controller;
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e) {
        // The command string picks the branch below; the event source is only cast in the check
        // box branches.
        String cmd = e.getActionCommand();
        // Read once per event so every branch works on the same list.
        DList selection = this.panel.getSelection();
        // Events with no selection are dropped here unless they come from a check box item, so
        // toggles still reach their setters without a selection. Non-check-box commands that use
        // no selection, such as applying a pending match or printing, are also skipped when
        // nothing is selected.
        if ((selection == null || selection.isEmpty()) && !(e.getSource() instanceof JCheckBoxMenuItem)) return;
        // Branches are tested in order and the first equal constant wins, so later branches are
        // never reached for it. A command that matches none falls through and does nothing.
        if (cmd.equals(decodeString(""))) {
            this.controller.keepElements(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.dropElements(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.relabelElements(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.rootAtElement(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.renameElements(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.dropAllElements(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.retypeElements(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.addFigures(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.addGraph(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.addGrouping(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.matchSelection(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            // This second check is needed because a check box source can get past the early return
            // with an empty selection. In that case a message is logged instead of storing the
            // list.
            if (selection == null || selection.isEmpty())
                Logger.log(decodeString(""));
            else
                this.controller.setSavedList(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.applyPendingMatch();
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.renamePattern();
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.clearMatchElements();
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.updateSelectionFromLevel();
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.printMatch();
        }
        else if (cmd.equals(decodeString(""))) {
            // The cast relies on this command only coming from a JCheckBoxMenuItem; isSelected
            // reports the state after the click, and that state becomes the new setting.
            boolean oq = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setMatchEdges(oq);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean os = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setMatchArea(os);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean ot = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setMatchAspect(ot);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean ou = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setMatchTranslation(ou);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean ov = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setMatchOrder(ov);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean ow = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setMatchTopology(ow);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean or = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setMatchScale(or);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean ox = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setMatchRotation(ox);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean oy = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setMatchLabels(oy);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean oz = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setMatchTypes(oz);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markContained(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markLeftOf(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markAbove(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markLinked(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markAligned(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markNear(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markRequired(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markOptional(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markAnchored(selection);
        }
        else if (cmd.equals(decodeString(""))) this.controller.markIgnored(selection);
    }

    /** XORs each character with a key chosen by its position modulo five. */
    private static String decodeString(String codedString) {
        // toCharArray gives a fresh array, so the XOR writes below leave the argument string
        // untouched.
        char[] c = codedString.toCharArray();
        int i = c.length;
        int j = 0;
        do {
            char qchar = c[j];
            // Position j picks one of five keys, so keys repeat every five characters: indices 0
            // and 5 share one key, and 1 and 6 share another. For example, 'A' (0x41) at index 0
            // becomes 0x41 ^ 0x7e = 0x3f. XOR is its own inverse, so applying the same key twice
            // restores the character.
            switch (j % 5) {
                case 0:
                    qchar = (char) ((int) qchar ^ 0x7e);
                    break;
                case 1:
                    qchar = (char) ((int) qchar ^ 0x13);
                    break;
                case 2:
                    qchar = (char) ((int) qchar ^ 0x74);
                    break;
                case 3:
                    qchar = (char) ((int) qchar ^ 0x5b);
                    break;
                default:
                    qchar = (char) ((int) qchar ^ 0x61);
            }
            // Stores the result back at the same index so the array ends up holding the whole
            // converted text.
            c[j] = qchar;
            j++;
        } while (j < i);
        // Builds the result from the converted array, one output character per input character.
        return new String(c);
    }
}
