package com.cymelia.parc.pda.gui.customizer.edit;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.ToolbarAddon;
import com.cymelia.parc.pda.gui.menu.ManagedMenuBar;
import com.cymelia.parc.pda.model.Node2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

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

public class EditCustomizer implements ToolbarAddon
{
	/**
	 * The editing tool for marking up pages
	 */
	private SelectionTool model;

	/**
	 * Items to be incorporated into a menu of the PageEditorPanel
	 */
	private SList menuItems;

	/**
	 * Items to be incorporated into a second menu of the PageEditorPanel
	 */
	private SList modeItems;

	/**
	 * Submenu holding the radio items
	 */
	private JMenu viewMenu;

	private ButtonGroup viewGroup=new ButtonGroup();

	private JRadioButtonMenuItem listItem;
	private JRadioButtonMenuItem gridItem;

	private JComboBox comboBox;
	private JButton resetButton=new JButton(decrypt(""));

	/**
	 * Handler for freehand drags on a selection field
	 */
	private ScaledFreehandTool listEdit;

	/**
	 * Handler for drags on widget points
	 */
	private PenPointDragHandler compoundEdit;

	/**
	 * Handler for freehand drags itemized on the decoration
	 */
	private MarqueeDragHandler tokenEdit;

	/**
	 * On-screen button to undo action
	 */
	private JButton undoButton=new JButton(decrypt(""));

	/**
	 * On-screen button to redo action
	 */
	private JButton redoButton=new JButton(decrypt(""));

	/**
	 * On-screen button to clear the page
	 */
	private JButton clearButton=new JButton(decrypt(""));

	/**
	 * Move selection up in the layout
	 */
	protected JButton upButton=new JButton(decrypt(""));

	/**
	 * Move selection down in the layout
	 */
	private JButton downButton=new JButton(decrypt(""));

	/**
	 * Separates navigation buttons from status message
	 */
	private Component spacer=Box.createHorizontalStrut(30);

	/**
	 * The page editor
	 */
	private PageEditorPanel window;

	/**
	 * status field
	 */
	private JLabel statusLabel=new JLabel(decrypt(""));

	/**
	 * Constructor
	 * @param window the page containing the content
	 */
	public EditCustomizer(PageEditorPanel window)
	{
		boolean guardme=SelectionTool.guard;

		this.window=window;

		// Create the instrument and its corresponding menu items.
		this.model=new SelectionTool(window,this);
		menuItems=new SList();

		JMenuItem cutItem=new JMenuItem(decrypt(""));
		cutItem.setToolTipText(decrypt(""));
		cutItem.setMnemonic('X');
		cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
		cutItem.setEnabled(true);
		menuItems.add(cutItem);
		cutItem.addActionListener(new ClearActionListener(this));

		JMenuItem pasteItem=new JMenuItem(decrypt(""));
		pasteItem.setToolTipText(decrypt(""));
		pasteItem.setMnemonic('V');
		pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
		pasteItem.setEnabled(true);
		menuItems.add(pasteItem);
		pasteItem.addActionListener(new ResetActionListener2(this));

		menuItems.add(new JSeparator());

		viewMenu=new JMenu(decrypt(""));
		viewMenu.setToolTipText(decrypt(""));
		viewMenu.setEnabled(true);
		menuItems.add(viewMenu);

		listItem=new JRadioButtonMenuItem(decrypt(""),true);
		gridItem=new JRadioButtonMenuItem(decrypt(""),false);
        viewGroup.add(listItem);
        viewGroup.add(gridItem);
        viewMenu.add(listItem);
        viewMenu.add(gridItem);

        AbstractButton undoitem=new JMenuItem(decrypt(""));
        menuItems.add(undoitem);
        undoitem.addActionListener(new UndoActionListener(this));

        menuItems.add(new JSeparator());

        JMenuItem redoitem=new JMenuItem(decrypt(""));
        redoitem.setToolTipText(decrypt(""));
        redoitem.addActionListener(new RedoActionListener(this));
        menuItems.add(redoitem);

		// Add menu items sharing one scale listener.
		modeItems=new SList();
		ScaleActionListener scaleListener=new ScaleActionListener(this.model);

		JMenuItem item1=new JMenuItem(decrypt(""));
		item1.setToolTipText(decrypt(""));
		item1.addActionListener(scaleListener);
		item1.setActionCommand(decrypt(""));
		
		JMenuItem item2=new JMenuItem(decrypt(""));
		item2.setToolTipText(decrypt(""));
		item2.addActionListener(scaleListener);
		item2.setActionCommand(decrypt(""));
		
		modeItems.add(item1);
		modeItems.add(item2);

		// Add listeners to the navigation buttons
		upButton.setToolTipText(decrypt(""));
		upButton.setActionCommand(decrypt(""));
		upButton.addActionListener(new ApplyActionListener2(this));

		downButton.setToolTipText(decrypt(""));
		downButton.setActionCommand(decrypt(""));
		downButton.addActionListener(new ApplyActionListener(this));

		// Objects which handle drags for various edit modes
		listEdit=new ScaledFreehandTool(model);
		tokenEdit=new MarqueeDragHandler(model);
		compoundEdit=new PenPointDragHandler(model);

		// Load drag handlers into tool
		model.setInputHandlers(listEdit,compoundEdit);

		// Undo/redo buttons
		UndoRedoActionListener undoRedoListener=new UndoRedoActionListener(undoButton,redoButton,model);
		model.setCommandHandler(undoRedoListener);
		undoButton.addActionListener(undoRedoListener);
		redoButton.addActionListener(undoRedoListener);
		clearButton.addActionListener(undoRedoListener);
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);

		// Combo box for adjustable sizes
		String[] choices={decrypt(""),decrypt(""),decrypt(""),decrypt(""),decrypt(""),decrypt("")};
		comboBox=new JComboBox(choices);
		comboBox.setEditable(true);
		comboBox.setSelectedIndex(3);
		comboBox.setActionCommand(decrypt(""));
		comboBox.setToolTipText(decrypt(""));
		comboBox.addActionListener(new ZoomComboListener(window));
		comboBox.setMaximumSize(new Dimension(75,50));

		listItem.addActionListener(new ModeActionListener(model));
		gridItem.addActionListener(new ModeActionListener(model));

		resetButton.addActionListener(new ResetActionListener(this));

		if(guardme)
			Node2.toggled=!Node2.toggled;
	}

	/**
	 * If possible add any customized menu options to the menu and tool bars
	 * @param window the window to install the customized menu in
	 * @param menuBar the menu bar to install the customized menu in
	 * @param toolBar the tool bar to install the customized buttons in
	 */
	public void install(PageEditorPanel window, ManagedMenuBar menuBar, JToolBar toolBar)
	{
		menuBar.addMenu(decrypt(""),'E',menuItems);
		menuBar.addMenu(decrypt(""),'C',modeItems);
		window.getCanvas().getSelectionMouseListener().addPrimary(compoundEdit);
		window.getCanvas().getDragMotionListener().addPrimary(listEdit);
		window.getCanvas().getSelectionMouseListener().addSecondary(tokenEdit);

		toolBar.add(clearButton);
		toolBar.add(undoButton);
		toolBar.add(redoButton);
		toolBar.add(resetButton);
		toolBar.add(spacer);
		toolBar.add(statusLabel);
		toolBar.add(comboBox);
		toolBar.add(upButton);
		toolBar.add(downButton);
		model.setToolBar(toolBar);

		toolBar.revalidate();
	}

	/**
	 * Remove the customized menu options and associated toolbar
	 * @param window the window from which to remove the menu
	 * @param menuBar the menu from which to remove the custom menu
	 * @param toolBar the tool bar from which to remove the customized buttons
	 */
	public void uninstall(PageEditorPanel window, ManagedMenuBar menuBar, JToolBar toolBar)
	{
		menuBar.updateMenu(decrypt(""),menuItems);
		menuBar.updateMenu(decrypt(""),modeItems);
		window.getCanvas().getSelectionMouseListener().removePrimary(model.penListener);
		window.getCanvas().getDragMotionListener().removePrimary(model.inputHandler);
		window.getCanvas().getSelectionMouseListener().removeSecondary(tokenEdit);

		toolBar.remove(clearButton);
		toolBar.remove(undoButton);
		toolBar.remove(redoButton);
		toolBar.remove(resetButton);
		toolBar.remove(spacer);
		toolBar.remove(statusLabel);
		toolBar.remove(comboBox);
		toolBar.remove(upButton);
		toolBar.remove(downButton);
		toolBar.revalidate();
	}

	/**
	 * Gives the listeners of this package access to the editing model
	 */
	static SelectionTool getModel(EditCustomizer c)
	{
		return c.model;
	}

	private static String decrypt(String s)
	{
		char [] d=s.toCharArray();
		int len=d.length;
		int k=0;
		// The first character is decoded before the length is checked
		do
		{
			d[k]^=(k%5)==0?2:(k%5)==1?99:(k%5)==2?113:(k%5)==3?85:59;
			k++;
		}
		while(k<len);
		return new String(d);
	}

}
