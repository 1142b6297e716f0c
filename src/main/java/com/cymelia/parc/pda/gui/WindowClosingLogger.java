/*
 * Logs a line when the watched PageLayoutDialog is closing, ending with the event's parameter
 * string; the window is neither closed nor disposed here.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.Logger;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingLogger extends WindowAdapter
{
    PageLayoutDialog window;

    public WindowClosingLogger(PageLayoutDialog window)
    {
        this.window = window;
    }

    public void windowClosing(WindowEvent we)
    {
        // paramString describes the event type and the window's state, which places this closing
        // in the log.
        String windowId = we.paramString();
        Logger.log(decode("") + windowId);
    }

    // XOR-decodes a string constant; the first slot is always processed
    private static String decode(String id) {
        char[] chars = id.toCharArray();
        int index = 0;
        do { chars[index] ^= index%5==0?93:(index%5==1?126:(index%5==2?8:(index%5==3?13:29))); index++; } while (index < chars.length);
	return new String(chars);
    }
}
