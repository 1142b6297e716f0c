/*
 * Hosts a styled-text editor in a dialog and can render what was typed into a Bitmap. setUp builds
 * the editor on the given document or a new one, then the menus and the keymap, which look up
 * actions on that editor, so the editor must come first. The style, font, size and color actions
 * work on the default style of a lazily built StyleContext seeded from static defaults.
 * renderBitmap paints the editor offscreen with the selection and caret hidden, then wraps the
 * image, optionally trimmed and copied.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.PixelBitmap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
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
import javax.swing.KeyStroke;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.undo.UndoManager;

/**
 * An interactive dialog for editing styled text, with edit, style,
 * font, size and color menus.
 */
public class StyledTextDialog extends JDialog {

  /**
   * The text pane that findAction searches for actions and that renderBitmap paints.
   */
  protected DocumentTextPane editor;

  /**
   * Created in setUp before the menus build the undo and redo actions and before the undo listener
   * is attached to the document.
   */
  protected UndoManager undoManager;

  protected UndoAction2 undoAction;

  protected RedoPanelAction redoAction;

  /**
   * Set to false by each show; isCancelled reports it.
   */
  protected boolean cancelled;

  // Attribute values
  protected StyleContext styleContext;

  /**
   * The static defaults are read only once, when getStyleContext first builds the context; later
   * changes do not reach an existing context. A null family leaves the family attribute unset.
   */
  protected static String defaultFontFamily;

  protected static int defaultFontSize = 12; 
  
  protected static boolean defaultBold=false;

  protected static boolean defaultItalic=false;

  protected static boolean defaultUnderline=false;

  /**
   * Stored as a packed RGB int; Color(int) ignores the alpha byte, so the default style's
   * foreground is opaque.
   */
  protected static int defaultForeground = Color.black.getRGB(); 

  public StyledTextDialog(String title, Frame owner, boolean modal,
                          DefaultStyledDocument doc) {
    super(owner,title, modal);
    setUp(title, doc);
  }

  /**
   * A null title gets a fallback and a null document is replaced by an empty one built on this
   * dialog's StyleContext. When a document is supplied, the menu actions still use this dialog's
   * own default style.
   */
  protected void setUp(String title, DefaultStyledDocument doc) {
    setTitle((title != null ? title : xorString("")));
    if (doc==null) {
	// Create an empty document
	doc=new DefaultStyledDocument(getStyleContext());
    }

    // Must be created before createMenuBar and installKeymap, because findAction reads this
    // editor's action list.
    editor=new DocumentTextPane(this, doc); 

    JComponent component = new JScrollPane(editor);
    component.setPreferredSize(new Dimension(400, 200));
    JPanel mainPane = new JPanel(new BorderLayout());
    mainPane.add(component, xorString(""));

    JPanel southPane = new JPanel(new BorderLayout());
    JButton okButton = new JButton(xorString(""));
    JButton cancelButton = new JButton(xorString(""));
    southPane.add(okButton, xorString(""));
    southPane.add(cancelButton, xorString(""));

    mainPane.add(southPane, xorString(""));
    VisibilityActionListener al = new VisibilityActionListener(this);
    okButton.addActionListener(al);
    cancelButton.addActionListener(al);

    setContentPane(mainPane);

    undoManager = new UndoManager();
    createMenuBar();
    installKeymap();

    doc.addUndoableEditListener(new DocumentUndoListener(this));
    addWindowListener(new WindowFocusListener(this));

    pack();
  }

  /**
   * Creates the menubar for the editor panel 
   */
  protected void createMenuBar() {
    // Menus appear left to right in the order added: edit, style, font, size, color.
    final JMenuBar menubar = new JMenuBar();
    menubar.add(createEditMenu());
    menubar.add(createStyleMenu());
    // Font Menu
    menubar.add(createFontMenu());
    // Size Menu
    menubar.add(createSizeMenu());
    // Color Menu
    menubar.add(createColorMenu());

    setJMenuBar(menubar);
  }

  /**
   * Undo and redo are this class's own actions; the other four come from the editor, with a second
   * name tried when the first is missing. If both names are missing, action is null and putValue
   * throws NullPointerException.
   */
  protected JMenu createEditMenu() {
    JMenu menu = new JMenu(xorString(""));
    menu.setMnemonic('E');
    undoAction = new UndoAction2(this);
    menu.add(undoAction);
    redoAction = new RedoPanelAction(this);
    menu.add(redoAction);

    menu.addSeparator();
    
    // look the remaining actions up in the editor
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
   * Each entry uses the editor's action when it has one, otherwise a new toggle acting on the
   * default style.
   */
  protected JMenu createStyleMenu() {
    JMenu menu = new JMenu(xorString(""));
    menu.setMnemonic('S');

    Style defaultStyle = getDefaultStyle();
    Action action = findAction(xorString(""));
    if (action == null) action = new ToggleBoldAction(defaultStyle);
    action.putValue(xorString(""), xorString(""));
    menu.add(action);
 
    action = findAction(xorString(""));
    if (action == null) action = new ItalicToggleAction(defaultStyle);
    action.putValue(xorString(""), xorString(""));
    menu.add(action);
 
    action = findAction(xorString(""));
    if (action == null) action = new UnderlineToggleAction(defaultStyle);
    action.putValue(xorString(""), xorString(""));
    menu.add(action);

    return menu;
  }

  /**
   * Adds one item per name from Toolkit.getFontList, using the name as both the label and the
   * family to apply; an empty list gives an empty menu.
   */
  protected JMenu createFontMenu() {
    JMenu menu = new JMenu(xorString(""));
    menu.setMnemonic('o');
    Style defaultStyle = getDefaultStyle();

    String[] fontNames = Toolkit.getDefaultToolkit().getFontList();
    
    for(int i=0;i!=fontNames.length;i++)
      {
	menu.add(new FontFamilyApplyAction(fontNames[i],
					   fontNames[i],
					   defaultStyle));
      }
    
    return menu;
  }

  protected JMenu createSizeMenu() {
    JMenu menu = new JMenu(xorString(""));
    menu.setMnemonic('z');

    // Each element adds one FontSizeStyleAction, labelled with its decimal value, after the single
    // FontSizeAction entry.
    int sizelist[] = { };

    Style defaultStyle = getDefaultStyle();
    menu.add(new FontSizeAction(xorString(""), defaultStyle));

    for(int i=0;i!=sizelist.length;i++)
      menu.add(new FontSizeStyleAction(Integer.toString(sizelist[i]),
				       sizelist[i],
				       defaultStyle));    
    return menu;
  }

  protected JMenu createColorMenu() {
    JMenu menu = new JMenu(xorString(""));
    menu.setMnemonic('l');

    final Style defaultStyle = getDefaultStyle();
    // colorlist and colorlistName are paired by index and must stay the same length, since the
    // loop is bounded by colorlist alone.
    final Color colorlist[]={Color.red, 
                             Color.green,
                             Color.blue,
                             Color.black};
    final String colorlistName[]={xorString(""),
				  xorString(""),
				  xorString(""),
				  xorString("")};
    for(int i=0;i!=colorlist.length;i++)
      menu.add(new ForegroundColorAction2(colorlistName[i],colorlist[i],defaultStyle));
    // A ChooseColorAction on the same default style follows the four preset colors.
    menu.add(new ChooseColorAction(xorString(""), defaultStyle));
    return menu;
  }

  /**
   * Installs a keymap into the textpane. The additional keymap acts as
   * to override inherited bindings. 
   */
  protected void installKeymap() {
    // The new keymap's parent is the editor's current keymap, so keys not bound here still resolve
    // through the parent.
    final JTextComponent c = editor;
    Keymap parent = c.getKeymap();
    Keymap map = JTextComponent.addKeymap(xorString(""), parent);
 
    // Ctrl with A, B, E, F, N and P is bound to actions found on the editor by name; findAction
    // gives null when a name is not found.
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

    // Need some keys that will end this
    action = new ShowDialogAction(this);
    // One ShowDialogAction instance serves Ctrl+Enter, End and Insert; inside the editor these
    // bindings take precedence over the parent keymap's bindings for the same keys.
    map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 
						     InputEvent.CTRL_MASK), action);
    map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), action);
    map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), action);
    // Escape and Ctrl+C share one HideDialogAction, which overrides any parent binding for Ctrl+C.
    action = new HideDialogAction(this);
    map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), action);
    map.addActionForKeyStroke(KeyStroke.getKeyStroke('C', 
						     InputEvent.CTRL_MASK), action);

    editor.setKeymap(map);
  }


  /**
   * Scans the editor's actions in order and returns the first whose value under the lookup key
   * equals name, or null. Every action must hold a String there: any other type throws
   * ClassCastException and a null throws NullPointerException.
   */
  protected Action findAction(String name){
    final JTextComponent c = editor;
    Action[] actions = c.getActions();
    for(int i=0;i!=actions.length;i++)
      {
	Action action = actions[i];
	if(((String)(action.getValue(xorString("")))).equals(name)) return action;
      }
    return null;
  }

  /**
   * Renders the editor contents into a trimmed bitmap copy.
   */
  public Bitmap copyToBitmap() {
    // Always trims and copies, and returns null for empty text just as renderBitmap does.
    return renderBitmap(true, true);
  }
 
  /**
   * Renders the editor contents into a bitmap, or returns null if
   * there is no text.
   *
   * @param motionbox   whether to trim the rendered bitmap
   * @param copy        whether to return a bitmap built on a copy
   *                    of the pixels
   */
  public Bitmap renderBitmap(boolean motionbox, boolean copy) {
    
    // Empty text gives null rather than a blank bitmap.
    if(editor.getText().length()<=0) return null;
    
    // Collapsing the selection to its start keeps the highlight out of the image; the old
    // selection is not restored afterwards.
    editor.setSelectionEnd(editor.getSelectionStart()); // turn off the selection

    Caret caret=editor.getCaret();
    // The caret's earlier visibility is saved so it can be restored after painting.
    boolean caretVisible=caret.isVisible();
    caret.setVisible(false);

    // The image matches the editor's current size; for a 400 by 200 editor the clip covers 399 by
    // 199, leaving out the last column and row. createImage returns null if the editor is not
    // displayable, and pack in setUp makes it displayable.
    int w=editor.getWidth(); 
    int h=editor.getHeight();
    Image img = editor.createImage(w, h);
    Graphics g = img.getGraphics();
    g.setClip(0, 0, w-1, h-1);
    editor.paintComponent(g);

    caret.setVisible(caretVisible);

    Bitmap bm = new Bitmap(img, (byte)2, 0.0F, 0.0F);
    // Trimming happens on the rendered bitmap before any copy is made.
    if (motionbox) bm.trimToMotionBox();
    if(copy)
      {
	// Only the opaque bounds of the pixels are copied, and the result is wrapped in a new Bitmap
	// marked as copied.
	PixelBitmap pb = (PixelBitmap)bm.getPixelBitmap();
	pb = (PixelBitmap)pb.copy(pb.getOpaqueBounds());
	bm = new Bitmap(pb, 0.0F, 0.0F);
	bm.setCopied(true);
	return bm;
      }

    return bm;
  }


  /**
   * Built once and cached; the first call fixes the default style's attributes from the static
   * defaults.
   */
  protected StyleContext getStyleContext() {
    if (styleContext!=null) return styleContext;
    
    styleContext = new StyleContext();
    Style defaultStyle=styleContext.getStyle(xorString(""));

    if (defaultFontFamily!=null)
      StyleConstants.setFontFamily(defaultStyle,
                                   defaultFontFamily);
    StyleConstants.setFontSize(defaultStyle,
			       defaultFontSize);
    StyleConstants.setBold(defaultStyle,
			   defaultBold);
    
    StyleConstants.setItalic(defaultStyle,
			     defaultItalic);
    
    StyleConstants.setUnderline(defaultStyle,
                                defaultUnderline);
    StyleConstants.setForeground(defaultStyle,
				 new Color(defaultForeground));
    
    return styleContext;
  }

  /**
   * Goes through getStyleContext, so the first call also creates the context.
   */
  public Style getDefaultStyle() {
    return getStyleContext().getStyle(xorString(""));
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
            case 0: key = 0x03; break;
            case 1: key = 0x5c; break;
            case 2: key = 0x64; break;
            case 3: key = 0x69; break;
            default: key = 0x5b; break;
          }
          c[i] ^= key;
      }
      return new String(c);
  }
}
