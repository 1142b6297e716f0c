/*
 * Main application frame. It builds a PageEditorPanel with a toolbar and a status line, a
 * ManagedMenuBar, and a list of ToolbarAddon customizers, each installed into the panel, menu bar
 * and toolbar. The constructor order matters: the toolbar, panel and menu bar must exist before
 * customizers are created and applied, and the menu bar is attached only after every customizer
 * has been installed. Closing is left to a chained ApplicationWindowAdapter rather than to Swing's
 * default close. Many of the window setters only forward to the menu bar.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.customizer.ToolbarAddon;
import com.cymelia.parc.pda.gui.customizer.toolbar.ToolbarCustomizer;
import com.cymelia.parc.pda.gui.customizer.edit.EditCustomizer;
import com.cymelia.parc.pda.gui.customizer.actions.ActionsCustomizer;
import com.cymelia.parc.pda.gui.customizer.menu.MenuCustomizer;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ScanScribeCustomizer;
import com.cymelia.parc.pda.gui.input.ApplicationWindowAdapter;
import com.cymelia.parc.pda.gui.listeners.ChainedWindowListener;
import com.cymelia.parc.pda.gui.menu.ManagedMenuBar;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class IWApplicationCustom extends JFrame 
    implements PdaWindow { 

    protected PageEditorPanel contentPane;
    protected ChainedWindowListener windowListener;
    protected ManagedMenuBar menuBar;
    /**
     * Holds ToolbarAddon instances in the order createCustomizers added them; the constructor
     * installs them in that same order.
     */
    protected SList customizers; // of ToolbarAddon

    /**
     * Status line component
     */
    protected JTextField statusField = new JTextField();
    
    public PageEditorPanel getModel() {

        return contentPane;

    }

    public IWApplicationCustom() { 

        super();
		 		 	   		  
		// The status text changes only through setStatus, so the user cannot edit it.
		statusField.setEditable(false);

        // The toolbar is created before the panel because the PageEditorPanel constructor receives
        // it.
        toolBar = new JToolBar(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);
        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        contentPane = new PageEditorPanel(this,toolBar);
	    setContentPane(contentPane);
		contentPane.add(statusField, decode(""));
        
		menuBar = new ManagedMenuBar(this);
        
        // Customizers are created only once the panel and menu bar exist, because each install
        // call is given both.
        customizers = createCustomizers(contentPane);
        
        // The loop body is empty; the update clause installs each customizer in turn.
        for (Enumeration e = customizers.elements(); e.hasMoreElements()
            ; applyCustomizer((ToolbarAddon) e.nextElement()));

        setJMenuBar(menuBar);
        // The frame ignores the close button by itself; the ApplicationWindowAdapter inside the
        // chained listener decides what happens.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        windowListener = new ChainedWindowListener(
            new ApplicationWindowAdapter(this)
            );
        addWindowListener(windowListener);
        // Redirection is switched on before loadState, in the same order that copy uses.
        contentPane.setRedirected(true);
        contentPane.loadState();

        {
		    // pack sets the preferred size first. If the system property's value starts with the
		    // decoded prefix, the frame is then forced to 600 by 400 before it is shown.
		    pack();
		    String mode = System.getProperty(decode(""));
		    int width = 600;	 
		    int height = 400;	 
		    if (mode.startsWith(decode("")))
		        this.setSize(new Dimension(width,height));
		    setVisible(true);
		}
        
    }
    
    public void close() {
        // The frame is disposed only when confirmQuit returns true; otherwise it stays open.
        if (contentPane.confirmQuit()) {
            dispose();
        }
    }

    public void pack2() {
        // Works like close, but asks the panel's quit instead and disposes only on a true result.
        if (contentPane.quit()) {
            dispose();
        }
    }
    
    /**
     * A ToolbarCustomizer always comes first, and at most one other customizer follows. For
     * example, if only the second property is set, the list holds a ToolbarCustomizer and an
     * EditCustomizer. If no property is set, it holds a ToolbarCustomizer and an
     * ActionsCustomizer.
     */
    public SList createCustomizers(PageEditorPanel model) {
        SList customizers = new SList();
        {
            customizers.add(new ToolbarCustomizer(model));
            // Only the first matching optional customizer is installed
            if(System.getProperty(decode("")) != null) {
                customizers.add(new ScanScribeCustomizer(model));
                return customizers;
            }
            if(System.getProperty(decode("")) != null) {
                customizers.add(new EditCustomizer(model));
                return customizers;
            }
            if(System.getProperty(decode("")) != null) {
                customizers.add(new MenuCustomizer(model));
                return customizers;
            }
        
            customizers.add(new ActionsCustomizer(model));
        }
        return customizers;
    }
    
    public void applyCustomizer(ToolbarAddon customizer) {
        customizer.install(contentPane,menuBar,toolBar);
    }

    /**
     * Reverses applyCustomizer by passing the same panel, menu bar and toolbar to uninstall.
     */
    public void revertCustomizer(ToolbarAddon customizer) {
        customizer.uninstall(contentPane,menuBar,toolBar);
    }
    
    public SList getCustomizers() {
        return customizers;
    }
    
    public static void main(String args[]) {
        
        try {
            
            // The look and feel is set before any component is built, because components created
            // earlier keep the old look. Any Exception or Error during startup is logged and its
            // stack trace printed instead of propagating.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            new IWApplicationCustom();
            
        } catch (java.lang.Exception e) {
            
            com.cymelia.parc.pda.util.Logger.log(decode("") + e);
            e.printStackTrace();

        } catch (Error e) {

            com.cymelia.parc.pda.util.Logger.log(decode("") + e);
            e.printStackTrace();

        }
            
    }
    
    public PdaWindow copy() {
		// The new frame's constructor already packs, redirects, loads state and shows it; those
		// steps are then repeated on the new window before it is returned.
		IWApplicationCustom window = new IWApplicationCustom();
		window.pack();
        PageEditorPanel model = window.getModel();
		model.setRedirected(true);
        model.loadState();
		window.setVisible(true);
        return window;		
    }
    
    
    public void setTitle(String title) {
        super.setTitle(title);
    }

    public final void setStatus(String text) {
        statusField.setText(text);
    }

    /**
     * This method and the ones after it, up to setMinimized, only forward to menu bar calls and do
     * not touch the frame directly.
     */
    public void setActive(boolean active) {
        menuBar.setPrimaryEnabled(active);
    }

    public void setRedoEnabled(boolean enabled) {
        menuBar.setSecondaryEnabled(enabled);
    }

    public void setMessage(String message) {
        menuBar.notifyCustomizer(message);
    }

    public SList getSelection() {
        return menuBar.getCustomizerItems();
    }
    
    public void setModal(boolean modal) {
        menuBar.setCheckItemsSelected(modal);
    }
    
    public void setTracingEnabled(boolean selected) {
        menuBar.setRadioItemsSelected(selected);
    }
    
    public void setDecorated(boolean decorated) {
        menuBar.setToggleItemsSelected(decorated);
    }

    public void setMaximized(boolean maximized) {
        menuBar.setExtraGSelected(maximized);
    }

    public void setMinimized(boolean minimized) {
        menuBar.setExtraHSelected(minimized);
    }

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 120; break;
                case 1: key = 92; break;
                case 2: key = 115; break;
                case 3: key = 31; break;
                default: key = 127; break;
            }
            // The key index is i % 5, so characters 0 and 5 share a key; applying decode twice
            // restores the input.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
    
    protected JToolBar toolBar;

    public Clipboard clipboard;
    
}
