/*
 * Exercises a ManagedMenuBar built with a null argument. The tests cover four things. Menus are
 * installed by name with addMenu and taken out by updateMenu with the same item list. Items
 * registered as primary or secondary are enabled as two separate groups. Check items are selected
 * through their own setter. The recent-file customizers are kept as a stack. Item lists are passed
 * as SLists, and the Store double stands in for a customizer that collects file names.
 */
package com.cymelia.parc.pda.gui.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymelia.parc.pda.gui.customizer.ItemStore;
import com.objectspace.jgl.SList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/**
 * The window's menu bar as the customizers install into it (addMenu) and uninstall from it
 * (updateMenu), and as the window's PdaWindow setters drive it.
 */
class ManagedMenuBarTest {

    /**
     * A new bar is created for each test, so menus and groups never carry over from one test to
     * another.
     */
    private final ManagedMenuBar bar = new ManagedMenuBar(null);

    /**
     * Wraps the arguments into an SList in argument order, which is the form addMenu and
     * updateMenu take.
     */
    private static SList items(Object... objects) {
        SList list = new SList();
        for (Object o : objects) {
            list.add(o);
        }
        return list;
    }

    @Test
    void sameNamedItemsDisplaceEachOtherAndUninstallInAnyOrderRestoresTheFirst() {
        JMenuItem first = new JMenuItem("Undo");
        JMenuItem cut = new JMenuItem("Cut");
        JMenuItem middle = new JMenuItem("Undo");
        JMenuItem top = new JMenuItem("Undo");
        // Three installs under "Edit" share one menu, which is why getMenuCount is 1. Each later
        // "Undo" item takes position 0 in place of the earlier item with the same name.
        bar.addMenu("Edit", 'E', items(first, cut));
        bar.addMenu("Edit", 'E', items(middle));
        bar.addMenu("Edit", 'E', items(top));
        JMenu edit = bar.findMenu("Edit");
        assertEquals(1, bar.getMenuCount());
        assertSame(top, edit.getItem(0));

        // Taking out "middle" while "top" is still installed leaves "top" showing.
        bar.updateMenu("Edit", items(middle));
        assertSame(top, edit.getItem(0));

        // Taking out "top" restores "first" at index 0 and "cut" at index 1. "middle" does not
        // return, because it was taken out earlier, so the menu holds two items.
        bar.updateMenu("Edit", items(top));
        assertSame(first, edit.getItem(0));
        assertSame(cut, edit.getItem(1));
        assertEquals(2, edit.getItemCount());
    }

    @Test
    void menuLeftWithoutItemsIsRemoved() {
        JMenuItem match = new JMenuItem("Match");
        bar.addMenu("Tools", 'T', items(match));

        // Taking out the menu's only item removes the whole menu, so findMenu returns null.
        bar.updateMenu("Tools", items(match));

        assertNull(bar.findMenu("Tools"));
    }

    @Test
    void primaryAndSecondaryItemsAreEnabledSeparately() {
        JMenuItem paste = new JMenuItem("Paste");
        JMenuItem cut = new JMenuItem("Cut");
        JMenuItem copy = new JMenuItem("Copy");
        bar.addPrimaryItem(paste);
        bar.addSecondaryItem(cut);
        bar.addSecondaryItem(copy);
        // "copy" leaves the secondary group before that group is disabled, so it keeps its default
        // enabled state.
        bar.removeSecondaryItem(copy);

        // Both groups are disabled and then only the primary group is enabled again. "paste" ends
        // enabled and "cut" stays disabled, which shows that each setter reaches only its own
        // group.
        bar.setPrimaryEnabled(false);
        bar.setSecondaryEnabled(false);
        bar.setPrimaryEnabled(true);

        assertTrue(paste.isEnabled());
        assertFalse(cut.isEnabled());
        assertTrue(copy.isEnabled());
    }

    @Test
    void optionItemsFollowTheirOwnGroupsSetter() {
        JMenuItem smoothing = new javax.swing.JCheckBoxMenuItem();
        JMenuItem mode = new javax.swing.JRadioButtonMenuItem();
        bar.addCheckItem(smoothing);
        bar.addRadioItem(mode);

        // Only the check item is selected; the radio item is not touched by this setter.
        bar.setCheckItemsSelected(true);

        assertTrue(smoothing.isSelected());
        assertFalse(mode.isSelected());
    }

    @Test
    void recentFileGoesToTheLastInstalledItemStore() {
        // Before any customizer is added, the recent-file list is empty.
        assertTrue(bar.getCustomizerItems().isEmpty());
        Store older = new Store();
        Store newer = new Store();
        bar.addCustomizer(older);
        bar.addCustomizer(newer);

        // The file name goes only to the customizer added last.
        bar.notifyCustomizer("a.ruf");

        assertSame(newer.getItems(), bar.getCustomizerItems());
        assertEquals("a.ruf", newer.getItems().at(0));
        assertTrue(older.getItems().isEmpty());
        // Once "newer" is removed, "older" receives the next name.
        bar.removeCustomizer(newer);
        bar.notifyCustomizer("b.ruf");
        assertEquals("b.ruf", older.getItems().at(0));
    }

    /** Test double: the menu customizers are ItemStores of recent file names. */
    private static class Store implements ItemStore {
        /**
         * Names are stored in the order they arrive, so at(0) is the first name added.
         */
        private final SList names = new SList();

        public void add(String name) {
            names.add(name);
        }

        public SList getItems() {
            return names;
        }
    }
}
