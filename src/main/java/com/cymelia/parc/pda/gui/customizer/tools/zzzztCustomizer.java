/*
 * Builds one set of editing controls for a page editor and hands them to the editor when asked.
 * The constructor creates a SelectionTool tied to this customizer, then builds two menu item
 * lists, the toolbar buttons, a size combo box and three mouse tools, and wires each to a
 * listener, most of which get the controller or this customizer. install adds the menus, mouse
 * tools and toolbar controls to a given editor, and uninstall takes the same mouse slots and
 * toolbar controls off again and updates the two menus.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.ToolbarAddon;
import com.cymelia.parc.pda.model.Node2;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * A customizer that adds editing menus, toolbar controls and mouse listeners to a page editor.
 *
 */
public class zzzztCustomizer implements ToolbarAddon {

	/**
	 * Created in the constructor and shared with the mouse tools, the undo/redo listener and
	 * several action listeners; other classes in the package reach it through controllerOf.
	 */
	private SelectionTool controller;
	/**
	 * menuItems fills the menu added with mnemonic 'E' and popupItems the menu added with mnemonic
	 * 'C'.
	 */
	private SList menuItems, popupItems;

	// Menu

	private JMenu displayMenu;
	/**
	 * Holds both radio items so that selecting one deselects the other.
	 */
	private ButtonGroup radioGroup;
	private JRadioButtonMenuItem firstRadio, secondRadio;
	private JComboBox comboBox;

	// Toolbar buttons
	private JButton moveUpButton = new JButton(
		decryptString("")
	);

	private JButton moveDownButton = new JButton(
		decryptString("")
	);

	private JButton deleteButton = new JButton(
		decryptString("")
	);

	protected JButton applyButton = new JButton(
		decryptString("")
	);

	private JButton cancelButton = new JButton(
		decryptString("")
	);

	private JButton extraButton = new JButton(
		decryptString("")
	);

	/**
	 * Fixed 30-pixel gaps placed on either side of the label, combo box and apply/cancel buttons
	 * in the toolbar.
	 */
	private Component leftSpacer = Box.createHorizontalStrut(30);
	private Component rightSpacer = Box.createHorizontalStrut(30);
	private JLabel label = new JLabel(
		decryptString("")
	);

	// Mouse listeners
	private PenListener undoEdit;
	private ScaledStrokeTool tokenListener;
	private RegionSelectListener listEdit;
	private PageEditorPanel host;

	/**
	 * Creates the menus, buttons and listeners for a page editor.
	 *
	 * @param editor the page editor
	 */
	public zzzztCustomizer(PageEditorPanel editor) {
		// The flag is read before anything else is built and only acted on at the end of the
		// constructor.
		int i = SelectionTool.debugFlag;
		radioGroup = new ButtonGroup();
		host = editor;
		controller = new SelectionTool(editor, this);

		AbstractButton button;
		// helpButton and aboutButton are declared further down, but Java runs every field
		// initializer before the constructor body, so both already exist here.
		helpButton.addActionListener(
			new DrawModeListener(this)
		);
		aboutButton.addActionListener(
			new MoveModeListener(this)
		);
		menuItems = new SList();
		JMenuItem cutItem =
			new JMenuItem(
	decryptString("")
);
		cutItem.setToolTipText(
		    decryptString("")
		);
		// The item is reachable by the mnemonic X inside the menu and by Ctrl+X anywhere the menu
		// bar is active.
		cutItem.setMnemonic('X');
		cutItem.setAccelerator(
		    KeyStroke.getKeyStroke(
		        java.awt.event.KeyEvent.VK_X,
		        java.awt.event.InputEvent.CTRL_MASK
		    )
		);
		cutItem.setEnabled(true);
		menuItems.add(cutItem);
		cutItem.addActionListener(
			new CopyListener(this)
		);

		JMenuItem pasteItem =
			new JMenuItem(
	decryptString("")
);
		pasteItem.setToolTipText(
		    decryptString("")
		);
		pasteItem.setMnemonic('V');
		pasteItem.setAccelerator(
		    KeyStroke.getKeyStroke(
		        java.awt.event.KeyEvent.VK_V,
		        java.awt.event.InputEvent.CTRL_MASK
		    )
		);
		pasteItem.setEnabled(true);
		menuItems.add(pasteItem);
		pasteItem.addActionListener(
			new PasteListener(this)
		);
		menuItems.add(
			new JSeparator()
		);
		displayMenu =
			new JMenu(
	decryptString("")
);
		displayMenu.setToolTipText(
		    decryptString("")
		);
		displayMenu.setEnabled(true);
		menuItems.add(displayMenu);
		// firstRadio starts selected; each radio later gets its own ToggleActionListener on the
		// same controller.
		firstRadio =
			new JRadioButtonMenuItem(
	decryptString("")
,
				true);
		secondRadio =
			new JRadioButtonMenuItem(
	decryptString("")
,
				false);
		radioGroup.add(firstRadio);
		radioGroup.add(secondRadio);
		displayMenu.add(firstRadio);
		displayMenu.add(secondRadio);
		// The local button is reused for several items; each is added to its list or given its
		// listener before the variable is reassigned.
		button =
			new JMenuItem(
	decryptString("")
);
		menuItems.add(button);
		button.addActionListener(
			new OpenCustomizerListener(this)
		);
		menuItems.add(
			new JSeparator()
		);
		button =
			new JMenuItem(
	decryptString("")
);
		button.setToolTipText(
		    decryptString("")
		);
		button.addActionListener(
			new ClusterBitmapsListener(this)
		);
		menuItems.add(button);
		popupItems = new SList();
		// One listener instance serves both popup items, which differ only by the action command
		// set on each.
		ModeActionListener menuListener =
			new ModeActionListener(controller);
		button =
			new JMenuItem(
	decryptString("")
);
		button.setToolTipText(
		    decryptString("")
		);
		button.addActionListener(menuListener);
		button.setActionCommand(
		    decryptString("")
		);
		JMenuItem resizeItem =
			new JMenuItem(
	decryptString("")
);
		resizeItem.setToolTipText(
		    decryptString("")
		);
		resizeItem.addActionListener(menuListener);
		resizeItem.setActionCommand(
		    decryptString("")
		);
		// Here button still refers to the item created just above resizeItem.
		popupItems.add(button);
		popupItems.add(resizeItem);
		applyButton.setToolTipText(
		    decryptString("")
		);
		applyButton.setActionCommand(
		    decryptString("")
		);
		applyButton.addActionListener(
		    new ApplyActionListener(this)
		);
		cancelButton.setToolTipText(
		    decryptString("")
		);
		cancelButton.setActionCommand(
		    decryptString("")
		);
		cancelButton.addActionListener(
			new ResetActionListener(this)
		);
		// The controller is told about tokenListener and undoEdit; uninstall later removes
		// whatever the controller then holds as activeTool and toolState rather than these fields.
		tokenListener = new ScaledStrokeTool(controller);
		listEdit = new RegionSelectListener(controller);
		undoEdit = new PenListener(controller);
		controller.setToolStates(tokenListener, undoEdit);
		// One listener handles the move-up, move-down and delete buttons and is also registered
		// with the controller as its handler.
		UndoRedoListener ulistener =
			new UndoRedoListener(
				moveUpButton,
				moveDownButton, controller);
		controller.setHandler(ulistener);
		moveUpButton.addActionListener(ulistener);
		moveDownButton.addActionListener(ulistener);
		deleteButton.addActionListener(ulistener);
		// Both start disabled and are left to the undo/redo listener to enable.
		moveUpButton.setEnabled(false);
		moveDownButton.setEnabled(false);
		String choices[] =
			{
			    decryptString("")
			    ,
			    decryptString("")
			    ,
			    decryptString("")
			    ,
			    decryptString("")
			    ,
			    decryptString("")
			    ,
			    decryptString("")
				};
		// The box is editable, so a typed value can be chosen besides the six entries; index 3
		// selects the fourth entry at start.
		comboBox = new JComboBox(choices);
		comboBox.setEditable(true);
		comboBox.setSelectedIndex(3);
		comboBox.setActionCommand(
		    decryptString("")
		);
		comboBox.setToolTipText(
		    decryptString("")
		);
		comboBox.addActionListener(
			new SizeComboListener(editor));
		// Caps the box at 75 by 50 pixels so the toolbar layout does not stretch it.
		comboBox.setMaximumSize(
			new Dimension(75, 50));
		firstRadio.addActionListener(
			new ToggleActionListener(controller));
		secondRadio.addActionListener(
			new ToggleActionListener(controller));
		extraButton.addActionListener(
			new CloseActionListener(this));
		// Each construction with a non-zero flag flips the shared static Node2.toggled, so two
		// such constructions leave it as it was.
		if (i != 0) {
			Node2.toggled = !Node2.toggled;
		}
	}

	/**
	 * Adds this customizer's menus, mouse listeners and toolbar controls.
	 *
	 */
	public void install(
		PageEditorPanel pageEditor,
		com.cymelia.parc.pda.gui.menu.ManagedMenuBar menubar, JToolBar toolbar)
	{
		menubar.addMenu(
			decryptString("")
			, 'E', menuItems);
		menubar.addMenu(
		    decryptString("")
		    , 'C', popupItems);
		// undoEdit goes in as a primary press handler, tokenListener as a primary drag handler and
		// listEdit as a secondary press handler; uninstall works on the same three slots.
		pageEditor.getCanvas().getSelectionMouseListener().addPrimary(undoEdit);
		pageEditor.getCanvas().getDragMotionListener().addPrimary(tokenListener);
		pageEditor.getCanvas().getSelectionMouseListener().addSecondary(listEdit);

		// Add buttons to toolbar
		toolbar.add(deleteButton);
		toolbar.add(moveUpButton);
		toolbar.add(moveDownButton);
		toolbar.add(extraButton);
		toolbar.add(leftSpacer);
		toolbar.add(label);
		toolbar.add(comboBox);
		toolbar.add(applyButton);
		toolbar.add(cancelButton);
		toolbar.add(rightSpacer);
		toolbar.add(helpButton);
		toolbar.add(aboutButton);
		// The controller is given the toolbar only after all controls are added, and revalidate
		// then lays it out again.
		controller.setToolBar(toolbar);
		toolbar.revalidate();
	}

	/**
	 * Removes this customizer's mouse listeners and toolbar controls and updates its menus.
	 *
	 */
	public void uninstall(
		PageEditorPanel pageEditor, com.cymelia.parc.pda.gui.menu.ManagedMenuBar menubar, JToolBar toolbar)
	{
		// The menus are updated with the same item lists rather than removed.
		menubar.updateMenu(
		    decryptString("")
		    , menuItems);
		menubar.updateMenu(
		    decryptString("")
		    , popupItems);
		// These remove the tools the controller currently holds, which may differ from the ones
		// added in install if the controller changed them.
		pageEditor.getCanvas().getSelectionMouseListener().removePrimary(controller.activeTool);
		pageEditor.getCanvas().getDragMotionListener().removePrimary(controller.toolState);
		pageEditor.getCanvas().getSelectionMouseListener().removeSecondary(listEdit);
		toolbar.remove(deleteButton);
		toolbar.remove(moveUpButton);
		toolbar.remove(moveDownButton);
		toolbar.remove(extraButton);
		toolbar.remove(leftSpacer);
		toolbar.remove(label);
		toolbar.remove(comboBox);
		toolbar.remove(applyButton);
		toolbar.remove(cancelButton);
		toolbar.remove(rightSpacer);
		toolbar.remove(helpButton);
		toolbar.remove(aboutButton);
		toolbar.revalidate();
	}

	private JButton helpButton = new JButton(
		decryptString("")
	);

	private JButton aboutButton = new JButton(
		decryptString("")
	);

	/**
	 * Static accessor that lets other classes in this package reach the private controller of a
	 * given customizer.
	 */
	static SelectionTool controllerOf(zzzztCustomizer x) {
		return x.controller;
	}

	/**
	 * Each character is combined with a key picked by its position modulo 5, so running the method
	 * twice over the same text gives the input back.
	 */
	private static String decryptString(String arg1)
	{
		char ac[] = arg1.toCharArray();
		int len = ac.length;
		int i = 0;
		// every character is XORed with a five-byte repeating key;
		// the first one is decoded before the length is checked
		do
		{
			byte key;
			switch(i % 5)
			{
			case 0:
				key = 93;
				break;

			case 1:
				key = 11;
				break;

			case 2:
				key = 22;
				break;

			case 3:
				key = 86;
				break;

			default:
				key = 123;
				break;
			}
			ac[i] = (char)(ac[i] ^ key);
			i++;
		} while(i < len);
		return new String(ac);
	}
}
