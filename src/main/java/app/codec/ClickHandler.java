package app.codec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Prints the image of the frame when it is clicked.
 */
class ClickHandler extends MouseAdapter {
	final PrintableImageFrame frame;

	ClickHandler(PrintableImageFrame frame) {
		this.frame = frame;
	}

	public void mouseClicked(MouseEvent e) {
		frame.print();
	}
}
