package com.cymelia.parc.pda.gui.customizer.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;

/**
 * Switches the action of the selection menu button: the first radio item of the
 * group picks mode 0, the next one mode 1.
 */
public class ToggleActionListener implements ActionListener
{
    private SelectionTool canvas;

    public ToggleActionListener(SelectionTool canvas)
    {
        this.canvas = canvas;
    }

    public void actionPerformed(ActionEvent e)
    {
        AbstractButton source = (AbstractButton)e.getSource();
        ButtonModel model = source.getModel();
        int mode = 0;
        if (model instanceof DefaultButtonModel && ((DefaultButtonModel)model).getGroup() != null)
        {
            mode = Collections.list(((DefaultButtonModel)model).getGroup().getElements()).indexOf(source);
        }
        canvas.switchListener(mode);
    }
}
