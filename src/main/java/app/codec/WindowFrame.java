/*
 * An AWT frame whose no-argument constructor registers a DisposeOnCloseListener on itself.
 */
package app.codec;

import java.awt.Frame;

public class WindowFrame extends Frame {
	public WindowFrame(){
		super();
		this.addWindowListener(new DisposeOnCloseListener(this));
	}
}
