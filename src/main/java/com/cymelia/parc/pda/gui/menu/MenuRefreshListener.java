/*
 * A menu listener that ManagedMenuBar places in one menu's chain. When that menu is canceled, it
 * has the window prepare its menus, then sets the window active based on the clipboard kind and
 * the editor clipboard's contents.
 */
package com.cymelia.parc.pda.gui.menu;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.PdaWindow;
import com.cymelia.parc.pda.gui.listeners.MenuHandler;
import com.cymelia.parc.pda.util.ClipboardHelper;

import javax.swing.event.MenuEvent;

/**
 ** Updates the window's active state from the clipboard contents.
 **/

/*package*/ class MenuRefreshListener extends MenuHandler {

  private PdaWindow target;
    
  public MenuRefreshListener(PdaWindow target) {
    super();
    this.target = target;
  }

  public boolean handleMenuCanceled(MenuEvent e) {
      boolean s;

      target.prepareMenus();

      DList clipOb = PageEditorPanel.getClipboard();
      int clipKind = ClipboardHelper.getClipboardKind();
      // Kinds 2, 4 and 5 always give true. Kinds 1 and below need a non-empty clipboard list, so
      // kind 1 with an empty list gives false. Kind 3 and kinds above 5 give false.
      s =  (clipKind == 2 || 
              clipKind == 4 ||
              clipKind == 5 ||
              (clipKind == 1 &&
                  clipOb!=null && !clipOb.isEmpty()) ||
              (clipKind <= 0 &&
                  clipOb!=null && !clipOb.isEmpty()));
      target.setActive(s);
      return false;
  }

}
