/*
 * Shows an image in a frame sized to fit it and prints it centered with a caption below. The first
 * constructor waits for the image to load, adds a ClickHandler, then packs and shows the frame,
 * and pack() takes its size from getPreferredSize. print() opens a print job, draws the image and
 * the text field, then ends the job. The second constructor sets text to the resource path only
 * after the first has already shown the frame.
 */
package app.codec;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.PrintJob;

public class PrintableImageFrame extends BaseFrame {
	Image image;
	String text;
	public PrintableImageFrame(Image anImage, String title) {
		super(title);
		image = anImage;
		try {
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(image, 0);
			mt.waitForAll(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		addMouseListener(new ClickHandler(this));
		pack();
		show();
	}
	public PrintableImageFrame(Image anImage, ResourceFile theFileSource) {
		this(anImage, theFileSource.getName());
		text = theFileSource.getPath();
	}
	public Dimension getPreferredSize() {
		Insets i = getInsets();
		// Image size plus the frame borders; the load wait in the constructor gives the loaded
		// size here.
		return new Dimension(image.getWidth(null) + i.left + i.right,
			image.getHeight(null) + i.top + i.bottom);
	}
	public void paint(Graphics g) {
		// Offsetting by the insets keeps the image clear of the frame borders.
		g.drawImage(image, getInsets().left, getInsets().top, this);
	}
	public void print() {
		PrintJob pj = this.getToolkit().getPrintJob(this, decode(""), null);
		// Process abort here
		if (pj == null) {
			// A null job, as when the print dialog is cancelled, logs a message and stops the
			// whole JVM with status 1.
			Logger.logMessage(decode("")); System.exit(1);
		}
		pj.getPageDimension();
		// The page is sized from screen resolution, not from the job's dimensions: at 96 dpi p_w =
		// floor(67.2) = 67, the page is 569 by 737, and the 50-pixel margin leaves 519 by 687.
		int p_w = (int) Math.floor(0.7 * getToolkit().getScreenResolution());
		Dimension pjd = new Dimension((int) (8.5 * p_w), 11 * p_w);
		 // Compute acceptable margins
		p_w= (int) (0.75 * p_w);
		pjd.width-= p_w;
		pjd.height-= p_w;
		
		Graphics pg = pj.getGraphics();
		pg.drawImage(image, (pjd.width-image.getWidth(null)) / 2, (pjd.height-image.getHeight(null)) / 2, null);
		pg.setFont(new Font(decode(""), Font.PLAIN, 12));
		FontMetrics fontMetrics = pg.getFontMetrics();
		// Centered horizontally, with its baseline one font height below the image's lower edge.
		pg.drawString(text, (pjd.width-fontMetrics.stringWidth(text)) / 2, (pjd.height+image.getHeight(null)) / 2 + fontMetrics.getHeight());
		pg.dispose();
		pj.end();
	}
	// Reverses the XOR scrambling of an embedded string
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 68;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
