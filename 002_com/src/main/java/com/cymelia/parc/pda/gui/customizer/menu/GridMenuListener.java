package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public class GridMenuListener implements ActionListener {
    private PageEditorPanel host;
    private MatchCustomizer state;

    public GridMenuListener(PageEditorPanel host, MatchCustomizer state) {
        this.host = host;
        this.state = state;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        boolean flag = false;

        if (e.getSource() instanceof JCheckBoxMenuItem) {
            flag = ((JCheckBoxMenuItem) e.getSource()).isSelected();
        }

        if (command.equals(decodeString(""))) {
            state.setFlagA(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagB(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagC(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagD(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagE(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagS(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagF(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagT(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagU(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagV(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagW(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagX(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagY(flag);
        } else if (command.equals(decodeString(""))) {
            state.setFlagZ(flag);
        } else if (command.equals(decodeString(""))) {
            state.setGroupingMode(0);
        } else if (command.equals(decodeString(""))) {
            state.setGroupingMode(1);
        } else if (command.equals(decodeString(""))) {
            state.setGroupingMode(2);
        } else {
            Logger.log(new StringBuffer(decodeString("")).append(command).toString());
        }
    }
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        String retVal;
        char x;

        int length = chars.length;
        int limiter;
        int index = 0;
        int i = index;
        // XOR each character with a key that cycles every five characters
        do {
            switch(i%5) {
                case 0: limiter = 40;
                    break;
                case 1: limiter = 39;
                    break;
                case 2: limiter = 42;
                    break;
                case 3: limiter = 57;
                    break;
                default: limiter = 80;
                    break;
            }
            x =(char)(chars[i] ^ limiter);
            chars[i] = x;
            i = ++index;
        } while (index < length);
        retVal = new String(chars);
        return retVal;
    }
}
