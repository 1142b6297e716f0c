package com.cymelia.parc.pda.gui.customizer.actions;

import com.cymelia.parc.pda.gui.PageEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
  * Handles check box menu commands for a page editor panel.
  */
public class ToggleActionListener implements ActionListener {

  private PageEditorPanel window;

  //{{{ Constructor

  /** Initializes this action listener object with a parent window. */
  public ToggleActionListener(PageEditorPanel window) {
    this.window = window;
  }

  //}}}

  //{{{ public void actionPerformed(ActionEvent ev)

  public void actionPerformed(ActionEvent ev) {

  // {{{ The actual menu items

  // Each command passes the check box's selected state on.
  String command = ev.getActionCommand();
  boolean state = ((JCheckBoxMenuItem)ev.getSource()).isSelected();

  if (command.equals(decode(""))) {
    window.setRedirected(state);
    return;
  }

  if (command.equals(decode(""))) {
    window.setCompression(state);
    return;
  }

  if (command.equals(decode(""))) {
    window.setScriptingFlag(state);
    return;
  }

  if (command.equals(decode(""))) {
    window.setSmoothing(state);
    return;
  }

  if (command.equals(decode(""))) {
    window.getCanvas().setEditing(state);
    return;
  }

  // }}}

  }

  //}}}

  //{{{ Decode a string

  /** Decodes a string that was XORed with a five-character key. */
  private static String decode(final String s) {
  char[] cs = (s).toCharArray();
  final int l = cs.length;
  boolean flag = (l <= 1) ? false : true;
  int i = 0;
  while (true) {
  if (flag) {
  if (i >= l) return new String(cs);
  flag = false;
  } else {
  char c = cs[i];
  char key;
  switch (i % 5) {
  case 0: key = '1'; break;
  case 1: key = 'Z'; break;
  case 2: key = 'X'; break;
  case 3: key = '\u0003'; break;
  default: key = '\u001a'; break;
  }
  cs[i] = (char)(c ^ key);
  i++;
  flag = (l == 0) ? false : true;
  }
  }
  }

  //}}}

} // end of class
