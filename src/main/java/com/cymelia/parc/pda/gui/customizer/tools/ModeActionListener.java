package com.cymelia.parc.pda.gui.customizer.tools;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.AbstractButton;

/**
 * Serves the two items of the remote menu: the first offers this page to other
 * machines, the second connects to a page offered by another machine.
 */
public class ModeActionListener implements ActionListener
{
    private SelectionTool canvas;

    public ModeActionListener(SelectionTool canvas)
    {
        this.canvas = canvas;
    }

    public void actionPerformed(ActionEvent e)
    {
        // the item's place among the items of its menu that share this listener
        int index = 0;
        Component source = (Component)e.getSource();
        if (source.getParent() != null)
        {
            Component[] items = source.getParent().getComponents();
            for (int i = 0; i < items.length && items[i] != source; i++)
            {
                if (items[i] instanceof AbstractButton
                    && Arrays.asList(((AbstractButton)items[i]).getActionListeners()).contains(this))
                {
                    index++;
                }
            }
        }
        if (index == 0)
        {
            canvas.startRemoteHost();
        }
        else
        {
            canvas.connectToRemoteHost();
        }
    }
}
