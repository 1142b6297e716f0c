// Stand-in for the com.iba.imageconversion library: the shared base of its decoders and encoders, on javax.imageio.
package com.iba.imageconversion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Base of the decoders and encoders: a file name, an image, and an action that
 * reads the file into the image or writes the image to the file.
 */
abstract class Converter {

	/** The file read or written. */
	protected String filename;

	/** The image read or to be written. */
	protected Image image;

	/** @param filename the file to read or write */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/** Reads or writes the file; an I/O failure is thrown as UncheckedIOException. */
	public void triggerAction() {
		try {
			convert(new File(filename));
		} catch (IOException e) {
			throw new UncheckedIOException(filename + ": " + e.getMessage(), e);
		}
	}

	/** Does the reading or writing of the file. */
	protected abstract void convert(File file) throws IOException;

	/**
	 * Reads the file with a javax.imageio reader of the given format.
	 * @param format the image I/O format name
	 */
	protected static BufferedImage read(File file, String format) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			if (in == null) {
				throw new IOException("cannot open " + file);
			}
			Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(format);
			if (!readers.hasNext()) {
				throw new IOException("no " + format + " reader");
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in, true, true);
				return reader.read(0);
			} finally {
				reader.dispose();
			}
		}
	}

	/**
	 * Writes the image with a javax.imageio writer of the given format.
	 * @param format the image I/O format name
	 * @param quality the compression quality from 0 to 1, or a negative value for the writer's default
	 */
	protected static void write(BufferedImage bi, File file, String format, float quality) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
		if (!writers.hasNext()) {
			throw new IOException("no " + format + " writer");
		}
		ImageWriter writer = writers.next();
		file.delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			if (out == null) {
				throw new IOException("cannot create " + file);
			}
			writer.setOutput(out);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (quality >= 0 && param.canWriteCompressed()) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(quality);
			}
			writer.write(null, new IIOImage(bi, null, null), param);
		} finally {
			writer.dispose();
		}
	}

	/**
	 * Turns the image set on this encoder into a buffered image.
	 * @param alpha true to keep transparency, false to lay the image on white
	 */
	protected BufferedImage buffered(boolean alpha) throws IOException {
		BufferedImage argb;
		if (image instanceof BufferedImage) {
			argb = (BufferedImage) image;
		} else {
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
			argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			argb.setRGB(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);
		}
		int type = alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		if (argb.getType() == type) {
			return argb;
		}
		BufferedImage result = new BufferedImage(argb.getWidth(), argb.getHeight(), type);
		Graphics2D g = result.createGraphics();
		if (!alpha) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, argb.getWidth(), argb.getHeight());
		}
		g.drawImage(argb, 0, 0, null);
		g.dispose();
		return result;
	}
}
