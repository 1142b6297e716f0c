package com.cymelia.parc.pda.gui.customizer.drawing;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.customizer.ToolbarAddon;
import com.cymelia.parc.pda.gui.menu.ManagedMenuBar;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Toolbar add-on that installs the customizer's pen handlers and its button.
 */
public class zzzzdCustomizer implements ToolbarAddon{

    private CustomizerController controller;
    private PenStrokeTracker tracker;
	private PenPressHandler pressHandler;
    private JButton button;

    public zzzzdCustomizer(PageEditorPanel editor) {

        controller = new CustomizerController(editor, this);
		tracker = new PenStrokeTracker(controller);
		pressHandler = new PenPressHandler(controller, tracker);
	
              
        button = new JButton(xorDecode(""));
        button.addActionListener(new ButtonActionListener(this));
    }
     
    public void install(PageEditorPanel editor, ManagedMenuBar menu, JToolBar bar) {

    	editor.getCanvas().getSelectionMouseListener().addPrimary(pressHandler);        
    	editor.getCanvas().getDragMotionListener().addPrimary(tracker);        
        bar.add(button);
       
        bar.revalidate();
    }
     
    public void uninstall(PageEditorPanel editor, ManagedMenuBar menu, JToolBar bar) {

        editor.getCanvas().getSelectionMouseListener().removePrimary(pressHandler);  
        editor.getCanvas().getDragMotionListener().removePrimary(tracker);    	
        bar.remove(button);
        bar.revalidate();
    }

    static CustomizerController getController(zzzzdCustomizer theCustomizer) {

        return theCustomizer.controller;
    }

    // XORs each character with a repeating five-character key
    private static String xorDecode(String inString) {
        char[] inArray = inString.toCharArray(); 
        int key;
        int i = 0;
        
        do {
            switch (i % 5) {
                case 0:
                    key = 'd';
                    break;
                case 1:
                    key = 'M';
                    break;
                case 2:
                    key = '`';
                    break;
                case 3:
                    key = '-';
                    break;
                default:
                    key = '3';
                    break;
            }
            inArray[i] = (char) (inArray[i] ^ key);
            i++;
        } while (i < inArray.length);
        return new String(inArray);
    }
}
