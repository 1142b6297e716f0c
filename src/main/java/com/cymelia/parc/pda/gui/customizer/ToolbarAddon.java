package com.cymelia.parc.pda.gui.customizer;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.menu.ManagedMenuBar;

import javax.swing.JToolBar;

/**
 * A generalized interface for things that need to be
 * installed and uninstalled from the toolbar.
 */
public interface ToolbarAddon {

    public void install(PageEditorPanel host, ManagedMenuBar menuBar, JToolBar toolbar);
    public void uninstall(PageEditorPanel host, ManagedMenuBar menuBar, JToolBar toolbar);

}
