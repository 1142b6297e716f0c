package com.cymelia.parc.pda.gui.customizer.actions;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.PdaWindow;
import com.cymelia.parc.pda.gui.StyledTextDialog;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JFrame;

/**
  * Handles bitmap and canvas commands for a page editor panel.
  */
public class ImageActionListener implements ActionListener {

  private PageEditorPanel window;

  //{{{ Static declarations

  private static Hashtable commands;

  static {
  commands = new Hashtable();
  commands.put(decode(""), new Integer(1));
  commands.put(decode(""), new Integer(2));
  commands.put(decode(""), new Integer(3));
  commands.put(decode(""), new Integer(4));
  commands.put(decode(""), new Integer(5));
  commands.put(decode(""), new Integer(6));
  }

  //}}}

  //{{{ Constructor

  /** Initializes this action listener object with a parent window. */
  public ImageActionListener(PageEditorPanel window) {
    this.window = window;
  }

  //}}}

  //{{{ public void actionPerformed(ActionEvent ev)

  public void actionPerformed(ActionEvent ev) {

  boolean debug = ActionsCustomizer.debugFlag;

  String command = ev.getActionCommand();

  // {{{ The actual menu items

  // Open the dialog and insert the bitmap it produces.
  if (command.equals(decode(""))) {
    PdaWindow pdaWin = window.getFrame();
    if (pdaWin instanceof JFrame) {
      StyledTextDialog dialog = new StyledTextDialog(decode(""), (JFrame)pdaWin, true, null);
      if (debug) {
      return;
      }
      dialog.show();
      if (!dialog.isCancelled()) {
        // Insert the bitmap into the editor if it's non-empty.
        Bitmap bitmap = dialog.copyToBitmap();
        if ((bitmap != null) && (bitmap.getWidth() >= 1) && (bitmap.getHeight() >= 1)) {
          window.addItem(bitmap);
        }
      }
    }
    return;
  }

  // Resolve the current node, if there is one.
  if (command.equals(decode(""))) {
    Node2 node = Bitmap.findCurrent();
    if (node != null) {
      node.resolve();
    }
    return;
  }

  // Map the command to a value and pass it on to the canvas.
  Integer integer = (Integer)commands.get(command);
  if (integer != null) {
    window.getCanvas().setOffsetX(integer.intValue());
    if (!debug) {
    return;
    }
  }

  // }}}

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
  case 0: key = 't'; break;
  case 1: key = ']'; break;
  case 2: key = 'Z'; break;
  case 3: key = ';'; break;
  default: key = 'W'; break;
  }
  cs[i] = (char)(c ^ key);
  i++;
  flag = (l == 0) ? false : true;
  }
  }
  }

  //}}}

} // end of class
