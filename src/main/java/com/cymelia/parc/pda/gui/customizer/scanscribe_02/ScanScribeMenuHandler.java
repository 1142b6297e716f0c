/*
 * Updates the customizer's font and size controls when a menu is cancelled, based on the
 * controller's classification of the bitmap selection. Class 0 disables the font label, third
 * status item, scan menu and size combo. Classes 1 and 2 enable them and set the status text,
 * except that class 2 keeps the font label disabled.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.gui.listeners.MenuHandler;
import com.cymelia.parc.pda.util.Logger;

import javax.swing.event.MenuEvent;

class ScanScribeMenuHandler extends MenuHandler
{
    ScanScribeController controller;

    public ScanScribeMenuHandler(ScanScribeController controller)
    {
        this.controller = controller;
    }

    // Enables the size controls according to the controller's menu state.
    public boolean handleMenuCanceled(MenuEvent event)
    {
        boolean flag = ScanScribeController.branchFlag;
        Logger.myLog(unscramble(""));

        ScanScribeCustomizer customizer = this.controller.getCustomizer();
        // Only the values 0, 1 and 2 change any control; any other value just reaches the final
        // log line.
        int i = this.controller.classifyBitmapSelection();

        if (i == 0) {
            customizer.fontComboLabel.setEnabled(false);
            customizer.thirdStatusItem.setEnabled(false);
            customizer.scanMenu.setEnabled(false);
            customizer.fontSizeCombo.setEnabled(false);
            // Without branchFlag the method returns after the matching block, so the last log runs
            // only for other values; with the flag, the later tests still run and the log always
            // runs.
            if (!flag) {
                return false;
            }
        }
        if (i == 1) {
            customizer.fontComboLabel.setEnabled(true);
            customizer.thirdStatusItem.setText(unscramble(""));
            customizer.thirdStatusItem.setEnabled(true);
            customizer.scanMenu.setEnabled(true);
            customizer.fontSizeCombo.setEnabled(true);
            if (!flag) {
                return false;
            }
        }
        if (i == 2) {
            customizer.fontComboLabel.setEnabled(false);
            customizer.thirdStatusItem.setText(unscramble(""));
            customizer.thirdStatusItem.setEnabled(true);
            customizer.scanMenu.setEnabled(true);
            customizer.fontSizeCombo.setEnabled(true);
            if (!flag) {
                return false;
            }
        }
        Logger.myLog(unscramble("") + i);
        // Returns false on every path.
        return false;
    }

    /**
     * XORs each character with one of five fixed keys chosen by its index modulo 5.
     */
    private static String unscramble(String s)
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }
}
