package app.codec;

import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * Closes the frame and ends the program when the window is closed.
 */
class ExitOnCloseListener extends DisposeOnCloseListener {

	ExitOnCloseListener(Frame frame) {
		super(frame);
	}

	public void windowClosing(WindowEvent e) {
		super.windowClosing(e);
		System.exit(0);
	}
}
