package com.cymelia.parc.pda.gui.customizer.menu;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public class MenuListener2 implements ActionListener {

    private DrawingCanvas panel;

    private MatchCustomizer controller;

    public MenuListener2(DrawingCanvas panel, MatchCustomizer controller) {
        this.panel = panel;
        this.controller = controller;
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        DList selection = this.panel.getSelection();
        if (selection == null || selection.isEmpty()) return;
        if (cmd.equals(decodeString(""))) {
            this.controller.flagElements(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.unflagElements(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.relinkMatch(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.unlinkAt(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.labelElements(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.removeElements(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.clearElements(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.addFiguresToGroup(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.addGraphToGroup(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.groupSelection(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.rematchSelection(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            if (selection == null || selection.isEmpty())
                Logger.log(decodeString(""));
            else
                this.controller.setSelection(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.restoreMatch();
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.renameMatch();
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.clearMatches();
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.deleteCurrent();
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.showDescription();
        }
        else if (cmd.equals(decodeString(""))) {
            boolean oq = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setOptionQ(oq);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean os = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setOptionS(os);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean ot = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setOptionT(ot);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean ou = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setOptionU(ou);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean ov = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setOptionV(ov);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean ow = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setOptionW(ow);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean or = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setOptionR(or);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean ox = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setOptionX(ox);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean oy = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setOptionY(oy);
        }
        else if (cmd.equals(decodeString(""))) {
            boolean oz = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            this.controller.setOptionZ(oz);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markRelationR(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markRelationN(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markRelationO(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markRelationM(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markRelationP(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markRelationQ(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markFlagK(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markFlagL(selection);
        }
        else if (cmd.equals(decodeString(""))) {
            this.controller.markFlagS(selection);
        }
        else if (cmd.equals(decodeString(""))) this.controller.markFlagT(selection);
    }

    /** XORs each character with a key chosen by its position modulo five. */
    private static String decodeString(String codedString) {
        char[] c = codedString.toCharArray();
        int i = c.length;
        int j = 0;
        do {
            char qchar = c[j];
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
            c[j] = qchar;
            j++;
        } while (j < i);
        return new String(c);
    }
}
