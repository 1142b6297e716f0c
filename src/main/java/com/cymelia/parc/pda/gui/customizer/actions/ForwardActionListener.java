package com.cymelia.parc.pda.gui.customizer.actions;

import com.cymelia.parc.pda.gui.PageEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  * Passes one command event on to a page editor panel.
  */
public class ForwardActionListener implements ActionListener {

  private PageEditorPanel window;

  //{{{ Constructor

  /** Initializes this action listener object with a parent window. */
  public ForwardActionListener(PageEditorPanel window) {
    this.window = window;
  }
    
  //}}}

  //{{{ public void actionPerformed(ActionEvent ev)

  public void actionPerformed(ActionEvent ev) {

  // {{{ The actual menu items

  // Hand the event on to the panel.
  if (ev.getActionCommand().equals(decode(""))) {
    window.onOpen(ev);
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
  case 0: key = 29; break;
  case 1: key = 4; break;
  case 2: key = 28; break;
  case 3: key = 'C'; break;
  default: key = 27; break;
  }
  cs[i] = (char)(c ^ key);
  i++;
  flag = (l == 0) ? false : true;
  }
  }
  }

  //}}}

} // end of class
