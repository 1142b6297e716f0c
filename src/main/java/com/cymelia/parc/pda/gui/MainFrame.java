/*
 * Builds the main application window: a PageEditorPanel as the content pane, a MainMenuBar and a
 * read-only status field, then packs and shows the frame from inside the constructor. The
 * title-bar close button does nothing by default; a ChainedWindowListener wrapped around a
 * DocumentWindowAdapter receives the window events, and close and pack2 dispose the frame only
 * after the panel agrees. Most PdaWindow setters pass straight through to menu-bar state.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.input.DocumentWindowAdapter;
import com.cymelia.parc.pda.gui.listeners.ChainedWindowListener;
import com.cymelia.parc.pda.gui.menu.MainMenuBar;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class MainFrame extends JFrame implements PdaWindow {

  public PageEditorPanel getModel() { return contentPanel; }

  private PageEditorPanel contentPanel;

  private ChainedWindowListener windowHandler;

  private MainMenuBar menuBar;

  /**
   * Read-only field that setStatus writes into; the constructor adds it to the content panel.
   */
  protected JTextField messageField = new JTextField();

  public MainFrame()
  {
    messageField.setEditable(false);

    // The panel must exist before the menu bar, because buildMenus receives it.
    contentPanel = new PageEditorPanel(this, null);
    setContentPane(contentPanel);

    // Create the menu
    menuBar = new MainMenuBar(this);
    menuBar.buildMenus(contentPanel);

    setJMenuBar(menuBar);

    // add in rest of ui components
    contentPanel.add(messageField, xorString(""));

    // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so a close click leaves the frame open and the
    // listener added below handles the event.
    this.setDefaultCloseOperation(0);
    windowHandler =new ChainedWindowListener(new DocumentWindowAdapter(this));
    this.addWindowListener(windowHandler);

      ((PageEditorPanel)contentPanel).setRedirected(true);       
    ((PageEditorPanel)contentPanel).loadState();
 
    this.pack();
    this.setVisible(true);
  }

  /**
   * Disposes only when the panel's confirmQuit returns true; otherwise the frame stays open.
   */
  public void close()
  {
    if (contentPanel.confirmQuit())
	dispose();
  }

  /**
   * Same pattern as close, but it asks the panel's quit method.
   */
  public void pack2()
  {
    if (contentPanel.quit())
      dispose();
  }

  /**
   * The constructor already packs the new frame, loads its state and shows it; the calls here
   * repeat those steps before the window is returned.
   */
  public PdaWindow copy()
  {
    MainFrame window = new MainFrame();
    window.pack();

    PageEditorPanel panel = (PageEditorPanel)window.getModel();
    panel.setRedirected(true);
    panel.loadState();
    window.setVisible(true);
    return window;
  }

  public void setTitle(String title) {
      super.setTitle(title); }
  public void setStatus(String status) { 
      messageField.setText(status); }
  /**
   * Each setter from here on calls a differently named MainMenuBar method, for example setMessage
   * adds the string as a recent file and getSelection returns the recent-file list.
   */
  public void setActive(boolean active) { menuBar.setPasteEnabled(active);}
  public void setRedoEnabled(boolean enabled) { 
    menuBar.setEditActionsEnabled(enabled); }
  public void setMessage(String status) { menuBar.addRecentFile(status); }
  public SList getSelection() { return menuBar.getRecentFiles(); }
  public void setModal(boolean modal) { menuBar.setOutlineSelected(modal); }
  public void setTracingEnabled(boolean selected) { 
    menuBar.setStatusBarSelected(selected); }
  public void setDecorated(boolean decorated) { 
    menuBar.setToolbarSelected(decorated); }
  public void setMaximized(boolean maximized) { 
    menuBar.setIndicatorSelected(maximized); }
  public void setMinimized(boolean minimized) { 
    menuBar.setPreviewSelected(minimized); }
  
  /**
   * XORs each character with one of five keys, chosen by index modulo 5, so the key pattern
   * repeats every five characters; because XOR is its own inverse, applying it twice restores the
   * input.
   */
  private static String xorString(String in) {
      char c[] = in.toCharArray();
      int key;
      for(int i = 0, n = c.length; i < n; i++) {
          switch(i%5) {
            case 0: key = 0x5a; break;
            case 1: key = 0x2e; break;
            case 2: key = 0x65; break;
            case 3: key = 0x13; break;
            default: key = 0x37; break;
          }
          c[i] ^= key;
      }
      return new String(c);
  }
}
