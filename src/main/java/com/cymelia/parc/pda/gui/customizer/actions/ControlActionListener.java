/*
 * Routes menu commands from a page editor panel by matching each command against decoded strings.
 * Three commands interrupt, suspend or resume the panel's interpreter thread, and one types text.
 * Three swap the customizer in slot 1 of the frame's customizer collection, and one adds a menu
 * customizer. Any command that does not return is printed.
 */
package com.cymelia.parc.pda.gui.customizer.actions;

import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.ToolbarAddon;
import com.cymelia.parc.pda.gui.customizer.edit.EditCustomizer;
import com.cymelia.parc.pda.gui.customizer.menu.MenuCustomizer;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeCustomizer;
import com.cymelia.parc.pda.gui.customizer.tools.zzzztCustomizer;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  * Handles interpreter thread and customizer commands for a page editor panel.
  */
public class ControlActionListener implements ActionListener {

  private PageEditorPanel window;

  //{{{ Constructor

  /** Initializes this action listener object with a parent window. */
  public ControlActionListener(PageEditorPanel window) {
    this.window = window;
  }

  //}}}

  //{{{ public void actionPerformed(ActionEvent ev)

  public void actionPerformed(ActionEvent ev) {

  String command = ev.getActionCommand();

  // {{{ The actual menu items

  if (command.equals(decode(""))) {
    // There is no return here, so the command is still tested against the later branches and is
    // printed if none of them match.
    window.getInterpreterThread().interrupt();
  }

  if (command.equals(decode(""))) {
    window.getInterpreterThread().suspend();
    return;
  }

  if (command.equals(decode(""))) {
    window.getInterpreterThread().resume();
    return;
  }

  if (command.equals(decode(""))) {
    // On other OS kinds the command is taken but nothing happens.
    if (PdaUtils.isOsKindTwo()) {
      window.typeText(decode(""));
    }
    return;
  }

  if (command.equals(decode(""))) {
    // Replace the customizer at index 1 with a new one.
    IWApplicationCustom root = (IWApplicationCustom)window.getFrame();
    // The old customizer must be read and reverted before put overwrites slot 1; once the new one
    // is stored, at(1) returns the new one. The frame must be an IWApplicationCustom, or the cast
    // throws.
    root.revertCustomizer((ToolbarAddon)root.getCustomizers().at(1));
    root.getCustomizers().put(1, new EditCustomizer(window));
    root.applyCustomizer((ToolbarAddon)root.getCustomizers().at(1));
    return;
  }

  if (command.equals(decode(""))) {
    IWApplicationCustom root = (IWApplicationCustom)window.getFrame();
    root.revertCustomizer((ToolbarAddon)root.getCustomizers().at(1));
    root.getCustomizers().put(1, new zzzztCustomizer(window));
    root.applyCustomizer((ToolbarAddon)root.getCustomizers().at(1));
    return;
  }

  if (command.equals(decode(""))) {
    IWApplicationCustom root = (IWApplicationCustom)window.getFrame();
    root.revertCustomizer((ToolbarAddon)root.getCustomizers().at(1));
    root.getCustomizers().put(1, new ScanScribeCustomizer(window));
    root.applyCustomizer((ToolbarAddon)root.getCustomizers().at(1));
    return;
  }

  if (command.equals(decode(""))) {
    IWApplicationCustom root = (IWApplicationCustom)window.getFrame();
    MenuCustomizer menu = new MenuCustomizer(window);
    // The menu customizer is added to the collection instead of replacing slot 1.
    root.getCustomizers().add(menu);
    root.applyCustomizer(menu);
    return;
  }

  // Print commands that are not handled.
  System.out.println(command);

  // }}}

  }

  //}}}

  //{{{ Decode a string

  /** Decodes a string that was XORed with a five-character key. */
  private static String decode(final String s) {
  char[] cs = (s).toCharArray();
  final int l = cs.length;
  // A one-character string starts in the XOR branch; longer strings start with a bounds check.
  boolean flag = (l <= 1) ? false : true;
  int i = 0;
  while (true) {
  if (flag) {
  if (i >= l) return new String(cs);
  flag = false;
  } else {
  char c = cs[i];
  char key;
  // The key is chosen by i % 5. For example, index 7 uses the case 2 key, 2. Running the XOR again
  // on the result gives back the input.
  switch (i % 5) {
  case 0: key = 'G'; break;
  case 1: key = 23; break;
  case 2: key = 2; break;
  case 3: key = 23; break;
  default: key = '0'; break;
  }
  cs[i] = (char)(c ^ key);
  i++;
  flag = (l == 0) ? false : true;
  }
  }
  }

  //}}}

} // end of class
