/*
 * Shows a plain JTextArea in a dialog with OK and Cancel buttons, an edit menu and keyboard
 * shortcuts, and exposes the text through getText and the cancel flag through isCancelled. setUp
 * builds the text area first, because createEditMenu and installKeymap look up actions on it by
 * name. Both buttons share one DialogCloseListener, and a child keymap binds a CloseWithSaveAction
 * and a CloseWithoutSaveAction on top of the area's inherited bindings.
 */
package com.cymelia.parc.pda.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

/**
 * An editable dialog that contains a single plain text area, OK and
 * Cancel buttons, an edit menu and keyboard shortcuts.
 */
public class TextInputDialog extends JDialog {

  protected UndoManager undoManager;

  protected UndoMenuAction editListener;

  protected RedoMenuAction editHandler;

  /**
   * Set to false by each show; isCancelled reports it.
   */
  protected boolean cancelled;

  /**
   * Public so callers can reach the area directly; setUp creates it.
   */
  public JTextArea textArea;

  /**
   * The (Frame) cast picks the JDialog constructor that takes a Frame owner, since a bare null
   * would match more than one; the dialog has no owner and starts with empty text.
   */
  public TextInputDialog(String title, boolean modal) {
      super((Frame) null, title, modal);
      PlainDocument doc = new PlainDocument();
      setUp(title, "", doc);
  }

  /**
   * Same as the two-argument form, but seeds the area with the given text.
   */
  public TextInputDialog(String title, boolean modal, String text) {
    super((Frame) null, title, modal);
    PlainDocument doc = new PlainDocument();
    setUp(title, text, doc);
  }


  protected void setUp(String title, String text,
		       PlainDocument doc)  {

    setTitle((title != null ? title : xorString("")));

	// The area must exist before createMenuBar and installKeymap, which search its actions.
	textArea = new JTextArea(text);
	JComponent component = new JScrollPane(textArea);

      component.setPreferredSize(new Dimension(400, 200));
      JPanel mainPane = new JPanel(new BorderLayout());
      mainPane.add(component, xorString(""));

      JPanel southPane = new JPanel(new BorderLayout());
      JButton okButton = new JButton(xorString(""));
      JButton cancelButton = new JButton(xorString(""));
      southPane.add(okButton, xorString(""));
      southPane.add(cancelButton, xorString(""));

      mainPane.add(southPane, xorString(""));
      // One listener instance handles both buttons.
      DialogCloseListener dcl = new DialogCloseListener(this);
      okButton.addActionListener(dcl);
      cancelButton.addActionListener(dcl);
      setContentPane(mainPane);

      undoManager = new UndoManager();
      createMenuBar();
      installKeymap();

      doc.addUndoableEditListener(new UndoEditListener(this));
      addWindowListener(new EditorFocusListener(this));

      pack();
  }

  /**
   * Creates the menubar for the editor panel 
   */
  protected void createMenuBar() {
    final JMenuBar menubar = new JMenuBar();
    menubar.add(createEditMenu());

    setJMenuBar(menubar);
  }

  /**
   * Each entry tries a second name when the first is not found; if both are missing, action is
   * null and putValue throws NullPointerException.
   */
  protected JMenu createEditMenu() {
    JMenu menu = new JMenu(xorString(""));
    menu.setMnemonic('E');
    Action action = findAction(xorString(""));
    if (action == null) {
	action = findAction(xorString(""));
    }
    action.putValue(xorString(""), xorString(""));
    menu.add(action);

    action = findAction(xorString(""));
    if (action == null) {
	action = findAction(xorString(""));
    }
    action.putValue(xorString(""), xorString(""));
    menu.add(action);

    action = findAction(xorString(""));
    if (action == null) {
	action = findAction(xorString(""));
    }
    action.putValue(xorString(""), xorString(""));
    menu.add(action);

    menu.addSeparator();
    action = findAction(xorString(""));
    if (action == null) {
	action = findAction(xorString(""));
    }
    action.putValue(xorString(""), xorString(""));
    menu.add(action);

    return menu;
  }

  /**
   * Installs a keymap into the textpane. The additional keymap acts as
   * to override inherited bindings. 
   */
  protected void installKeymap() {
    // The child keymap inherits from the area's current one, so keys not bound here still resolve
    // through it.
    final JTextComponent c = textArea;
    Keymap parent = c.getKeymap();
    Keymap map = JTextComponent.addKeymap(xorString(""), parent);
 
    Action action = findAction(xorString(""));
    map.addActionForKeyStroke(KeyStroke.getKeyStroke('A', 
						     InputEvent.CTRL_MASK), action);
    action = findAction(xorString(""));
    map.addActionForKeyStroke(KeyStroke.getKeyStroke('B', 
						     InputEvent.CTRL_MASK), action);
    action = findAction(xorString(""));
    map.addActionForKeyStroke(KeyStroke.getKeyStroke('E', 
						     InputEvent.CTRL_MASK), action);
    action = findAction(xorString(""));
    map.addActionForKeyStroke(KeyStroke.getKeyStroke('F', 
						     InputEvent.CTRL_MASK), action);
    action = findAction(xorString(""));
    map.addActionForKeyStroke(KeyStroke.getKeyStroke('N', 
						     InputEvent.CTRL_MASK), action);
    action = findAction(xorString(""));
    map.addActionForKeyStroke(KeyStroke.getKeyStroke('P', 
						     InputEvent.CTRL_MASK), action);

    // One CloseWithSaveAction serves Ctrl+Enter, End and Insert, taking precedence over the
    // parent's bindings for those keys.
    action = new CloseWithSaveAction(this);
    map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 
						     InputEvent.CTRL_MASK), action);
     
    map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), action);
    map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), action);

    // Escape and Ctrl+C both map to one CloseWithoutSaveAction, which overrides any parent binding
    // for Ctrl+C.
    action = new CloseWithoutSaveAction(this);
    map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), action);
    map.addActionForKeyStroke(KeyStroke.getKeyStroke('C', 
						     InputEvent.CTRL_MASK), action);
 
    textArea.setKeymap(map);
  }

  /**
   * Linear scan returning the first action whose String value under the lookup key equals name, or
   * null. A non-String value throws ClassCastException and a null value throws
   * NullPointerException.
   */
  protected Action findAction(String name){
    final JTextComponent c = textArea;
    Action[] actions = c.getActions();
    for(int i=0;i!=actions.length;i++)
      {
	Action action = actions[i];
	if(((String)(action.getValue(xorString(""))))
	   .equals(name)) return action;
      }
    return null;
  }

  /**
   * Return plain text
   */
  public String getText() {
    // Returns the current contents whether or not the dialog was cancelled; isCancelled tells the
    // two cases apart.
    return textArea.getText();
  }

  /**
   * Resetting on every show keeps a cancel from an earlier showing from carrying over.
   */
  public void show() {
    cancelled = false;
    super.show();
  }

  public void setVisible(boolean flag) {
    super.setVisible(flag);
  }
  
  public boolean isCancelled() {
    return cancelled;
  }
  
  /**
   * The same XOR scheme as in the other classes, with its own five keys.
   */
  private static String xorString(String in) {
      char c[] = in.toCharArray();
      int key;
      for(int i = 0, n = c.length; i < n; i++) {
          switch(i%5) {
            case 0: key = 0x5d; break;
            case 1: key = 0x3b; break;
            case 2: key = 0x26; break;
            case 3: key = 0x25; break;
            default: key = 0x03; break;
          }
          c[i] ^= key;
      }
      return new String(c);
  }
}
