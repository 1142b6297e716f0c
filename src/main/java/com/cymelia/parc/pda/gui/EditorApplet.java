/*
 * Sets up an applet whose content pane is a PageEditorPanel with a read-only status field and no
 * toolbar, then attaches a MainMenuBar whose menus are built from that panel. init creates the
 * panel before the menu bar because buildMenus needs it. The PdaWindow flag and message methods
 * forward to specific menu bar entries: paste, edit actions, recent files and several view
 * toggles.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.menu.MainMenuBar;
import com.cymelia.parc.pda.util.Logger;

import javax.swing.JApplet;
import javax.swing.UIManager;

/**
 * Applet window that hosts a page editor panel with a status field and a menu bar.
 */
public class EditorApplet extends JApplet implements PdaWindow {

	protected javax.swing.JTextField textField;

	private MainMenuBar menuBar;

	private PageEditorPanel contentPane;

	private String title="";

	public void init() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			textField = new javax.swing.JTextField();
			textField.setEditable(false);
			// A null toolbar is passed because this window has none.
			contentPane=new PageEditorPanel(this, null);
			contentPane.add(textField, decrypt(""));
			setContentPane(contentPane);
			menuBar=new MainMenuBar(this);
			// Menus are built from the panel, so this must follow the panel's creation.
			menuBar.buildMenus(contentPane);
			setJMenuBar(menuBar);
			contentPane.setRedirected(true);
			// Redirection is switched on before the saved state is loaded.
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
	 * Opens a new main frame.
	 * @return this window
	 */
	public PdaWindow copy() {
		// A MainFrame is created but not kept; the method returns this applet.
		MainFrame main=new MainFrame();
		return this;
	}

	public void setTitle(String _title) {
		title=_title;
		textField.setText(_title);
	}

	public void setStatus(String _status) {
		// The title is placed before each status, separated by one space.
		textField.setText(title+" "+_status);
	}

	public void close() {
		// do nothing
	}

	public void pack2() {
		// do nothing
	}
	
	/**
	 * @return the editor panel used as content pane
	 */
	public PageEditorPanel getModel() {
		return contentPane;
	}

  public void setActive(boolean _is){ menuBar.setPasteEnabled(_is); }
  public void setRedoEnabled(boolean _is){ menuBar.setEditActionsEnabled(_is); }

  /**
   * Messages become recent-file entries, and getSelection returns that same recent-file list.
   */
  public void setMessage(String _msg){ menuBar.addRecentFile(_msg); }
  public SList getSelection(){ return menuBar.getRecentFiles(); }

  public void setModal(boolean _is){ menuBar.setOutlineSelected(_is); }
  public void setTracingEnabled(boolean _is){ menuBar.setStatusBarSelected(_is); }
  public void setDecorated(boolean _is){ menuBar.setToolbarSelected(_is); }
  public void setMaximized(boolean _is){ menuBar.setIndicatorSelected(_is); }
  public void setMinimized(boolean _is){ menuBar.setPreviewSelected(_is); }

	// XOR-decodes an obfuscated string constant.
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key = 0;
			switch (i % 5) {
				case 0:
					key = 12;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 27;
					break;
				case 3:
					key = 80;
					break;
				default:
					key = 120;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}
}
