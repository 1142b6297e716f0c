// Stand-in for the Gif89Encoder library (net.jmge.gif.Gif89EncoderPPD): only the members this project calls,
// on the javax.imageio GIF writer.
package net.jmge.gif;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as a GIF89a file with a comment. Colours beyond 256 are
 * reduced by the writer; transparent parts are laid on white.
 */
public class Gif89EncoderPPD {

	private static final String FORMAT = "javax_imageio_gif_image_1.0";

	private final Gif89Frame frame;
	private String comments;

	/** @param image the image to write, waited for until all its pixels are there */
	public Gif89EncoderPPD(Image image) throws IOException {
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("interrupted while grabbing pixels");
		}
		if ((grabber.getStatus() & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0) {
			throw new IOException("cannot grab the image's pixels");
		}
		int w = grabber.getWidth();
		int h = grabber.getHeight();
		BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		argb.setRGB(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);
		BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.drawImage(argb, 0, 0, null);
		g.dispose();
		frame = new Gif89Frame(rgb);
	}

	/** @param comments the text of the file's comment extension, or null for none */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @param index the frame's number; the encoder holds one frame, number 0
	 * @return the frame
	 */
	public Gif89Frame getFrameAt(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("no frame " + index);
		}
		return frame;
	}

	/**
	 * Writes the GIF file; the stream is flushed, not closed.
	 * @param out where to write
	 */
	public void encode(OutputStream out) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("gif");
		if (!writers.hasNext()) {
			throw new IOException("no gif writer");
		}
		ImageWriter writer = writers.next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			IIOMetadata meta = writer.getDefaultImageMetadata(
					ImageTypeSpecifier.createFromRenderedImage(frame.image), null);
			IIOMetadataNode root = new IIOMetadataNode(FORMAT);
			IIOMetadataNode descriptor = new IIOMetadataNode("ImageDescriptor");
			descriptor.setAttribute("imageLeftPosition", "0");
			descriptor.setAttribute("imageTopPosition", "0");
			descriptor.setAttribute("imageWidth", Integer.toString(frame.image.getWidth()));
			descriptor.setAttribute("imageHeight", Integer.toString(frame.image.getHeight()));
			descriptor.setAttribute("interlaceFlag", frame.interlaced ? "TRUE" : "FALSE");
			root.appendChild(descriptor);
			if (comments != null) {
				IIOMetadataNode list = new IIOMetadataNode("CommentExtensions");
				IIOMetadataNode comment = new IIOMetadataNode("CommentExtension");
				comment.setAttribute("value", comments);
				list.appendChild(comment);
				root.appendChild(list);
			}
			meta.mergeTree(FORMAT, root);
			writer.write(new IIOImage(frame.image, null, meta));
		} finally {
			writer.dispose();
		}
		out.flush();
	}
}
