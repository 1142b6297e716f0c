/*
 * Builds the menu items, canvas input handlers and toolbar controls for a page editor, then
 * attaches them to and detaches them from a menu bar, canvas and toolbar. The constructor fills
 * seven SLists of items; the items of each list share one ActionListenerChain built over a
 * different listener class for the editor, while the four toolbar buttons and the size combo share
 * one ScaleActionListener. install hands the lists and several single items to the ManagedMenuBar,
 * registers three handlers as primary listeners on the editor's canvas and adds the controls to
 * the toolbar; uninstall undoes each step with the same stored objects. Every visible string and
 * action command passes through decodeString. The constructor must run first, and since uninstall
 * works on the stored instances, no field should be replaced between install and uninstall.
 */
package com.cymelia.parc.pda.gui.customizer.actions;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.ToolbarAddon;
import com.cymelia.parc.pda.gui.listeners.ActionListenerChain;
import com.cymelia.parc.pda.gui.menu.ManagedMenuBar;

import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * Implements ToolbarAddon through install and uninstall; all state is created once in the
 * constructor and reused by both.
 */
public class ActionsCustomizer implements ToolbarAddon
{
  /**
   * Seven chains, one per item list; each is created once in the constructor and added as the
   * action listener of every item of its list, so all those items report to one chain.
   */
  private ActionListenerChain openAction;
  private ActionListenerChain fileAction;
  private ActionListenerChain editAction;
  private ActionListenerChain viewAction;
  private ActionListenerChain optionsAction;
  private ActionListenerChain insertAction;
  private ActionListenerChain helpAction;

  /**
   * Each SList keeps its items, separators included, in the order the menu bar receives them;
   * install passes the whole list to addMenu.
   */
  private SList openMenuItems;
  private JMenuItem  openMenuItem;
  private SList fileMenuItems;
  private JMenuItem saveMenuItem;
  private JMenuItem saveAsMenuItem;
  private JMenuItem closeMenuItem;
  private JMenuItem printMenuItem;
  private JMenuItem pageSetupMenuItem;
  private JMenuItem findMenuItem;
  private JMenuItem replaceMenuItem;
  private JMenuItem exitMenuItem;
  private SList editMenuItems;
  private JMenuItem cutMenuItem;
  private JMenuItem copyMenuItem;
  private JMenuItem pasteMenuItem;
  private JMenuItem deleteMenuItem;
  private JMenuItem selectAllMenuItem;
  private JMenuItem undoMenuItem;
  private JMenuItem redoMenuItem;
  private JMenuItem clearMenuItem;
  private SList viewMenuItems;
  /**
   * Holds the six view radio items so that selecting one deselects the others.
   */
  private ButtonGroup viewGroup;
  private JRadioButtonMenuItem smallIconItem;
  private JRadioButtonMenuItem mediumIconItem;
  private JRadioButtonMenuItem largeIconItem;
  private JRadioButtonMenuItem listItem;
  private JRadioButtonMenuItem detailItem;
  private JRadioButtonMenuItem thumbnailItem;
  private SList optionMenuItems;
  private JMenuItem statusBarItem;
  private JMenuItem toolBarItem;
  private JMenuItem rulerItem;
  private JMenuItem wordWrapItem;
  private JMenuItem fullScreenItem;
  private SList insertMenuItems;
  private JMenuItem insertImageItem;
  private JMenuItem insertSpecialItem;
  private JMenuItem insertLinkItem;
  private JMenuItem insertDateItem;
  private JMenuItem insertCommentItem;
  private JMenuItem insertTableItem;
  private JMenuItem insertFileItem;
  private JMenuItem insertMarkItem;
  private SList helpMenuItems;
  private JMenuItem aboutItem;
  private JMenuItem manualItem;

  /**
   * Created in the constructor over the editor's canvas; install adds these as primary listeners
   * and uninstall removes these same instances.
   */
  private ToolMouseHandler fileListener;
  private SelectionMoveHandler editListener;
  private ModifierKeyHandler viewListener;
  
  private JComboBox fontSizeCombo;
  private JButton openButton;
  private JButton saveButton;
  private JButton helpButton;
  private JButton printButton;

  /**
   * Read once at the start of the constructor; when true, each constructed instance flips
   * Node2.toggled once.
   */
  public static boolean debugFlag;

  public ActionsCustomizer(PageEditorPanel editor)
  {
    // Copied before any other work, so the toggle at the end of the constructor depends on the
    // flag as it stood when construction began.
    boolean debugOn = debugFlag;
/////////////// LIST MENU ///////////////
    
    openMenuItems = new SList();
    // The list opens with a separator placed before its only item.
    openMenuItems.add(new JSeparator());    
    openMenuItem = new JMenuItem();
    openMenuItem.setText(decodeString(""));
    openMenuItem.setToolTipText(decodeString(""));
    openMenuItem.setMnemonic('L');
    openMenuItems.add(openMenuItem);
    
    // openMenuItem is the only item attached to this chain.
    openAction = new ActionListenerChain(new ForwardActionListener(editor));
    openMenuItem.addActionListener(openAction);    
    
/////////////// FILE MENU ///////////////
    
    fileMenuItems = new SList();
    saveMenuItem = new JMenuItem();
    saveMenuItem.setText(decodeString(""));
    saveMenuItem.setToolTipText(decodeString(""));
    saveMenuItem.setMnemonic('S');
    // Save starts disabled and nothing in this class enables it; install also registers it with
    // the menu bar as a secondary item.
    saveMenuItem.setEnabled(false);    
    fileMenuItems.add(saveMenuItem);

    fileMenuItems.add(new JSeparator());
    
    saveAsMenuItem = new JMenuItem();
    saveAsMenuItem.setText(decodeString(""));
    saveAsMenuItem.setToolTipText(decodeString(""));
    saveAsMenuItem.setMnemonic('R');
    saveAsMenuItem.setEnabled(true);
    fileMenuItems.add(saveAsMenuItem);

    closeMenuItem = new JMenuItem();
    closeMenuItem.setText(decodeString(""));
    closeMenuItem.setToolTipText(decodeString(""));
    closeMenuItem.setMnemonic('g');
    closeMenuItem.setEnabled(true);    
    fileMenuItems.add(closeMenuItem);

    printMenuItem = new JMenuItem();
    printMenuItem.setText(decodeString(""));
    printMenuItem.setToolTipText(decodeString(""));
    printMenuItem.setMnemonic('y');
    printMenuItem.setEnabled(true);
    fileMenuItems.add(printMenuItem);
    
    pageSetupMenuItem = new JMenuItem();
    pageSetupMenuItem.setText(decodeString(""));
    pageSetupMenuItem.setToolTipText(decodeString(""));
    pageSetupMenuItem.setMnemonic('u');
    pageSetupMenuItem.setEnabled(true);
    fileMenuItems.add(pageSetupMenuItem);

    fileMenuItems.add(new JSeparator());
    
    findMenuItem = new JMenuItem();
    findMenuItem.setText(decodeString(""));
    findMenuItem.setToolTipText(decodeString(""));
    findMenuItem.setMnemonic('F');
    // Find and replace are enabled only if the editor clipboard was non-null when this constructor
    // ran; the state is not checked again here.
    findMenuItem.setEnabled(PageEditorPanel.getClipboard() != null);    
    fileMenuItems.add(findMenuItem);

    replaceMenuItem = new JMenuItem();
    replaceMenuItem.setText(decodeString(""));
    replaceMenuItem.setToolTipText(decodeString(""));
    replaceMenuItem.setMnemonic('M');
    replaceMenuItem.setEnabled(PageEditorPanel.getClipboard() != null);    
    fileMenuItems.add(replaceMenuItem);

    fileMenuItems.add(new JSeparator());
    
    exitMenuItem = new JMenuItem();
    exitMenuItem.setText(decodeString(""));
    exitMenuItem.setToolTipText(decodeString(""));
    exitMenuItem.setMnemonic('l');
    fileMenuItems.add(exitMenuItem);

    // All eight items of this list, separators excluded, share this chain over an
    // EditActionListener.
    fileAction = new ActionListenerChain(new EditActionListener(editor));
    saveMenuItem.addActionListener(fileAction);
    saveAsMenuItem.addActionListener(fileAction);
    closeMenuItem.addActionListener(fileAction);
    printMenuItem.addActionListener(fileAction);
    pageSetupMenuItem.addActionListener(fileAction);
    findMenuItem.addActionListener(fileAction);
    replaceMenuItem.addActionListener(fileAction);
    exitMenuItem.addActionListener(fileAction);

/////////////// EDIT MENU ///////////////

    editMenuItems = new SList();    
    cutMenuItem = new JMenuItem();
    cutMenuItem.setText(decodeString(""));
    cutMenuItem.setToolTipText(decodeString(""));
    cutMenuItem.setMnemonic('C');
    editMenuItems.add(cutMenuItem);
    
    copyMenuItem = new JMenuItem();
    copyMenuItem.setText(decodeString(""));
    copyMenuItem.setToolTipText(decodeString(""));
    copyMenuItem.setMnemonic('t');
    editMenuItems.add(copyMenuItem);
    
    pasteMenuItem = new JMenuItem();
    pasteMenuItem.setText(decodeString(""));
    pasteMenuItem.setToolTipText(decodeString(""));
    pasteMenuItem.setMnemonic('k');
    editMenuItems.add(pasteMenuItem);

    deleteMenuItem = new JMenuItem();
    deleteMenuItem.setText(decodeString(""));
    deleteMenuItem.setToolTipText(decodeString(""));
    deleteMenuItem.setMnemonic('P');
    editMenuItems.add(deleteMenuItem);

    selectAllMenuItem = new JMenuItem();
    selectAllMenuItem.setText(decodeString(""));
    selectAllMenuItem.setToolTipText(decodeString(""));
    selectAllMenuItem.setMnemonic('B');
    editMenuItems.add(selectAllMenuItem);
    
    undoMenuItem = new JMenuItem();
    undoMenuItem.setText(decodeString(""));
    undoMenuItem.setToolTipText(decodeString(""));
    undoMenuItem.setMnemonic('L');
    editMenuItems.add(undoMenuItem);

    redoMenuItem = new JMenuItem();
    redoMenuItem.setText(decodeString(""));
    redoMenuItem.setToolTipText(decodeString(""));
    redoMenuItem.setMnemonic('x');
    editMenuItems.add(redoMenuItem);

    editMenuItems.add(new JSeparator());
    
    clearMenuItem = new JMenuItem();
    clearMenuItem.setText(decodeString(""));
    clearMenuItem.setToolTipText(decodeString(""));
    clearMenuItem.setMnemonic('S');
    editMenuItems.add(clearMenuItem);
    
    // This chain over an ImageActionListener serves the eight items of the list; the attach order
    // below differs from menu order, but each item gets the chain once.
    editAction = new ActionListenerChain(new ImageActionListener(editor));     
    cutMenuItem.addActionListener(editAction);
    deleteMenuItem.addActionListener(editAction);
    copyMenuItem.addActionListener(editAction);
    pasteMenuItem.addActionListener(editAction);
    selectAllMenuItem.addActionListener(editAction);
    undoMenuItem.addActionListener(editAction);
    redoMenuItem.addActionListener(editAction);
    clearMenuItem.addActionListener(editAction);
 
/////////////// VIEW MENU ///////////////
    
    viewMenuItems = new SList();
    viewGroup = new ButtonGroup();
    smallIconItem = new JRadioButtonMenuItem(decodeString(""));
    // The small icon item starts selected; the group then keeps one of the six selected as the
    // user picks others.
    smallIconItem.setSelected(true);
    smallIconItem.setToolTipText(decodeString(""));
    smallIconItem.setMnemonic('D');
    viewGroup.add(smallIconItem);
    viewMenuItems.add(smallIconItem);
    
    mediumIconItem = new JRadioButtonMenuItem(decodeString(""));
    mediumIconItem.setToolTipText(decodeString(""));
    mediumIconItem.setMnemonic('T');
    viewGroup.add(mediumIconItem);
    viewMenuItems.add(mediumIconItem);
    
    largeIconItem = new JRadioButtonMenuItem(decodeString(""));
    largeIconItem.setToolTipText(decodeString(""));
    largeIconItem.setMnemonic('R');
    viewGroup.add(largeIconItem);
    viewMenuItems.add(largeIconItem);
    
    listItem = new JRadioButtonMenuItem(decodeString(""));
    listItem.setToolTipText(decodeString(""));
    listItem.setMnemonic('S');
    viewGroup.add(listItem);
    viewMenuItems.add(listItem);
    
    detailItem = new JRadioButtonMenuItem(decodeString(""));
    detailItem.setToolTipText(decodeString(""));
    detailItem.setMnemonic('F');
    viewGroup.add(detailItem);
    viewMenuItems.add(detailItem);
    
    thumbnailItem = new JRadioButtonMenuItem(decodeString(""));
    thumbnailItem.setToolTipText(decodeString(""));
    thumbnailItem.setMnemonic('M');
    viewGroup.add(thumbnailItem);
    viewMenuItems.add(thumbnailItem);
    
    viewAction = new ActionListenerChain(new LevelActionListener(editor));
    smallIconItem.addActionListener(viewAction);
    mediumIconItem.addActionListener(viewAction);
    largeIconItem.addActionListener(viewAction);
    listItem.addActionListener(viewAction);
    detailItem.addActionListener(viewAction);
    thumbnailItem.addActionListener(viewAction);

/////////////// TOGGLE MENU ///////////////

    optionMenuItems = new SList();
    // Declared as JMenuItem but built as JCheckBoxMenuItem, so the item carries a selected state
    // that code using the field sees only through the JMenuItem type.
    statusBarItem = new JCheckBoxMenuItem();
    statusBarItem.setText(decodeString(""));
    statusBarItem.setToolTipText(decodeString(""));
    statusBarItem.setMnemonic('I');
    optionMenuItems.add(statusBarItem);
    
    toolBarItem = new JCheckBoxMenuItem();
    toolBarItem.setText(decodeString(""));
    toolBarItem.setToolTipText(decodeString(""));
    toolBarItem.setMnemonic('S');
    optionMenuItems.add(toolBarItem);
  
    rulerItem = new JCheckBoxMenuItem();
    rulerItem.setText(decodeString(""));
    rulerItem.setToolTipText(decodeString(""));
    rulerItem.setMnemonic('v');
    optionMenuItems.add(rulerItem);
    
    wordWrapItem = new JCheckBoxMenuItem();
    wordWrapItem.setText(decodeString(""));
    wordWrapItem.setToolTipText(decodeString(""));
    wordWrapItem.setMnemonic('o');
    // The constructor itself turns smoothing on in the editor, so creating this object changes the
    // editor even if install is never called.
    editor.setSmoothing(true);
    optionMenuItems.add(wordWrapItem);
    
    fullScreenItem = new JCheckBoxMenuItem();
    fullScreenItem.setText(decodeString(""));
    fullScreenItem.setToolTipText(decodeString(""));
    fullScreenItem.setMnemonic('p');
    // Likewise turns canvas editing off at construction time, not at install.
    editor.getCanvas().setEditing(false);
    optionMenuItems.add(fullScreenItem);

    // The five check box items share this chain over a ToggleActionListener.
    optionsAction = new ActionListenerChain(new ToggleActionListener(editor));
    statusBarItem.addActionListener(optionsAction);
    toolBarItem.addActionListener(optionsAction);
    rulerItem.addActionListener(optionsAction);
    wordWrapItem.addActionListener(optionsAction);
    fullScreenItem.addActionListener(optionsAction);
    
/////////////// INSERT MENU ///////////////

    insertMenuItems = new SList();
    insertImageItem = new JMenuItem();
    insertImageItem.setText(decodeString(""));
    insertImageItem.setToolTipText(decodeString(""));
    insertImageItem.setMnemonic('I');
    insertMenuItems.add(insertImageItem);
    
    insertSpecialItem = new JMenuItem();
    insertSpecialItem.setText(decodeString(""));
    insertSpecialItem.setToolTipText(decodeString(""));
    insertSpecialItem.setMnemonic('S');
    insertMenuItems.add(insertSpecialItem);
    
    insertLinkItem = new JMenuItem();
    insertLinkItem.setText(decodeString(""));
    insertLinkItem.setToolTipText(decodeString(""));
    insertLinkItem.setMnemonic('R');
    insertMenuItems.add(insertLinkItem);
    
    // A separator splits the first three insert items from the last five.
    insertMenuItems.add(new JSeparator());    
    insertDateItem = new JMenuItem();
    insertDateItem.setText(decodeString(""));
    insertDateItem.setToolTipText(decodeString(""));
    insertDateItem.setMnemonic('D');
    insertMenuItems.add(insertDateItem);

    insertTableItem = new JMenuItem();
    insertTableItem.setText(decodeString(""));
    insertTableItem.setToolTipText(decodeString(""));
    insertTableItem.setMnemonic('i');
    insertMenuItems.add(insertTableItem);
    
    insertFileItem = new JMenuItem();
    insertFileItem.setText(decodeString(""));
    insertFileItem.setToolTipText(decodeString(""));
    insertFileItem.setMnemonic('o');
    insertMenuItems.add(insertFileItem);
    
    insertCommentItem = new JMenuItem();
    insertCommentItem.setText(decodeString(""));
    insertCommentItem.setToolTipText(decodeString(""));
    insertCommentItem.setMnemonic('c');
    insertMenuItems.add(insertCommentItem);
    
    insertMarkItem = new JMenuItem();
    insertMarkItem.setText(decodeString(""));
    insertMarkItem.setToolTipText(decodeString(""));
    insertMarkItem.setMnemonic('m');
    insertMenuItems.add(insertMarkItem);

    // The chain over a ControlActionListener takes all eight insert items.
    insertAction = new ActionListenerChain(new ControlActionListener(editor));
    insertImageItem.addActionListener(insertAction);
    insertSpecialItem.addActionListener(insertAction);
    insertLinkItem.addActionListener(insertAction);
    insertDateItem.addActionListener(insertAction);    
    insertCommentItem.addActionListener(insertAction);
    insertTableItem.addActionListener(insertAction);
    insertFileItem.addActionListener(insertAction);
    insertMarkItem.addActionListener(insertAction);
    
/////////////// HELP MENU ///////////////

    helpMenuItems = new SList();
    aboutItem = new JMenuItem();
    aboutItem.setText(decodeString(""));
    aboutItem.setToolTipText(decodeString(""));
    aboutItem.setMnemonic('B');
    helpMenuItems.add(aboutItem);
    
    manualItem = new JMenuItem();
    manualItem.setText(decodeString(""));
    manualItem.setToolTipText(decodeString(""));
    manualItem.setMnemonic('M');
    helpMenuItems.add(manualItem);

    // The two help items share the chain over a MemoryActionListener.
    helpAction = new ActionListenerChain(new MemoryActionListener(editor));
    aboutItem.addActionListener(helpAction);
    manualItem.addActionListener(helpAction);

////////////////////////////////////////////// 
    
    fileListener = new ToolMouseHandler(editor.getCanvas());
    editListener = new SelectionMoveHandler(editor.getCanvas());
    viewListener = new ModifierKeyHandler(editor.getCanvas());
    
    // One listener is shared by the four buttons and the combo; each control sets its own action
    // command, which reaches the listener with the event.
    ScaleActionListener scaleListener = new ScaleActionListener(editor);

    openButton = new JButton(decodeString(""));
    openButton.setActionCommand(decodeString(""));
    openButton.addActionListener(scaleListener);
    openButton.setToolTipText(decodeString(""));
    
    saveButton = new JButton(decodeString(""));
    saveButton.setActionCommand(decodeString(""));
    saveButton.addActionListener(scaleListener);
    saveButton.setToolTipText(decodeString(""));

    printButton = new JButton(decodeString(""));
    printButton.setActionCommand(decodeString(""));
    printButton.addActionListener(scaleListener);
    printButton.setToolTipText(decodeString(""));
    
    helpButton = new JButton(decodeString(""));
    helpButton.setActionCommand(decodeString(""));
    helpButton.addActionListener(scaleListener);
    helpButton.setToolTipText(decodeString(""));
    
    // Six entries; setSelectedIndex(3) below picks the fourth.
    String sizes[] = {decodeString(""), decodeString(""), decodeString(""),
  		      decodeString(""), decodeString(""), decodeString("")};
    fontSizeCombo = new JComboBox(sizes);
    // Editable, so the user may type a value that is not among the six entries.
    fontSizeCombo.setEditable(true);
    fontSizeCombo.setSelectedIndex(3);
    fontSizeCombo.setActionCommand(decodeString(""));
    fontSizeCombo.setToolTipText(decodeString(""));
    fontSizeCombo.addActionListener(scaleListener);
    // JToolBar lays out with a BoxLayout, which honors the maximum size, so this cap keeps the
    // combo from stretching across the spare width of the bar.
    fontSizeCombo.setMaximumSize(new Dimension(75, 50));

    // Each instance built while debugFlag is set flips the shared static once, so two such
    // instances leave it as it was.
    if (debugOn) com.cymelia.parc.pda.model.Node2.toggled = !com.cymelia.parc.pda.model.Node2.toggled;

  }

  /**
   * The editor argument is used only to reach its canvas; the handlers were already bound to the
   * constructor's editor, so the two should be the same.
   */
  public void install(PageEditorPanel editor, ManagedMenuBar menuBar, 
		      JToolBar toolBar)
  {

    // The seven lists go to the menu bar in this order, each with its own mnemonic character.
    menuBar.addMenu(decodeString(""), 'F', openMenuItems);
    menuBar.addMenu(decodeString(""), 'E', fileMenuItems);
    menuBar.addMenu(decodeString(""), 'C', editMenuItems);
    menuBar.addMenu(decodeString(""), 'M', viewMenuItems);
    menuBar.addMenu(decodeString(""), 'O', optionMenuItems);    
    menuBar.addMenu(decodeString(""), 'x', insertMenuItems);
    menuBar.addMenu(decodeString(""), 'H', helpMenuItems);    
    // Beyond the menus, selected items are also registered one by one in the menu bar's other item
    // categories; uninstall removes each with the matching remove call.
    menuBar.addSecondaryItem(saveMenuItem);
    menuBar.addSecondaryItem(findMenuItem);
    menuBar.addSecondaryItem(replaceMenuItem);
    menuBar.addCheckItem(wordWrapItem);
    menuBar.addRadioItem(toolBarItem);
    menuBar.addToggleItem(rulerItem);
    menuBar.addExtraGItem(statusBarItem);
    menuBar.addExtraHItem(fullScreenItem);

    // The three handlers become primary listeners of the canvas's selection-mouse, drag-motion and
    // key listeners.
    editor.getCanvas().getSelectionMouseListener().addPrimary(fileListener);
    editor.getCanvas().getDragMotionListener().addPrimary(editListener);
    editor.getCanvas().getKeyListener().addPrimary(viewListener);

    toolBar.add(openButton);
    toolBar.add(saveButton);
    toolBar.add(printButton);
    toolBar.add(helpButton);
    toolBar.add(fontSizeCombo);
    // Makes the toolbar lay out again after the controls are added; uninstall does the same after
    // removing them.
    toolBar.revalidate();
  }

  /**
   * Undoes install step by step on the arguments given, so they should be the ones install
   * received.
   */
  public void uninstall(PageEditorPanel editor,  ManagedMenuBar menuBar, 
			JToolBar toolBar)
  {

    // Each call mirrors an addMenu call of install, in the same order and with the same list.
    menuBar.updateMenu(decodeString(""), openMenuItems);
    menuBar.updateMenu(decodeString(""), fileMenuItems);
    menuBar.updateMenu(decodeString(""), editMenuItems);
    menuBar.updateMenu(decodeString(""), viewMenuItems);
    menuBar.updateMenu(decodeString(""), optionMenuItems);    
    menuBar.updateMenu(decodeString(""), insertMenuItems);
    menuBar.updateMenu(decodeString(""), helpMenuItems);    
    menuBar.removeSecondaryItem(saveMenuItem);
    menuBar.removeSecondaryItem(findMenuItem);
    menuBar.removeSecondaryItem(replaceMenuItem);
    menuBar.removeCheckItem(wordWrapItem);
    menuBar.removeRadioItem(toolBarItem);
    menuBar.removeToggleItem(rulerItem);
    menuBar.removeExtraGItem(statusBarItem);
    menuBar.removeExtraHItem(fullScreenItem);

    // Removal relies on the same handler instances that install added, which the fields still
    // hold.
    editor.getCanvas().getSelectionMouseListener().removePrimary(fileListener);
    editor.getCanvas().getDragMotionListener().removePrimary(editListener);
    editor.getCanvas().getKeyListener().removePrimary(viewListener);

    toolBar.remove(openButton);
    toolBar.remove(saveButton);
    toolBar.remove(printButton);
    toolBar.remove(helpButton);
    toolBar.remove(fontSizeCombo);
    toolBar.revalidate();
  }

  /**
   * Returns a new string in which each character is XORed with a key character chosen by its index
   * modulo 5 from five constants; toCharArray gives a fresh array, and since XOR is its own
   * inverse, passing a result through again gives back the input.
   */
  private static String decodeString(String str)
  {
    char value[] = str.toCharArray();
    // strings of at most one character enter the loop once without a bounds check
    boolean tag = value.length <= 1;
    // The for header never advances i; the inner loop body does that once and then breaks, and
    // after the first pass tag is false, so later passes run only while i is below the length.
    for(int i = 0; !tag ? i < value.length : true; tag = false) 
    {
      while (true) {
	char key = 0;
	// For index 7, 7 % 5 = 2, so that character is XORed with '\020'; positions 0 and 4 of each
	// group of five share '\b'.
	switch(i%5)
	{
	case 0: key = '\b'; break;
	case 1: key = 'l'; break;
	case 2: key = '\020'; break;
	case 3: key = '~'; break;
	default: key = '\b'; break;
	}
	value[i] ^= key;
	i++;
	break;
      }
    }
    return new String(value);
  }
}
