package com.cymelia.parc.pda.gui.customizer.actions;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.ColorPaletteDialog;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  * Handles selection, canvas, print and color commands for a page editor panel.
  */
public class EditActionListener implements ActionListener {

  private PageEditorPanel window;

  //{{{ Constructor

  /** Initializes this action listener object with a parent window. */
  public EditActionListener(PageEditorPanel window) {
    this.window = window;
  }

  //}}}

  //{{{ public void actionPerformed(ActionEvent ev)

  public void actionPerformed(ActionEvent ev) {

  String command = ev.getActionCommand();
  DrawingCanvas canvas = window.getCanvas();
  DList selection = canvas.getSelection();

  // Raise the thread priority while the command runs; the previous
  // priority is restored afterwards.
  int priority = PdaUtils.boostThreadPriority();
  try {

  // {{{ The actual menu items

  // Copy a clone of the current selection to the clipboard.
  if (command.equals(decode(""))) {
    if ((selection != null) && (!selection.isEmpty())) {
      window.setClipboard((DList)selection.clone());
    }
    return;
  }

  // Pass fixed values on to the canvas.
  if (command.equals(decode(""))) {
    canvas.setOffsetX(9);
    return;
  }
  if (command.equals(decode(""))) {
    canvas.setOffsetX(10);
    return;
  }
  if (command.equals(decode(""))) {
    canvas.setOffsetX(11);
    return;
  }
  if (command.equals(decode(""))) {
    canvas.setOffsetX(12);
    return;
  }

  // Print the selection.
  if (command.equals(decode(""))) {
    window.printSelection(false);
    return;
  }

  // Print the selection in the other mode.
  if (command.equals(decode(""))) {
    window.printSelection(true);
    return;
  }

  // Show the color palette for the canvas renderer.
  if (command.equals(decode(""))) {
    Frame parent = null;
    if (window.getParent() instanceof Frame) {
      parent = (Frame)window.getParent();
    }
    ColorPaletteDialog.showColorPalette(parent, canvas.getRenderer());
    window.repaint();
    return;
  }

  // }}}

  }
  finally {
    PdaUtils.setThreadPriority(priority);
  }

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
  case 0: key = '6'; break;
  case 1: key = 'p'; break;
  case 2: key = '\t'; break;
  case 3: key = '|'; break;
  default: key = 'd'; break;
  }
  cs[i] = (char)(c ^ key);
  i++;
  flag = (l == 0) ? false : true;
  }
  }
  }

  //}}}

} // end of class
