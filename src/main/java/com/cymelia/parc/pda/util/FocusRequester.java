/*
 * Wraps a component so its requestFocus call can be deferred to whoever runs this Runnable.
 */
package com.cymelia.parc.pda.util;

import javax.swing.JComponent;

class FocusRequester implements Runnable {
	JComponent component;
	
	FocusRequester(JComponent jc) { component = jc; }
	
	public void run() { component.requestFocus(); }
}
