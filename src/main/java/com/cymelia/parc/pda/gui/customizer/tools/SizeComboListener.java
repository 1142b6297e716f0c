/*
 * Reads the selected combo box entry as a number and zooms the page editor panel by it. The event
 * source must be a JComboBox whose selected item is a String. An entry that does not parse is
 * logged with its text, and no zoom happens.
 */
package com.cymelia.parc.pda.gui.customizer.tools;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class SizeComboListener implements ActionListener   
{
     PageEditorPanel panel; 

     public SizeComboListener(PageEditorPanel panel)
     {
          this.panel = panel;
     }
     
     public void actionPerformed(ActionEvent ev)
       {
         
	 JComboBox cb = (JComboBox)ev.getSource();
         float scale = 0f;
         String item = (String)cb.getSelectedItem();
         
         // Example: "1.5" passes 1.5 to zoomBy; "abc" throws NumberFormatException and the method
         // returns after logging.
         try { scale = (new Float((String)item)).floatValue(); }  
         catch (NumberFormatException e) { Logger.log(messagePrefix("") + item); return; } 

         panel.zoomBy(scale);
       }

     // Decodes an obfuscated string literal
     private static String messagePrefix(String s)
     {
         char ac[] = s.toCharArray();
         int i = 0;
         // XORs each character with a key that cycles through five values by index mod 5.
         do
             ac[i] = (char)(ac[i] ^ ((i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? 127 : 81 : 98 : 104 : 51));
         while(++i < ac.length);
         
         return new String(ac);
     }
}
