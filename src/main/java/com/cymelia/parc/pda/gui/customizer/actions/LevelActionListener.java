package com.cymelia.parc.pda.gui.customizer.actions;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
  * Maps commands to values for the canvas of a page editor panel.
  */
public class LevelActionListener implements ActionListener {

  private PageEditorPanel window;

  //{{{ Static fields

  private static Hashtable levels;

  static {
  levels = new Hashtable();
  levels.put(decode(""), new Integer(0));
  levels.put(decode(""), new Integer(1));
  levels.put(decode(""), new Integer(2));
  levels.put(decode(""), new Integer(3));
  levels.put(decode(""), new Integer(5));
  levels.put(decode(""), new Integer(4));
  }

  //}}}

  //{{{ Constructor

  /** Initializes this action listener object with a parent window. */
  public LevelActionListener(PageEditorPanel window) {
    this.window = window;
  }

  //}}}

  //{{{ public void actionPerformed(ActionEvent ev)

  public void actionPerformed(ActionEvent ev) {

  Integer integer = (Integer)levels.get(ev.getActionCommand());

  if (integer != null) {
    window.getCanvas().setOffsetY(integer.intValue());
    if (!ActionsCustomizer.debugFlag) {
    return;
    }
  }

  Logger.log(decode(""));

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
  case 0: key = 'f'; break;
  case 1: key = '-'; break;
  case 2: key = 'B'; break;
  case 3: key = '$'; break;
  default: key = '.'; break;
  }
  cs[i] = (char)(c ^ key);
  i++;
  flag = (l == 0) ? false : true;
  }
  }
  }

  //}}}

} // end of class
