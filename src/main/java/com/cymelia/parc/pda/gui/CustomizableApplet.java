/*
 * Sets up an applet whose content pane is a PageEditorPanel with a read-only status text field and
 * a fixed horizontal toolbar, adds a ManagedMenuBar, then lets each ToolbarAddon returned by
 * buildCustomizers install itself into panel, menu bar and toolbar. init must create the panel,
 * toolbar and menu bar before the customizers run, because applyCustomizer reads those fields. The
 * flag, message and selection methods of PdaWindow all forward to the menu bar, so they only work
 * once init has set it. copy opens a separate IWApplicationCustom window instead of duplicating
 * the applet.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.customizer.ToolbarAddon;
import com.cymelia.parc.pda.gui.customizer.actions.ActionsCustomizer;
import com.cymelia.parc.pda.gui.customizer.edit.EditCustomizer;
import com.cymelia.parc.pda.gui.customizer.menu.MenuCustomizer;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeCustomizer;
import com.cymelia.parc.pda.gui.customizer.toolbar.ToolbarCustomizer;
import com.cymelia.parc.pda.gui.menu.ManagedMenuBar;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.render.ObjectVisitor;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.util.Enumeration;

import javax.swing.JApplet;
import javax.swing.UIManager;

/**
 * Applet window that hosts a page editor panel with a toolbar and a menu bar,
 * extended by a list of customizers chosen from the applet parameters.
 */
public class CustomizableApplet extends JApplet implements PdaWindow{

	/**
	 * Read-only field that shows the title, followed by the status once one is set.
	 */
	protected javax.swing.JTextField textField;

	protected ManagedMenuBar menuBar;

	protected PageEditorPanel contentPane;

	protected javax.swing.JToolBar toolBar;

	/**
	 * ToolbarAddon list built during init; null before init runs.
	 */
	protected SList customizers;

	/**
	 * Kept apart from the text field so setStatus can put it before each status text.
	 */
	private String title = "";

	public Clipboard clipboard;

	/**
	 * @return the editor panel used as content pane
	 */
	public PageEditorPanel getModel() {
		return contentPane;
	}

	public void init() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			textField = new javax.swing.JTextField();
			textField.setEditable(false);
			toolBar = new javax.swing.JToolBar(javax.swing.JToolBar.HORIZONTAL);
			toolBar.setFloatable(false);
			clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The toolbar goes into the panel before any customizer adds buttons to it.
			contentPane = new PageEditorPanel(this, toolBar);
			contentPane.add(textField, decrypt(""));
			setContentPane(contentPane);
			menuBar = new ManagedMenuBar(this);
			// Makes the canvas renderer the current ObjectVisitor target after the panel exists
			// and before customizers are installed.
			ObjectVisitor.setCurrent(contentPane.getCanvas().getRenderer());
			customizers = buildCustomizers(contentPane);
			Enumeration e = customizers.elements();
			while (e.hasMoreElements()) {
				// Each element is cast to ToolbarAddon; an element of another type throws
				// ClassCastException, which the catch below logs.
				applyCustomizer((ToolbarAddon) e.nextElement());
			}
			setJMenuBar(menuBar);
			// Redirection is switched on before loadState, the same order copy uses for its new
			// window.
			contentPane.setRedirected(true);
			contentPane.loadState();
			setVisible(true);
		} catch (Exception e) {
			 Logger.log(decrypt("") + e);
			e.printStackTrace();
		} catch (Error e) {
			 Logger.log(decrypt("") + e);
			e.printStackTrace();
		}
	}

	/**
	 * Opens a new custom application window.
	 * 
	 * @return this window
	 */
	public PdaWindow copy() {
		// Returns the new window, not this applet, after giving it the same redirect-then-load
		// sequence as init.
		IWApplicationCustom main = new IWApplicationCustom();
		main.pack();
		PageEditorPanel p=main.getModel();
		p.setRedirected(true);
		p.loadState();
		main.setVisible(true);
		return main;
	}

	public void setTitle(String _title) {
		title = _title;
		textField.setText(_title);
	}

	/**
	 * With title "Doc" and status "saved" the field reads "Doc saved"; with no title yet it starts
	 * with a space.
	 */
	public final void setStatus(String _status) {
		textField.setText(title + " " + _status);
	}

	public void close() {
		// do nothing
	}

	public void pack2() {
		// do nothing
	}

	/**
	 * Builds the customizers; the first applet parameter found decides which
	 * one is added after the toolbar customizer.
	 * 
	 * @return SList
	 */
	public SList buildCustomizers(PageEditorPanel rpanel) {
		// The toolbar customizer is always first; the parameters are tested in a fixed order and
		// the first one present picks the second entry, with ScanScribeCustomizer as the fallback,
		// so the list always holds two customizers.
		SList customizers = new SList();
		customizers.add(new ToolbarCustomizer(rpanel));
		if (getParameter(decrypt("")) != null) {
			customizers.add(new ScanScribeCustomizer(rpanel));
			return customizers;
		}
		if (getParameter(decrypt("")) != null) {
			customizers.add(new EditCustomizer(rpanel));
			return customizers;
		}
		if (getParameter(decrypt("")) != null) {
			customizers.add(new MenuCustomizer(rpanel));
			return customizers;
		}
		if (getParameter(decrypt("")) != null) {
			customizers.add(new ActionsCustomizer(rpanel));
			return customizers;
		}
		customizers.add(new ScanScribeCustomizer(rpanel));
		return customizers;
	}

	public void applyCustomizer(ToolbarAddon customizer) {
		customizer.install(contentPane, menuBar, toolBar);
	}

	public SList getCustomizers() {
		return customizers;
	}

	public void setActive(boolean _is) {
		menuBar.setPrimaryEnabled(_is);
	}

	public void setRedoEnabled(boolean _is) {
		menuBar.setSecondaryEnabled(_is);
	}

	public void setMessage(String _msg) {
		menuBar.notifyCustomizer(_msg);
	}

	public SList getSelection() {
		return menuBar.getCustomizerItems();
	}

	public void setModal(boolean _is) {
		menuBar.setCheckItemsSelected(_is);
	}

	public void setTracingEnabled(boolean _is) {
		menuBar.setRadioItemsSelected(_is);
	}

	public void setDecorated(boolean _is) {
		menuBar.setToggleItemsSelected(_is);
	}

	public void setMaximized(boolean _is) {
		menuBar.setExtraGSelected(_is);
	}

	public void setMinimized(boolean _is) {
		menuBar.setExtraHSelected(_is);
	}

	// XOR-decodes an obfuscated string constant.
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key = 0;
			switch (i % 5) {
				case 0:
					key = 28;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 112;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}
	
}
