/*
 * Builds the application's Swing menu bar for a PdaWindow: buildMenus creates seven menus (File,
 * Edit, Tools, View, Options, Window, Help), fills each with items, and connects every item in a
 * menu to one ActionListenerChain that wraps a handler bound to the given PageEditorPanel. The
 * other public setters only change the enabled or selected state of items that buildMenus creates,
 * so buildMenus must run before any of them. addRecentFile keeps a newest-first list of at most 20
 * paths and rebuilds the matching items near the bottom of the File menu. Each label and tooltip
 * set in buildMenus passes through decodeLabel, a character-wise XOR with a key that repeats every
 * five positions.
 */
package com.cymelia.parc.pda.gui.menu;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.PdaWindow;
import com.cymelia.parc.pda.gui.customizer.actions.LevelActionListener;
import com.cymelia.parc.pda.gui.customizer.actions.MemoryActionListener;
import com.cymelia.parc.pda.gui.customizer.actions.ToggleActionListener;
import com.cymelia.parc.pda.gui.customizer.handlers.MenuActionListener;
import com.cymelia.parc.pda.gui.input.EditActionListener;
import com.cymelia.parc.pda.gui.input.ThreadControlListener;
import com.cymelia.parc.pda.gui.input.ToolActionListener;
import com.cymelia.parc.pda.gui.listeners.ActionListenerChain;
import com.cymelia.parc.pda.model.Node2;

import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * the Main menu of the application
 */
public class MainMenuBar extends JMenuBar {

    /* the owner window of this menu */
    private PdaWindow owner;

    /* the recently opened file list */
    protected SList recentFiles = new SList();

    /* the main menu's listeners for its actions */
    private ActionListenerChain fileListener;

    /**
     * Like fileListener, each of these chains is created once in buildMenus and shared by every
     * item of its menu, so the wrapped handler sees clicks from all of them.
     */
    private ActionListenerChain editListener;

    private ActionListenerChain toolsListener;

    private ActionListenerChain viewListener;

    private ActionListenerChain optionListener;

    private ActionListenerChain windowListener;

    private ActionListenerChain helpListener;

    /* the menu itself where the menu actions are added */
    private JMenu fileMenu;

    /**
     * All item and menu fields stay null until buildMenus assigns them; any method that touches
     * them before then throws a NullPointerException.
     */
    private JMenuItem fileNewItem;

    private JMenuItem fileOpenItem;

    private JMenuItem fileSaveItem;

    private JMenuItem fileSaveAsItem;

    private JMenuItem filePrintItem;

    private JMenuItem fileLockItem;

    private JMenuItem fileCloseItem;

    private JMenuItem fileExitItem;

    private JMenu editMenu;

    private JMenuItem editUndoItem;

    private JMenuItem editCutItem;

    private JMenuItem editPasteItem;

    private JMenuItem editDeleteItem;

    private JMenuItem editFindItem;

    private JMenuItem editSearchItem;

    private JMenuItem editReplaceItem;

    private JMenuItem editSelectAllItem;

    private JMenuItem editFormatItem;

    private JMenuItem editMarkItem;

    private JMenuItem editSortItem;

    private JMenuItem editLinkItem;

    private JMenu toolsMenu;

    private JMenuItem toolsCheckItem;

    private JMenuItem toolsTextItem;

    private JMenuItem toolsKeyItem;

    private JMenuItem toolsPrintItem;

    private JMenuItem toolsBatchItem;

    private JMenuItem toolsLoadItem;

    private JMenuItem toolsSettingsItem;

    private JMenu viewMenu;

    /**
     * Holds the six View radio items so that selecting one deselects the others, which keeps
     * exactly one view choice active.
     */
    private ButtonGroup viewButtonGroup;

    private JRadioButtonMenuItem viewDefaultItem;

    private JRadioButtonMenuItem viewTextItem;

    private JRadioButtonMenuItem viewRawItem;

    private JRadioButtonMenuItem viewSplitItem;

    private JRadioButtonMenuItem viewFullItem;

    private JRadioButtonMenuItem viewMinimalItem;

    private JMenu optionsMenu;

    private JMenuItem indicatorItem;

    private JMenuItem statusBarItem;

    private JMenuItem toolbarItem;

    private JMenuItem outlineItem;

    private JMenuItem previewItem;

    private JMenu windowMenu;

    private JMenuItem windowCascadeItem;

    private JMenuItem windowSplitItem;

    private JMenuItem windowResetItem;

    private JMenu helpMenu;

    private JMenuItem helpAboutItem;

    private JMenuItem helpBookItem;

    private JMenuItem helpManualItem;

    /**
     * constructs a main menu for the window w
     */
    public MainMenuBar(PdaWindow w) {
        // The constructor adds no menus; the caller must call buildMenus with the editor panel
        // afterwards to populate the bar.
        super();
        this.owner = w;
    }

    /**
     * constructs the main menu
     */
    public void buildMenus(PageEditorPanel mainPanel) {
        // The flag is read once here and used only at the end of the method to decide whether to
        // flip Node2.toggled.
        boolean reversed = MenuFlags.reversable;

        fileMenu = new JMenu();
        fileMenu.setText(decodeLabel(""));
        fileMenu.setToolTipText(decodeLabel(""));
        fileMenu.setMnemonic('F');
        add(fileMenu);

        fileNewItem = new JMenuItem();
        fileNewItem.setText(decodeLabel(""));
        fileNewItem.setToolTipText(decodeLabel(""));
        fileNewItem.setMnemonic('N');
        fileMenu.add(fileNewItem);

        fileOpenItem = new JMenuItem();
        fileOpenItem.setText(decodeLabel(""));
        fileOpenItem.setToolTipText(decodeLabel(""));
        fileOpenItem.setMnemonic('O');
        fileMenu.add(fileOpenItem);
        fileMenu.add(new JSeparator());

        fileSaveItem = new JMenuItem();
        fileSaveItem.setText(decodeLabel(""));
        fileSaveItem.setToolTipText(decodeLabel(""));
        fileSaveItem.setMnemonic('S');
        fileMenu.add(fileSaveItem);

        fileSaveAsItem = new JMenuItem();
        fileSaveAsItem.setText(decodeLabel(""));
        fileSaveAsItem.setToolTipText(decodeLabel(""));
        fileSaveAsItem.setMnemonic('A');
        fileMenu.add(fileSaveAsItem);

        filePrintItem = new JMenuItem();
        filePrintItem.setText(decodeLabel(""));
        filePrintItem.setToolTipText(decodeLabel(""));
        filePrintItem.setMnemonic('P');
        fileMenu.add(filePrintItem);
        fileMenu.add(new JSeparator());

        fileLockItem = new JMenuItem();
        fileLockItem.setText(decodeLabel(""));
        fileLockItem.setToolTipText(decodeLabel(""));
        fileLockItem.setMnemonic('L');
        fileMenu.add(fileLockItem);
        fileMenu.add(new JSeparator());

        fileCloseItem = new JMenuItem();
        fileCloseItem.setText(decodeLabel(""));
        fileCloseItem.setToolTipText(decodeLabel(""));
        fileCloseItem.setMnemonic('W');
        fileMenu.add(fileCloseItem);
        // These two adjacent separators frame the slot where addRecentFile inserts recent-file
        // items, between Close and Exit; removing either one changes where that method stops
        // removing items.
        fileMenu.add(new JSeparator());
        fileMenu.add(new JSeparator());

        fileExitItem = new JMenuItem();
        fileExitItem.setText(decodeLabel(""));
        fileExitItem.setToolTipText(decodeLabel(""));
        fileExitItem.setMnemonic('x');
        fileMenu.add(fileExitItem);

        // One chain serves all eight fixed File items. The recent-file items created later in
        // addRecentFile are attached to this same instance, so it must be assigned before
        // addRecentFile is called.
        fileListener = new ActionListenerChain(new MenuActionListener(mainPanel));
        fileNewItem.addActionListener(fileListener);
        fileOpenItem.addActionListener(fileListener);
        fileSaveItem.addActionListener(fileListener);
        fileSaveAsItem.addActionListener(fileListener);
        filePrintItem.addActionListener(fileListener);
        fileLockItem.addActionListener(fileListener);
        fileCloseItem.addActionListener(fileListener);
        fileExitItem.addActionListener(fileListener);

        editMenu = new JMenu();
        editMenu.setText(decodeLabel(""));
        editMenu.setToolTipText(decodeLabel(""));
        editMenu.setMnemonic('E');
        add(editMenu);

        editUndoItem = new JMenuItem();
        editUndoItem.setText(decodeLabel(""));
        editUndoItem.setToolTipText(decodeLabel(""));
        editUndoItem.setMnemonic('t');
        // The accelerator lets the item fire from the keyboard without opening the menu, but only
        // while the item is enabled.
        editUndoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
                java.awt.Event.CTRL_MASK));
        // Undo, Cut and Delete start disabled. setEditActionsEnabled turns them on together with
        // Format and Mark once the panel has something to act on.
        editUndoItem.setEnabled(false);
        editMenu.add(editUndoItem);

        editCutItem = new JMenuItem();
        editCutItem.setText(decodeLabel(""));
        editCutItem.setToolTipText(decodeLabel(""));
        editCutItem.setMnemonic('C');
        editCutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                java.awt.Event.CTRL_MASK));
        editCutItem.setEnabled(false);
        editMenu.add(editCutItem);

        editPasteItem = new JMenuItem();
        editPasteItem.setText(decodeLabel(""));
        editPasteItem.setToolTipText(decodeLabel(""));
        editPasteItem.setMnemonic('P');
        editPasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
                java.awt.Event.CTRL_MASK));
        // Paste is enabled at build time only if the static clipboard on PageEditorPanel already
        // holds something. Later changes go through setPasteEnabled, not through this check.
        editPasteItem.setEnabled(PageEditorPanel.getClipboard() != null);
        editMenu.add(editPasteItem);
        editMenu.add(new JSeparator());

        editDeleteItem = new JMenuItem();
        editDeleteItem.setText(decodeLabel(""));
        editDeleteItem.setToolTipText(decodeLabel(""));
        editDeleteItem.setMnemonic('D');
        editDeleteItem.setEnabled(false);
        editMenu.add(editDeleteItem);
        editMenu.add(new JSeparator());

        editFindItem = new JMenuItem();
        editFindItem.setText(decodeLabel(""));
        editFindItem.setToolTipText(decodeLabel(""));
        editFindItem.setMnemonic('R');
        editFindItem.setEnabled(true);
        editMenu.add(editFindItem);

        editSearchItem = new JMenuItem();
        editSearchItem.setText(decodeLabel(""));
        editSearchItem.setToolTipText(decodeLabel(""));
        editSearchItem.setMnemonic('g');
        editSearchItem.setEnabled(true);
        editMenu.add(editSearchItem);

        editReplaceItem = new JMenuItem();
        editReplaceItem.setText(decodeLabel(""));
        editReplaceItem.setToolTipText(decodeLabel(""));
        editReplaceItem.setMnemonic('y');
        editReplaceItem.setEnabled(true);
        editMenu.add(editReplaceItem);

        editSelectAllItem = new JMenuItem();
        editSelectAllItem.setText(decodeLabel(""));
        editSelectAllItem.setToolTipText(decodeLabel(""));
        editSelectAllItem.setMnemonic('u');
        editSelectAllItem.setEnabled(true);
        editMenu.add(editSelectAllItem);
        editMenu.add(new JSeparator());

        editFormatItem = new JMenuItem();
        editFormatItem.setText(decodeLabel(""));
        editFormatItem.setToolTipText(decodeLabel(""));
        editFormatItem.setMnemonic('F');
        // Format and Mark use the same clipboard test at build time as Paste. After that,
        // setEditActionsEnabled controls them together with Undo, Cut and Delete, not
        // setPasteEnabled.
        editFormatItem.setEnabled(PageEditorPanel.getClipboard() != null);
        editMenu.add(editFormatItem);

        editMarkItem = new JMenuItem();
        editMarkItem.setText(decodeLabel(""));
        editMarkItem.setToolTipText(decodeLabel(""));
        editMarkItem.setMnemonic('M');
        editMarkItem.setEnabled(PageEditorPanel.getClipboard() != null);
        editMenu.add(editMarkItem);
        editMenu.add(new JSeparator());

        editSortItem = new JMenuItem();
        editSortItem.setText(decodeLabel(""));
        editSortItem.setToolTipText(decodeLabel(""));
        editSortItem.setMnemonic('S');
        editMenu.add(editSortItem);

        editLinkItem = new JMenuItem();
        editLinkItem.setText(decodeLabel(""));
        editLinkItem.setToolTipText(decodeLabel(""));
        editLinkItem.setMnemonic('l');
        editMenu.add(editLinkItem);

        // All twelve Edit items share this chain, including those that start disabled. A disabled
        // item fires no action, so the handler only sees enabled ones.
        editListener = new ActionListenerChain(new EditActionListener(mainPanel));
        editUndoItem.addActionListener(editListener);
        editCutItem.addActionListener(editListener);
        editPasteItem.addActionListener(editListener);
        editDeleteItem.addActionListener(editListener);
        editFindItem.addActionListener(editListener);
        editSearchItem.addActionListener(editListener);
        editReplaceItem.addActionListener(editListener);
        editSelectAllItem.addActionListener(editListener);
        editFormatItem.addActionListener(editListener);
        editMarkItem.addActionListener(editListener);
        editSortItem.addActionListener(editListener);
        editLinkItem.addActionListener(editListener);

        toolsMenu = new JMenu();
        toolsMenu.setText(decodeLabel(""));
        toolsMenu.setToolTipText(decodeLabel(""));
        toolsMenu.setMnemonic('C');
        add(toolsMenu);

        toolsCheckItem = new JMenuItem();
        toolsCheckItem.setText(decodeLabel(""));
        toolsCheckItem.setToolTipText(decodeLabel(""));
        toolsCheckItem.setMnemonic('C');
        toolsMenu.add(toolsCheckItem);

        toolsTextItem = new JMenuItem();
        toolsTextItem.setText(decodeLabel(""));
        toolsTextItem.setToolTipText(decodeLabel(""));
        toolsTextItem.setMnemonic('t');
        toolsMenu.add(toolsTextItem);

        toolsKeyItem = new JMenuItem();
        toolsKeyItem.setText(decodeLabel(""));
        toolsKeyItem.setToolTipText(decodeLabel(""));
        toolsKeyItem.setMnemonic('k');
        toolsMenu.add(toolsKeyItem);

        toolsPrintItem = new JMenuItem();
        toolsPrintItem.setText(decodeLabel(""));
        toolsPrintItem.setToolTipText(decodeLabel(""));
        toolsPrintItem.setMnemonic('P');
        toolsMenu.add(toolsPrintItem);

        toolsBatchItem = new JMenuItem();
        toolsBatchItem.setText(decodeLabel(""));
        toolsBatchItem.setToolTipText(decodeLabel(""));
        toolsBatchItem.setMnemonic('B');
        toolsMenu.add(toolsBatchItem);

        toolsLoadItem = new JMenuItem();
        toolsLoadItem.setText(decodeLabel(""));
        toolsLoadItem.setToolTipText(decodeLabel(""));
        toolsLoadItem.setMnemonic('L');
        toolsMenu.add(toolsLoadItem);
        toolsMenu.add(new JSeparator());

        toolsSettingsItem = new JMenuItem();
        toolsSettingsItem.setText(decodeLabel(""));
        toolsSettingsItem.setToolTipText(decodeLabel(""));
        toolsSettingsItem.setMnemonic('S');
        toolsMenu.add(toolsSettingsItem);

        // Items are registered in a different order from the one they appear in the menu. Every
        // item gets the same listener, so the order does not affect which handler runs.
        toolsListener = new ActionListenerChain(new ToolActionListener(mainPanel));
        toolsCheckItem.addActionListener(toolsListener);
        toolsPrintItem.addActionListener(toolsListener);
        toolsTextItem.addActionListener(toolsListener);
        toolsKeyItem.addActionListener(toolsListener);
        toolsBatchItem.addActionListener(toolsListener);
        toolsLoadItem.addActionListener(toolsListener);
        toolsSettingsItem.addActionListener(toolsListener);

        viewMenu = new JMenu();
        viewMenu.setText(decodeLabel(""));
        viewMenu.setToolTipText(decodeLabel(""));
        viewMenu.setMnemonic('M');
        add(viewMenu);

        // The group is filled as each radio item is created. Default is marked selected first, so
        // the view starts in that state without an action event being fired.
        viewButtonGroup = new ButtonGroup();
        viewDefaultItem = new JRadioButtonMenuItem(decodeLabel(""));
        viewDefaultItem.setSelected(true);
        viewDefaultItem.setToolTipText(decodeLabel(""));
        viewDefaultItem.setMnemonic('D');
        viewButtonGroup.add(viewDefaultItem);
        viewMenu.add(viewDefaultItem);

        viewTextItem = new JRadioButtonMenuItem(decodeLabel(""));
        viewTextItem.setToolTipText(decodeLabel(""));
        viewTextItem.setMnemonic('T');
        viewButtonGroup.add(viewTextItem);
        viewMenu.add(viewTextItem);

        viewRawItem = new JRadioButtonMenuItem(decodeLabel(""));
        viewRawItem.setToolTipText(decodeLabel(""));
        viewRawItem.setMnemonic('R');
        viewButtonGroup.add(viewRawItem);
        viewMenu.add(viewRawItem);

        viewSplitItem = new JRadioButtonMenuItem(decodeLabel(""));
        viewSplitItem.setToolTipText(decodeLabel(""));
        viewSplitItem.setMnemonic('S');
        viewButtonGroup.add(viewSplitItem);
        viewMenu.add(viewSplitItem);

        viewFullItem = new JRadioButtonMenuItem(decodeLabel(""));
        viewFullItem.setToolTipText(decodeLabel(""));
        viewFullItem.setMnemonic('F');
        viewButtonGroup.add(viewFullItem);
        viewMenu.add(viewFullItem);

        viewMinimalItem = new JRadioButtonMenuItem(decodeLabel(""));
        viewMinimalItem.setToolTipText(decodeLabel(""));
        viewMinimalItem.setMnemonic('M');
        viewButtonGroup.add(viewMinimalItem);
        viewMenu.add(viewMinimalItem);

        // View choices go to a LevelActionListener. ButtonGroup only fires for the newly selected
        // item, so re-clicking the current choice still sends an event, but switching never sends
        // a deselect event.
        viewListener = new ActionListenerChain(new LevelActionListener(mainPanel));
        viewDefaultItem.addActionListener(viewListener);
        viewTextItem.addActionListener(viewListener);
        viewRawItem.addActionListener(viewListener);
        viewSplitItem.addActionListener(viewListener);
        viewFullItem.addActionListener(viewListener);
        viewMinimalItem.addActionListener(viewListener);

        optionsMenu = new JMenu();
        optionsMenu.setText(decodeLabel(""));
        optionsMenu.setToolTipText(decodeLabel(""));
        optionsMenu.setMnemonic('O');
        add(optionsMenu);

        // The field is typed JMenuItem, but the object is a JCheckBoxMenuItem. setSelected on
        // AbstractButton therefore toggles its check mark, which the set*Selected methods below
        // rely on.
        indicatorItem = new JCheckBoxMenuItem();
        indicatorItem.setText(decodeLabel(""));
        indicatorItem.setToolTipText(decodeLabel(""));
        indicatorItem.setMnemonic('I');
        optionsMenu.add(indicatorItem);

        statusBarItem = new JCheckBoxMenuItem();
        statusBarItem.setText(decodeLabel(""));
        statusBarItem.setToolTipText(decodeLabel(""));
        statusBarItem.setMnemonic('S');
        optionsMenu.add(statusBarItem);

        toolbarItem = new JCheckBoxMenuItem();
        toolbarItem.setText(decodeLabel(""));
        toolbarItem.setToolTipText(decodeLabel(""));
        toolbarItem.setMnemonic('v');
        optionsMenu.add(toolbarItem);

        outlineItem = new JCheckBoxMenuItem();
        outlineItem.setText(decodeLabel(""));
        outlineItem.setToolTipText(decodeLabel(""));
        outlineItem.setMnemonic('o');

        // Smoothing is switched on directly in the panel here, but the Outline check box is not
        // marked. Its displayed state is synced separately through setOutlineSelected.
        mainPanel.setSmoothing(true);

        optionsMenu.add(outlineItem);

        previewItem = new JCheckBoxMenuItem();
        previewItem.setText(decodeLabel(""));
        previewItem.setToolTipText(decodeLabel(""));
        previewItem.setMnemonic('p');

        // Editing on the panel's canvas is switched on here in the same way. The Preview check box
        // state is set independently through setPreviewSelected.
        mainPanel.getCanvas().setEditing(true);

        optionsMenu.add(previewItem);

        // All five Options check boxes share one ToggleActionListener chain. By the time it fires,
        // Swing has already flipped the check box, so the handler can read the new state from the
        // source item.
        optionListener = new ActionListenerChain(new ToggleActionListener(mainPanel));
        indicatorItem.addActionListener(optionListener);
        statusBarItem.addActionListener(optionListener);
        toolbarItem.addActionListener(optionListener);
        outlineItem.addActionListener(optionListener);
        previewItem.addActionListener(optionListener);

        windowMenu = new JMenu();
        windowMenu.setText(decodeLabel(""));
        windowMenu.setToolTipText(decodeLabel(""));
        windowMenu.setMnemonic('x');
        add(windowMenu);

        windowCascadeItem = new JMenuItem();
        windowCascadeItem.setText(decodeLabel(""));
        windowCascadeItem.setToolTipText(decodeLabel(""));
        windowCascadeItem.setMnemonic('I');
        windowMenu.add(windowCascadeItem);

        windowSplitItem = new JMenuItem();
        windowSplitItem.setText(decodeLabel(""));
        windowSplitItem.setToolTipText(decodeLabel(""));
        windowSplitItem.setMnemonic('S');
        windowMenu.add(windowSplitItem);

        windowResetItem = new JMenuItem();
        windowResetItem.setText(decodeLabel(""));
        windowResetItem.setToolTipText(decodeLabel(""));
        windowResetItem.setMnemonic('R');
        windowMenu.add(windowResetItem);

        // The Window items are handled by a ThreadControlListener built on the same panel.
        windowListener = new ActionListenerChain(new ThreadControlListener(
                mainPanel));
        windowCascadeItem.addActionListener(windowListener);
        windowSplitItem.addActionListener(windowListener);
        windowResetItem.addActionListener(windowListener);

        helpMenu = new JMenu();
        helpMenu.setText(decodeLabel(""));
        helpMenu.setToolTipText(decodeLabel(""));
        helpMenu.setMnemonic('H');
        add(helpMenu);

        helpBookItem = new JMenuItem();
        helpBookItem.setText(decodeLabel(""));
        helpBookItem.setToolTipText(decodeLabel(""));
        helpBookItem.setMnemonic('B');
        helpMenu.add(helpBookItem);

        helpManualItem = new JMenuItem();
        helpManualItem.setText(decodeLabel(""));
        helpManualItem.setToolTipText(decodeLabel(""));
        helpManualItem.setMnemonic('M');
        helpMenu.add(helpManualItem);

        helpAboutItem = new JMenuItem();
        helpAboutItem.setText(decodeLabel(""));
        helpAboutItem.setToolTipText(decodeLabel(""));
        helpAboutItem.setMnemonic('A');
        helpMenu.add(helpAboutItem);

        // The three Help items go to a MemoryActionListener chain in the same pattern as the other
        // menus.
        helpListener = new ActionListenerChain(new MemoryActionListener(mainPanel));
        helpBookItem.addActionListener(helpListener);
        helpManualItem.addActionListener(helpListener);
        helpAboutItem.addActionListener(helpListener);

        // When MenuFlags.reversable is set, every buildMenus call flips the shared static
        // Node2.toggled. Calling buildMenus an even number of times therefore leaves it at its
        // starting value.
        if (reversed)
            Node2.toggled = !Node2.toggled;

    }

    /**
     * enables or disables the paste field
     */
    public void setPasteEnabled(boolean b) {
        // Only Paste is affected. Format and Mark, which used the same clipboard test at build
        // time, are controlled by setEditActionsEnabled instead.
        editPasteItem.setEnabled(b);
    }

    /**
     * enables or disables the edit actions ie. Cut, Delete
     */
    public void setEditActionsEnabled(boolean b) {
        // Switches five items as one group, so they always share the same enabled state after this
        // call. Paste and the search items are left alone.
        editUndoItem.setEnabled(b);
        editCutItem.setEnabled(b);
        editDeleteItem.setEnabled(b);
        editFormatItem.setEnabled(b);
        editMarkItem.setEnabled(b);
    }

    /**
     * adds the String f to this menu's recent file list
     */
    public void addRecentFile(String f) {
        // Read once per call and used below to choose which branch of the removal loop runs.
        boolean reversed = MenuFlags.reversable;

        // trim the list appropriately and add the new item at the top

        if (recentFiles.contains(f))
            recentFiles.remove(f);
        // The cap keeps at most 20 entries. For example, with 20 stored paths and a new f, popBack
        // drops the oldest at the back, leaving 19, and pushFront brings it back to 20. If f was
        // already stored, the remove above shrinks the list first, so nothing is popped.
        if (recentFiles.size() == 20)
            recentFiles.popBack();
        // The newest path goes to the front, so the list is ordered newest first.
        recentFiles.pushFront(f);

        // replace menu items

        int i = fileMenu.getItemCount() - 3;
        // With the flag false, checkIndex starts and stays true, so each pass requires i > 0. For
        // example, a freshly built File menu has 13 entries, so i starts at 10, the first of the
        // two separators above Exit. getItem returns null there, so nothing is removed and i
        // becomes 11. After n recent items have been added, the menu has 13 + n entries and i
        // starts at 10 + n, the last recent item. The loop then removes downward until it reaches
        // that same separator at index 10.
        boolean checkIndex = !reversed;
        while (true) {
            if (!checkIndex || i > 0) {
                // JMenu.getItem returns null for a component that is not a JMenuItem, such as a
                // JSeparator. That null is what ends the removal at the separator that sits above
                // the recent-file block.
                JMenuItem item = fileMenu.getItem(i);
                // item is a JMenuItem from the File menu and fileMenu is the menu itself, so the
                // identity check does not stop the removal of ordinary items.
                if ((item != null) && ((item != fileMenu) || reversed)) {
                    fileMenu.remove((JMenuItem) item);
                    // Moving downward after each remove is needed because removing index i shifts
                    // the entries above it down by one. The next candidate is therefore at i - 1,
                    // whose position is unchanged.
                    i--;
                    checkIndex = true;
                    continue;
                }
            }
            // i now points just past the separator that stopped the scan, which is the first slot
            // of the recent-file block.
            i++;
            // Only this branch inserts the new items and leaves the method. It rebuilds the whole
            // block from recentFiles instead of patching single entries.
            if (!reversed) {

                // the menu list is shortened; now lengthen it back to the correct size

                Enumeration e = recentFiles.elements();
                // Items are inserted in list order from index i upward, so the newest file sits
                // directly under the separator. The block grows downward toward the second
                // separator and Exit.
                while (e.hasMoreElements()) {
                    String s = (String) e.nextElement();
                    JMenuItem item = new JMenuItem(s);
                    fileMenu.insert(item, i++);
                    // The item's label is the raw path. Its tooltip is the decoded prefix followed
                    // by the same path.
                    item.setToolTipText(new StringBuffer(decodeLabel(""))
                            .append(s).toString());
                    // Sharing fileListener means the File handler receives clicks on recent-file
                    // items as well as on the fixed entries.
                    item.addActionListener(fileListener);
                }
                return;
            }
            checkIndex = false;
        }
    }

    /**
     * returns the recent file list
     */
    public SList getRecentFiles() {
        // Returns the live list itself, not a copy. Changing it from outside alters what the next
        // addRecentFile call removes, caps and redraws.
        return recentFiles;
    }

    /**
     * line smoothing
     */
    public void setOutlineSelected(boolean b) {
        // This only changes the check mark. Setting it programmatically does not fire the option
        // listener, so the panel's smoothing state is not touched.
        outlineItem.setSelected(b);
    }

    /**
     * sets the state of the status bar
     */
    public void setStatusBarSelected(boolean b) {
        // This updates the check box to match a state held elsewhere. Like the other setters here,
        // it does not notify the ToggleActionListener.
        statusBarItem.setSelected(b);
    }

    /**
     * sets the state of the tool bar
     */
    public void setToolbarSelected(boolean b) {
        // Like the other setters, this requires buildMenus to have run, since toolbarItem is null
        // until then.
        toolbarItem.setSelected(b);
    }

    /**
     * sets the state of the indicator menu item
     */
    public void setIndicatorSelected(boolean b) {
        // This sets the Indicator check box to the given state without triggering its listener.
        indicatorItem.setSelected(b);
    }

    /**
     * sets the state of the preview menu item
     */
    public void setPreviewSelected(boolean b) {
        // This mirrors the preview state into the menu. buildMenus turns canvas editing on but
        // leaves this box unchecked, so callers use this method to align the two.
        previewItem.setSelected(b);

    }

    /* XOR-decodes a label with a repeating five-value key */
    private static String decodeLabel(String p1) {
        // toCharArray returns a fresh array, so the XOR below changes only that copy and builds a
        // new String from it.
        char stuff[] = p1.toCharArray();
        int x = stuff.length;
        int i = 0;
        char v;

        do {
            // The key value cycles with i % 5. Indices 0, 5 and 10 use the first value, and index
            // 7 uses the third, since 7 % 5 = 2. A string of any length is covered by repeating
            // the five values in order.
            switch (i % 5) {
            case 0:
                v = 119;
                break;
            case 1:
                v = 42;
                break;
            case 2:
                v = 66;
                break;
            case 3:
                v = 19;
                break;
            default:
                v = 118;
                break;
            }
            // XOR with the same value undoes itself, so running decodeLabel twice over the same
            // text returns it unchanged. Both operands are chars, so the cast back to char loses
            // nothing.
            stuff[i] = (char) (stuff[i] ^ v);
            i++;
        } while (i < x);
        return new String(stuff);
    }
}
