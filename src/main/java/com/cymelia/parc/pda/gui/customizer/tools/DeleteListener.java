/*
 * Removes the component held in secondButton from the view, repaints, then calls onDragStep with
 * that component's x and y location, read after it was removed.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteListener
    implements ActionListener
{
    final SelectionTool canvas;
    
    DeleteListener(SelectionTool canvas)
    {
        this.canvas = canvas;
    }
    
    public void actionPerformed(ActionEvent ev)
    {
        canvas.view.remove(canvas.secondButton);
        canvas.view.repaint();
        canvas.onDragStep(canvas.secondButton.getLocation().x, canvas.secondButton.getLocation().y);
    }
}
