package com.cymelia.parc.pda.gui.customizer.actions;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
  * Handles memory commands for a page editor panel.
  */
public class MemoryActionListener implements ActionListener {

  private PageEditorPanel window;

  //{{{ Constructor

  /** Initializes this action listener object with a parent window. */
  public MemoryActionListener(PageEditorPanel window) {
    this.window = window;
  }
    
  //}}}

  //{{{ public void actionPerformed(ActionEvent ev)

  public void actionPerformed(ActionEvent ev) {

  String command = ev.getActionCommand();

  // {{{ The actual menu items

  // Display memory usage and prompt the user to invoke garbage
  // collection immediately.
  if (command.equals(decode(""))) {
    Runtime runtime = Runtime.getRuntime();
    long free = runtime.freeMemory();
    long total = runtime.totalMemory();
    int used = (int)Math.floor((double)free / (double)total * 100);
    StringBuffer message = new StringBuffer(decode(""));
    message.append(free).append(decode(""))
      .append(decode("")).append(total - free).append(decode(""))
      .append(decode("")).append(total).append(decode(""))
      .append(used).append(decode(""))
      .append(decode(""));
    int response = JOptionPane.showConfirmDialog(window, message.toString(),
      decode(""), JOptionPane.YES_NO_OPTION);
    if (response == JOptionPane.YES_OPTION) {
      Logger.log(decode(""));
      runtime.gc();
    }
    return;
  }

  // Show an information message.
  if (command.equals(decode(""))) {
    JOptionPane.showMessageDialog(window, 
      decode(""),
      decode(""), JOptionPane.INFORMATION_MESSAGE);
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
  case 0: key = 'w'; break;
  case 1: key = 'f'; break;
  case 2: key = 'w'; break;
  case 3: key = '['; break;
  default: key = 127; break;
  }
  cs[i] = (char)(c ^ key);
  i++;
  flag = (l == 0) ? false : true;
  }
  }
  }

  //}}}

} // end of class
