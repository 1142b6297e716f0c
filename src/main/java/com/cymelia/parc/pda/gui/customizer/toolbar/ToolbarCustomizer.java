/*
 * Builds the File, Edit and Help item lists once in the constructor, giving each item text,
 * tooltip and mnemonic, Ctrl accelerators for the edit items, and one shared listener chain per
 * menu. install hands these lists and the paste, cut and copy items to the menu bar, registers
 * this object as its customizer and hooks a canvas mouse adapter into the drag listener; uninstall
 * makes the matching calls. add keeps a most-recent-first list of file names and rebuilds the
 * matching File menu entries, using the menu bar that install stored, so install must come first.
 * The static rebuildCount and Node2.toggled are shared across instances and change the first pass
 * of both loops in add.
 */
package com.cymelia.parc.pda.gui.customizer.toolbar;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.ToolbarAddon;
import com.cymelia.parc.pda.gui.customizer.ItemStore;
import com.cymelia.parc.pda.gui.customizer.handlers.AboutActionListener;
import com.cymelia.parc.pda.gui.customizer.handlers.CanvasMouseAdapter;
import com.cymelia.parc.pda.gui.customizer.handlers.MenuActionListener;
import com.cymelia.parc.pda.gui.customizer.handlers.ToolbarActionListener;
import com.cymelia.parc.pda.gui.listeners.ActionListenerChain;
import com.cymelia.parc.pda.gui.menu.ManagedMenuBar;
import com.cymelia.parc.pda.model.Node2;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Contributes the <tt>File</tt>, <tt>Edit</tt> and <tt>Help</tt> menus.
 * This class is also an {@link ItemStore}; its <tt>add()</tt> method
 * maintains a list of recently opened files, and inserts this list into the
 * <tt>File</tt> menu.
 */
public class ToolbarCustomizer implements ToolbarAddon, ItemStore  {
    /**
     * Maintains a list of file names corresponding to recently opened files.
     */
    protected SList recentFiles;

    /**
     * Set only by install; add looks up the File menu through it, so calling add before install
     * fails.
     */
    private ManagedMenuBar menuManager;

    /**
     * One chain serves every File item and every recent-file entry that add creates, so all of
     * them reach the same MenuActionListener.
     */
    private ActionListenerChain fileListener;
    /**
     * Attached to cut, copy, paste and select-all; undo and redo get no listener in this class.
     */
    private ActionListenerChain editListener;
    private ActionListenerChain historyListener;

    /**
     * Components for the File menu in display order; the two adjacent separators before exit bound
     * the place where add inserts recent-file entries.
     */
    private SList fileItems;
    private JMenuItem newItem, openItem, closeItem, reloadItem, saveItem,
            saveAsItem, exportItem, duplicateItem, printItem, windowItem,
            exitItem;

    private SList editItems;
    private JMenuItem undoItem, redoItem, cutItem, pasteItem, copyItem,
            selectAllItem;

    private SList helpItems;
    private JMenuItem aboutItem;

    /**
     * install adds it as a secondary listener on the canvas drag listener and uninstall removes
     * it, so both must see the same instance.
     */
    private CanvasMouseAdapter modelListener;

    /**
     * Shared by all instances: add raises it once per call while Node2.toggled is true, and while
     * it is nonzero the constructor flips Node2.toggled and add takes its repeating path.
     */
    public static int rebuildCount;

    public ToolbarCustomizer(PageEditorPanel editor) {
        recentFiles = new SList();

        // 'File' menu items
        fileItems = new SList();
        newItem = new JMenuItem();
        newItem.setText(decodeString(""));
        newItem.setToolTipText(decodeString(""));
        newItem.setMnemonic('N');
        fileItems.add(newItem);
        openItem = new JMenuItem();
        openItem.setText(decodeString(""));
        openItem.setToolTipText(decodeString(""));
        openItem.setMnemonic('O');
        fileItems.add(openItem);
        closeItem = new JMenuItem();
        closeItem.setText(decodeString(""));
        closeItem.setToolTipText(decodeString(""));
        closeItem.setMnemonic('C');
        fileItems.add(closeItem);
        reloadItem = new JMenuItem();
        reloadItem.setText(decodeString(""));
        reloadItem.setToolTipText(decodeString(""));
        reloadItem.setMnemonic('R');
        fileItems.add(reloadItem);
        fileItems.add(new JSeparator());
        saveItem = new JMenuItem();
        saveItem.setText(decodeString(""));
        saveItem.setToolTipText(decodeString(""));
        saveItem.setMnemonic('S');
        fileItems.add(saveItem);
        saveAsItem = new JMenuItem();
        saveAsItem.setText(decodeString(""));
        saveAsItem.setToolTipText(decodeString(""));
        saveAsItem.setMnemonic('A');
        fileItems.add(saveAsItem);
        exportItem = new JMenuItem();
        exportItem.setText(decodeString(""));
        exportItem.setToolTipText(decodeString(""));
        fileItems.add(exportItem);
        fileItems.add(new JSeparator());
        duplicateItem = new JMenuItem();
        duplicateItem.setText(decodeString(""));
        duplicateItem.setToolTipText(decodeString(""));
        duplicateItem.setMnemonic('c');
        fileItems.add(duplicateItem);
        printItem = new JMenuItem();
        printItem.setText(decodeString(""));
        printItem.setToolTipText(decodeString(""));
        printItem.setMnemonic('P');
        fileItems.add(printItem);
        fileItems.add(new JSeparator());
        windowItem = new JMenuItem();
        windowItem.setText(decodeString(""));
        windowItem.setToolTipText(decodeString(""));
        windowItem.setMnemonic('W');
        fileItems.add(windowItem);
        // These two separators sit at indexes 13 and 14 of the 16 components, which is why add
        // starts at item count minus three.
        fileItems.add(new JSeparator());
        fileItems.add(new JSeparator());
        exitItem = new JMenuItem();
        exitItem.setText(decodeString(""));
        exitItem.setToolTipText(decodeString(""));
        exitItem.setMnemonic('x');
        fileItems.add(exitItem);

        fileListener = new ActionListenerChain(new MenuActionListener(editor));
        newItem.addActionListener(fileListener);
        openItem.addActionListener(fileListener);
        closeItem.addActionListener(fileListener);
        reloadItem.addActionListener(fileListener);
        saveItem.addActionListener(fileListener);
        saveAsItem.addActionListener(fileListener);
        exportItem.addActionListener(fileListener);
        duplicateItem.addActionListener(fileListener);
        printItem.addActionListener(fileListener);
        windowItem.addActionListener(fileListener);
        exitItem.addActionListener(fileListener);

        // 'Edit' menu items
        editItems = new SList();
        undoItem = new JMenuItem();
        undoItem.setText(decodeString(""));
        undoItem.setToolTipText(decodeString(""));
        undoItem.setMnemonic('Z');
        undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                InputEvent.CTRL_MASK));
        // Undo, redo, cut and copy start disabled.
        undoItem.setEnabled(false);
        editItems.add(undoItem);
        redoItem = new JMenuItem();
        redoItem.setText(decodeString(""));
        redoItem.setToolTipText(decodeString(""));
        redoItem.setMnemonic('Y');
        redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                InputEvent.CTRL_MASK));
        redoItem.setEnabled(false);
        editItems.add(redoItem);
        editItems.add(new JSeparator());
        cutItem = new JMenuItem();
        cutItem.setText(decodeString(""));
        cutItem.setToolTipText(decodeString(""));
        cutItem.setMnemonic('X');
        cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
                InputEvent.CTRL_MASK));
        cutItem.setEnabled(false);
        editItems.add(cutItem);
        copyItem = new JMenuItem();
        copyItem.setText(decodeString(""));
        copyItem.setToolTipText(decodeString(""));
        copyItem.setMnemonic('C');
        copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                InputEvent.CTRL_MASK));
        copyItem.setEnabled(false);
        editItems.add(copyItem);
        pasteItem = new JMenuItem();
        pasteItem.setText(decodeString(""));
        pasteItem.setToolTipText(decodeString(""));
        pasteItem.setMnemonic('V');
        pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
                InputEvent.CTRL_MASK));
        // Paste starts enabled only if the editor clipboard already holds something when this
        // object is built.
        pasteItem.setEnabled(PageEditorPanel.getClipboard() != null);
        editItems.add(pasteItem);
        editItems.add(new JSeparator());
        selectAllItem = new JMenuItem();
        selectAllItem.setText(decodeString(""));
        selectAllItem.setToolTipText(decodeString(""));
        selectAllItem.setMnemonic('S');
        editItems.add(selectAllItem);

        editListener = new ActionListenerChain(
                new ToolbarActionListener(editor));
        cutItem.addActionListener(editListener);
        pasteItem.addActionListener(editListener);
        copyItem.addActionListener(editListener);
        selectAllItem.addActionListener(editListener);

        // 'Help' menu items
        helpItems = new SList();
        aboutItem = new JMenuItem();
        aboutItem.setText(decodeString(""));
        aboutItem.setToolTipText(decodeString(""));
        aboutItem.setMnemonic('A');

        helpItems.add(aboutItem);

        historyListener = new ActionListenerChain(
                new AboutActionListener(editor));
        aboutItem.addActionListener(historyListener);

        modelListener = new CanvasMouseAdapter(editor.getCanvas());
        // Each construction while rebuildCount is nonzero inverts the flag, so two such
        // constructions restore it.
        if (rebuildCount != 0) Node2.toggled = !Node2.toggled;
    }

    /**
     * Stores the menu bar for later use by add, adds the three menus under mnemonics F, E and H,
     * and registers paste as a primary item and cut and copy as secondary items.
     */
    public void install(PageEditorPanel editor, ManagedMenuBar menuBar,
                        JToolBar toolbar) {
        // Add 'File', 'Edit' and 'Help' menus.
        menuManager = menuBar;
        menuBar.addMenu(decodeString(""), 'F', fileItems);
        menuBar.addMenu(decodeString(""), 'E', editItems);
        menuBar.addMenu(decodeString(""), 'H', helpItems);
        menuBar.addCustomizer(this);
        menuBar.addPrimaryItem(pasteItem);
        menuBar.addSecondaryItem(cutItem);
        menuBar.addSecondaryItem(copyItem);
        editor.getCanvas().getDragMotionListener().addSecondary(modelListener);
    }

    /**
     * Passes the same lists and items that install registered, so it should get the same menu bar
     * and editor; menuManager keeps its value afterwards.
     */
    public void uninstall(PageEditorPanel editor, ManagedMenuBar menuBar,
                          JToolBar toolbar) {
        // Remove 'File', 'Edit', and 'Help' menus:
        menuBar.updateMenu(decodeString(""), fileItems);
        menuBar.updateMenu(decodeString(""), editItems);
        menuBar.updateMenu(decodeString(""), helpItems);
        menuBar.removeCustomizer(this);
        menuBar.removePrimaryItem(pasteItem);
        menuBar.removeSecondaryItem(cutItem);
        menuBar.removeSecondaryItem(copyItem);
        editor.getCanvas().getDragMotionListener().removeSecondary(modelListener);
    }

    /**
     * A name already present is moved to the front rather than duplicated, and when 20 names are
     * held the oldest is dropped before the push, so the list never exceeds 20 and the size test
     * only needs equality.
     */
    public void add(String fname) {
        // A nonzero rebuildCount makes both loops below run their first pass without their usual
        // bounds test.
        boolean repeating = rebuildCount != 0;
        // remove this file name from the list, if it's already there:
        if (recentFiles.contains(fname)) recentFiles.remove(fname);
        // only save the 20 most recent:
        if (recentFiles.size() == 20) recentFiles.popBack();
        recentFiles.pushFront(fname);

        // set up the recent files in the 'File' menu:
        JMenu fileMenu = menuManager.findMenu(decodeString(""));

        fileMenu.getItemCount();

        // remove the previously inserted recent-file items, stopping at a separator
        int index = fileMenu.getItemCount() - 3;

        boolean checkIndex = !repeating;
        // Assuming the File menu holds fileItems in order, it first has 16 components, so index
        // starts at 13, a separator, for which getItem returns null, and nothing is removed. With
        // 3 entries inserted the count is 19, index starts at 16, and entries 16, 15 and 14 are
        // removed before separator 13 stops the loop.
        while (!checkIndex || index > 0) {
            JMenuItem c = fileMenu.getItem(index);
            if (c == null || (c == fileMenu && !repeating))
                break;
            fileMenu.remove(c);
            --index;
            checkIndex = true;
        }
        // index stopped on the separator, so the first entry goes just after it, at 14.
        index += 1;

        boolean checkNext = !repeating;
        // Names are inserted in list order at increasing positions, so the most recent file is
        // listed first. The list is never empty after pushFront, so the unchecked first pass still
        // finds an element.
        for (Enumeration e = recentFiles.elements(); !checkNext
                || e.hasMoreElements(); checkNext = true) {
            String name = (String) e.nextElement();
            JMenuItem m = new JMenuItem(name);
            fileMenu.insert(m, index++);
            // The tooltip is a decoded prefix with the file name appended.
            m.setToolTipText(new StringBuffer(decodeString("")).append(name).toString());
            m.addActionListener(fileListener);
        }

        // final check for toggle
        if (Node2.toggled) ++rebuildCount;
    }

    /**
     * Returns the live list itself, so a caller's changes affect the next add.
     */
    public SList getItems() {
        return recentFiles;
    }

    /**
     * Lets other code route its items through the same chain as the File menu.
     */
    public ActionListenerChain getFileListener() {
        return fileListener;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String in) {
        // Each character is XORed with a key chosen by its position modulo 5 from five fixed
        // values; applying the same routine to the result gives back the input, because XOR with
        // the same key undoes itself.
        char[] s = in.toCharArray();
        int nchars = s.length;
        int key;
        int i = 0;
        int j = nchars > 1 ? 1 : 0;
        while (j == 0 || i < nchars) {
            // Example: position 7 gives 7 % 5 = 2, so key 1, and position 5 wraps back to key 42.
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 13;
            }
            s[i] = (char) (((int) s[i]) ^ key);
            ++i;
            j = 1;
        }

        return new String(s);
    }
}
