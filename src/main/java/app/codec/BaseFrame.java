/*
 * An AWT frame whose two constructors each register an ExitOnCloseListener built with the frame
 * itself.
 */
package app.codec;

import java.awt.Frame;

public class BaseFrame extends Frame {
	public BaseFrame() {
		super();
		this.addWindowListener(new ExitOnCloseListener(this));
	}
	public BaseFrame(String title) {
		super(title);
		this.addWindowListener(new ExitOnCloseListener(this));
	}
}
