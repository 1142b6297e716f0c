/*
 * Orders JButtons alphabetically by their text, returning true only when the first button's text
 * sorts strictly before the second's.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.BinaryPredicate;

import javax.swing.JButton;

class ButtonTextComparator implements BinaryPredicate
{
	public boolean execute(Object obj1, Object obj2)
	{
		JButton b1 = (JButton) obj1;
		JButton b2 = (JButton) obj2;

		if (b1.getText().compareTo(b2.getText()) < 0)
			return true;
		return false;
	}
}
