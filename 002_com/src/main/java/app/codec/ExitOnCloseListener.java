package app.codec;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the frame and ends the program when the window is closed.
 */
class ExitOnCloseListener extends WindowAdapter {
	final Frame frame;

	ExitOnCloseListener(Frame frame) {
		this.frame = frame;
	}

	public void windowClosing(WindowEvent e) {
		frame.dispose();
		System.exit(0);
	}
}
