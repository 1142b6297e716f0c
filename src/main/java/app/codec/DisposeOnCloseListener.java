package app.codec;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Disposes of the frame when its window is closed.
 */
class DisposeOnCloseListener extends WindowAdapter {
	final Frame frame;

	DisposeOnCloseListener(Frame frame) {
		this.frame = frame;
	}

	public void windowClosing(WindowEvent e) {
		frame.dispose();
	}
}
