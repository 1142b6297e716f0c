/*
 * Closes the owning StyledTextDialog on either of two action commands. The first sets
 * owner.cancelled to true and the second sets it to false, so the code that opened the dialog can
 * read the outcome once it is hidden. Any other command is ignored.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* ActionListener for the buttons of the StyledTextDialog class.
*/
class VisibilityActionListener implements ActionListener
	{

	/**	The dialog which has created this object.	*/
	private StyledTextDialog owner;


	public VisibilityActionListener( StyledTextDialog owner)
		{
		super();
		this.owner = owner;
		}


	/**
	* Processes the action occurring when a button is pressed.
	*/
	public void actionPerformed( ActionEvent e)
		{
		String command = e.getActionCommand();

		if( command.equals( decode( "")))
			{
			owner.setVisible( false);
			// The dialog is hidden before the flag is set, so the flag is read only after hiding
			// finishes.
			owner.cancelled = true;
			return;
			}

		if( command.equals( decode( "")))
			{
			owner.setVisible( false);
			owner.cancelled = false;
			return;
			}
		}

          // XOR-decodes an obfuscated string literal
          private static String decode( String encoded) {
                  // Each character is XORed with one of five keys picked by its index modulo 5;
                  // for example, index 4 gives key 69, the same key as index 1.
                  char[] ca = encoded.toCharArray();
                  int n = 0;
                  int l = ca.length;
                  do {
                      if (l > 1 ? n >= l : n != 0) return new String(ca);
                      for(;;) {
                          int key;
                          switch (n % 5) {
                              case 0: key = 91; break;
                              case 1: key = 69; break;
                              case 2: key = 113; break;
                              case 3: key = 28; break;
                              default: key = 69; break;
                          }
                          ca[n] = (char) (ca[n] ^ key);
                          n++;
                          if (l != 0) break;
                      }
                  } while( true);
          }

	} // End class VisibilityActionListener
