/*
 * A Swing menu bar that merges menus from several sources. addMenu either builds a new menu or
 * merges items into an existing one with the same name. When merging, an item whose text matches
 * one already shown replaces it, and the displaced item is recorded. syncMenuItems and replaceItem
 * later withdraw such items and restore what they displaced. The displacedItems table links each
 * item currently shown to a stack of the items it displaced, most recent on top. Separate lists
 * hold groups of items whose enabled or selected state is set together, plus a list of customizers
 * of which only the front one is used.
 */
package com.cymelia.parc.pda.gui.menu;

import com.objectspace.jgl.SList;
import com.objectspace.jgl.Stack;
import com.cymelia.parc.pda.gui.PdaWindow;
import com.cymelia.parc.pda.gui.customizer.ItemStore;
import com.cymelia.parc.pda.gui.listeners.MenuListenerChain;
import com.cymelia.parc.pda.model.Node2;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 ** Menu bar that merges menu items from several sources and remembers
 ** which items they displaced.
 **/

public class ManagedMenuBar extends JMenuBar {

  /**
   * Items whose enabled state setPrimaryEnabled and setSecondaryEnabled switch as a group.
   */
  protected SList primaryItems;
  protected SList secondaryItems;
  protected SList customizers;
  /**
   * Items whose selected state the matching set...Selected method switches as a group.
   */
  protected SList checkItems;
  protected SList radioItems;
  protected SList toggleItems;
  protected SList extraItemsG;
  protected SList extraItemsH;
  
  private PdaWindow controller;
  /**
   * Created on first use. Each key is the item now shown in a menu, and its value is a Stack of
   * the items it displaced, most recent on top.
   */
  private Hashtable displacedItems = null;

  private  MenuListenerChain menuListener;

  /**
   * Static and shared by all instances. Each construction flips it while Node2.toggled is set, so
   * two such constructions bring back the earlier value.
   */
  public static boolean reverseMode;
  
  public ManagedMenuBar(PdaWindow controller) {
    super();
    primaryItems = new SList();
    secondaryItems = new SList();
    customizers = new SList();
    checkItems = new SList();
    radioItems = new SList();
    toggleItems = new SList();
    extraItemsG = new SList();
    extraItemsH = new SList();

    this.controller = controller;

    if (Node2.toggled) reverseMode = !reverseMode;
  }

  public void addMenu(String menu, char mnem, SList items) {

    JMenu jm = findMenu(menu);
    // The placeholder menu is removed before the new menu is added and then added again after it,
    // so it stays at the end of the bar.
    JMenu jmPlaceHolder = findMenu(unscramble(""));

    // if it isn't already here, add the menu
    if (jm == null) {
      if (jmPlaceHolder != null) remove(jmPlaceHolder);
      
      jm = new JMenu(menu);
      jm.setMnemonic(mnem);

      for (Enumeration e = items.elements(); ;) {
        if (e.hasMoreElements()) {
          Object item = e.nextElement();
          // Entries that are not menu items are added as plain components.
          if (item instanceof JMenuItem) jm.add((JMenuItem)item);
          else jm.add((Component)item);
        }
        else break;
      }

      // this menu also gets the listener chain that refreshes the window's state
      if (menu.equalsIgnoreCase(unscramble(""))) {
        // This menu's listener chain starts with a MenuRefreshListener for the controller.
        menuListener = new MenuListenerChain(null);
        menuListener.prependPrimary(new MenuRefreshListener(controller));
        jm.addMenuListener(menuListener);
      }
      
      add(jm);
      if (jmPlaceHolder != null) add(jmPlaceHolder);
      revalidate();
      // A newly built menu already holds all its items, so no merging is needed.
      return;
    }

    // otherwise we are just merging items (if any left to do)
    mergeItems(jm, items);
  }

  public void updateMenu(String menu, SList items) {

    // Updating a menu that is not on the bar does nothing.
    JMenu jm = findMenu(menu);

    if (jm == null) {
      // can't be updating, eh..?
      return;
    }

    syncMenuItems(jm, items);
  }

  /**
   * Each incoming menu item whose text matches an item in the menu goes to replaceItem. Other
   * entries and unmatched items are skipped. After separator cleanup, a menu left with no real
   * items is taken off the bar.
   */
  protected void syncMenuItems(JMenu menu, SList items) {
    for (Enumeration e = items.elements(); ;) {
      if (e.hasMoreElements()) {
        Object item = e.nextElement();
        if (!(item instanceof JMenuItem)) continue;
        JMenuItem newer = (JMenuItem)item;
        String text = newer.getText();
        int i = indexOfItem(menu, text);
        if (i < 0) continue;
        replaceItem(menu, i, newer);
      }
      else break;
    }

    // get rid of empty separators
    removeEmptySeparators(menu);

    // Deal with the possible case that the menu has nothing but separators
    if (!hasOnlySeparators(menu)) return;
    
    remove(menu);
    revalidate();
  }

  /**
   * If the shown item is newer itself, newer is being withdrawn: the item it displaced is put back
   * at the same index, or newer is simply removed. Otherwise newer is buried under the shown item
   * and is only taken out of that item's stack. Example: A is shown, B merges over it (B→[A]),
   * then C merges over B (C→[A,B]). Syncing C restores B with B→[A], while syncing B instead
   * leaves C shown with C→[A].
   */
  protected void replaceItem(JMenu menu, int i, JMenuItem newer) {
    if (newer == menu.getItem(i)) {
      JMenuItem before = takeReplacement(newer);
      if (before == null) {
        menu.remove(newer);
        return;
      }
      menu.insert(before, i);
      menu.remove(newer);
      return;
    }

    if (displacedItems == null) return;

    // Remove from the Stack but leave the rest of the stack alone
    
    Stack stack = (Stack) displacedItems.get(menu.getItem(i));
    if (stack == null) return;
    removeFromStack(stack, newer);
    if (stack.isEmpty())
      displacedItems.remove(menu.getItem(i));
  }

  /**
   * Pops items until the first one identical to newer, then pushes the rest back, so their order
   * is kept. If newer is absent, the stack ends up unchanged.
   */
  public void removeFromStack(Stack stack, Object newer) {
    Stack temp = new Stack();
    
    // drop the first occurrence of newer, keeping the order of the rest
    while (true) {
      if (stack.isEmpty()) break;
      Object something = stack.pop();
      if (something == newer) break;
      temp.push(something);
    }
    
    while (true) {
      if (temp.isEmpty()) return;
      stack.push(temp.pop());
    }
  }

  /**
   * JMenu.getItem returns null for separators. The scan runs from the bottom up and removes a
   * separator at index 0 or one that directly follows another, so runs shrink to one. Example:
   * [sep,X,sep,sep,Y] becomes [X,sep,Y]. For the specially named menu the scan skips the last
   * three positions. The trims of the first and last entries below apply to every menu.
   */
  protected void removeEmptySeparators(JMenu menu) {

    // one menu keeps its last separators untouched
    int g = menu.getText().equalsIgnoreCase(unscramble("")) ?
      menu.getItemCount()-4 : menu.getItemCount()-1;
    
    for (int i = g; ;) {
      if (i >= 0) {

        if (menu.getItem(i) == null) {
          if (i == 0 || menu.getItem(i-1) == null)
            menu.remove(i);
        }
        
      }
      else { 
        int len = menu.getItemCount();
        // get rid of separator at the top or bottom if any
        if (len > 0 && menu.getItem(0) == null)
          menu.remove(0);
        if (menu.getItemCount() > 0 && menu.getItem(menu.getItemCount()-1) == null)
          menu.remove(menu.getItemCount()-1);

        return;
      }

      --i;
    }
    
  }

  /**
   * Also true for an empty menu, so syncMenuItems removes empty menus as well.
   */
  protected boolean hasOnlySeparators(JMenu menu) {
    for (int i=0;;) {
      if (i >= menu.getItemCount()) return true;
      if (menu.getItem(i) instanceof JMenuItem) return false;
      ++i;
    }
  }

  /**
   * Non-menu-item entries become separators, and items with new text are appended. An item whose
   * text matches an existing one is swapped in at that index and the old item is recorded. In the
   * specially named menu, new entries go at findSeparatorIndex, so its bottom section stays at the
   * bottom.
   */
  protected void mergeItems(JMenu menu, SList mergeText) {
    for (Enumeration e = mergeText.elements(); ;) {
      if (e.hasMoreElements()) {
        Object item = e.nextElement();
        if (!(item instanceof JMenuItem)) {
          if (menu.getText().equalsIgnoreCase(unscramble("")))
            menu.insertSeparator(findSeparatorIndex(menu));
          else menu.addSeparator();
          continue;
        }

        JMenuItem newer = (JMenuItem)item;
        String text = newer.getText();
        int i = indexOfItem(menu, text);
        if (i < 0) {
          if (menu.getText().equalsIgnoreCase(unscramble("")))
            menu.insert(newer, findSeparatorIndex(menu));
          else menu.add(newer);
        }
        else swapItem(menu, i, newer);
      }
      else break;
    }
  }

  // index of the second separator counted from the bottom, or 0 if there is none
  protected int findSeparatorIndex(JMenu menu) {
    // Inserting at the returned index places the new entry just above that separator. Example:
    // [A,sep,B,sep,C] returns 1, giving [A,new,sep,B,sep,C]. With fewer than two separators the
    // entry goes to the top.
    int sepCount = 0;
    for (int i=menu.getItemCount()-1; i >= 0; --i) {
      if (menu.getItem(i) == null) ++sepCount;
      if (sepCount >= 2) return i;
    }

    return 0;
  }
  
  protected void swapItem(JMenu menu, int i, JMenuItem newer) {
    JMenuItem old = menu.getItem(i);
    // The old item is recorded before the swap. Inserting at i moves it to i+1, and it is then
    // removed by reference.
    recordReplacement(newer, old);
    menu.insert(newer, i);
    menu.remove(old);
  }
  
  /**
   * Case-sensitive match on the menu text; the first match wins.
   */
  public JMenu findMenu(String str) {
    for (int i=0;; ++i) {
      if (i < getMenuCount()) {
        JMenu jm = getMenu(i);
        if (jm.getText().equals(str)) return jm;
      }
      else return null;
    }
  }

  /**
   * Separators are skipped because getItem returns null for them, and null text never matches.
   */
  public int indexOfItem(JMenu menu, String str) {
    if (str == null) return -1;
    
    for (int i=0; ;++i) {
      if (i >= menu.getItemCount()) break;
      AbstractButton item = menu.getItem(i);
      if (item != null && item.getText().equals(str)) return i;
    }
    return -1;
  }

  /**
   * If the replaced item had itself displaced others, its stack is moved under the new key with
   * replaced pushed on top, so one stack holds the whole chain.
   */
  protected void recordReplacement(JMenuItem future,
                                      JMenuItem replaced) {
    if (displacedItems == null) displacedItems = new Hashtable();
    
    Stack item = (Stack) displacedItems.get(replaced);
    if (item == null) {
      Stack tra = new Stack();
      tra.push(replaced);
      displacedItems.put(future, tra);
      return;
    }

    item.push(replaced);

    displacedItems.remove(replaced);
    
    displacedItems.put(future, item);
  }

  /**
   * Pops the most recently displaced item and removes the key's entry. Any remaining stack is
   * stored again under the restored item, so a later withdrawal of that item can restore the next
   * one. An empty stack is dropped.
   */
  protected JMenuItem takeReplacement(JMenuItem key) {
    if (displacedItems == null) return null;

    Stack item = (Stack) displacedItems.get(key);
    if (item == null) return null;
    if (item.isEmpty()) {
      displacedItems.remove(key);
      return null;
    }

    JMenuItem replacement = (JMenuItem) item.pop();

    // now remove the key whose replacement we took
    // If the menu item has nothing remaining to replace it,
    // then it remains removed

    displacedItems.remove(key);
    
    if (item.isEmpty()) {
      displacedItems.remove(replacement);
      return replacement;
    }
    

    // Push the now updated stack back into the hashtable
    
    displacedItems.put(replacement, item);
    return replacement;
  }

  public void addPrimaryItem(JMenuItem item) {
    primaryItems.add(item);
  }

  public void addPrimaryItemToo(JMenuItem item) {
    primaryItems.add(item);
  }

  public void removePrimaryItem(JMenuItem item) {
    primaryItems.remove(item);
  }

  public void setPrimaryEnabled(boolean enabled) {
    for (Enumeration e = primaryItems.elements(); ;) {
      if (e.hasMoreElements()) ((JMenuItem)e.nextElement()).setEnabled(enabled);
      else break;
    }
  }
  
  public void addSecondaryItem(JMenuItem item) {
    secondaryItems.add(item);
  }

  public void removeSecondaryItem(JMenuItem item) {
    secondaryItems.remove(item);
  }

  public void setSecondaryEnabled(boolean enabled) {
    for (Enumeration e = secondaryItems.elements(); ;) {
      if (e.hasMoreElements()) ((JMenuItem)e.nextElement()).setEnabled(enabled);
      else break;
    }
  }

  public void addCustomizer(ItemStore customizer) {
    // New customizers go to the front, so index 0 always holds the one added last.
    customizers.pushFront(customizer);
  }

  public void removeCustomizer(ItemStore customizer) {
    customizers.remove(customizer);
  }

  public void notifyCustomizer(String item) {
    // Only the front customizer is notified, and nothing happens when the list is empty.
    if (!customizers.isEmpty()) ((ItemStore)customizers.at(0)).add(item);
  }
  
  public SList getCustomizerItems() {
    // Returns a fresh empty list rather than null when no customizer is registered.
    if (customizers.isEmpty()) return new SList();
    return ((ItemStore)customizers.at(0)).getItems();
  }

  public MenuListenerChain getMenuListener() {
    return menuListener;
  }

  public void addCheckItem(JMenuItem checkbox) {
    checkItems.add(checkbox);
  }

  public void removeCheckItem(JMenuItem checkbox) {
    checkItems.remove(checkbox);
  }

  public void setCheckItemsSelected(boolean check) {
    for (Enumeration e = checkItems.elements(); ;) {
      if (e.hasMoreElements()) ((JMenuItem)e.nextElement()).setSelected(check);
      else break;
    }
  }

  public void addRadioItem(JMenuItem radio) {
    radioItems.add(radio);
  }

  public void removeRadioItem(JMenuItem radio) {
    radioItems.remove(radio);
  }

  public void setRadioItemsSelected(boolean check) {
    for (Enumeration e = radioItems.elements(); ;) {
      if (e.hasMoreElements()) ((JMenuItem)e.nextElement()).setSelected(check);
      else break;
    }
  }

  public void addToggleItem(JMenuItem toggle) {
    toggleItems.add(toggle);
  }

  public void removeToggleItem(JMenuItem toggle) {
    toggleItems.remove(toggle);
  }

  public void setToggleItemsSelected(boolean check) {
    for (Enumeration e = toggleItems.elements(); ;) {
      if (e.hasMoreElements()) ((JMenuItem)e.nextElement()).setSelected(check);
      else break;
    }
  }

  public void addExtraGItem(JMenuItem check) {
    extraItemsG.add(check);
  }
  
  public void removeExtraGItem(JMenuItem check) {
    extraItemsG.remove(check);
  }
  
  public void setExtraGSelected(boolean check) {
    for (Enumeration e = extraItemsG.elements(); ;) {
      if (e.hasMoreElements()) ((JMenuItem)e.nextElement()).setSelected(check);
      else break;
    }
  }

  public void addExtraHItem(JMenuItem check) {
    extraItemsH.add(check);
  }
  
  public void removeExtraHItem(JMenuItem check) {
    extraItemsH.remove(check);
  }
  
  public void setExtraHSelected(boolean check) {
    for (Enumeration e = extraItemsH.elements(); ;) {
      if (e.hasMoreElements()) ((JMenuItem)e.nextElement()).setSelected(check);
      else break;
    }
  }

  // decodes an obfuscated string literal
  private static String unscramble(String garbled) {
    char[] stuff = garbled.toCharArray();
    for (int i=0, len=stuff.length; i<len; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 98; break;
        case 1: key = 67; break;
        case 2: key = 41; break;
        case 3: key = 11; break;
        default: key = 106; break;
      }
      stuff[i] ^= key;
    }
    return new String(stuff);
  }
}
