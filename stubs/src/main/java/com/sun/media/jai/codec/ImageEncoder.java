// Stand-in for the JAI codecs (com.sun.media.jai.codec.ImageEncoder): only the members this project calls,
// on the javax.imageio writers and, for PNM, commons-imaging.
package com.sun.media.jai.codec;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.PlanarImage;

import org.apache.commons.imaging.ImageFormats;
import org.apache.commons.imaging.formats.pnm.PnmImageParser;
import org.apache.commons.imaging.formats.pnm.PnmImagingParameters;

/** Writes an image to a stream in the format that its settings' type names. */
public class ImageEncoder {

	private final OutputStream out;
	private final ImageEncodeParam param;

	ImageEncoder(OutputStream out, ImageEncodeParam param) {
		this.out = out;
		this.param = param;
	}

	/**
	 * Writes the image; the stream is flushed, not closed.
	 * @param im the image
	 */
	public void encode(PlanarImage im) throws IOException {
		BufferedImage bi = im.getAsBufferedImage();
		if (param instanceof PNGEncodeParam) {
			int transparent = param instanceof PNGEncodeParam.RGB ? ((PNGEncodeParam.RGB) param).transparentColor() : -1;
			write(withTransparent(bi, transparent), "png");
		} else if (param instanceof JPEGEncodeParam) {
			write(onWhite(bi), "jpeg");
		} else if (param instanceof BMPEncodeParam) {
			write(onWhite(bi), "bmp");
		} else if (param instanceof TIFFEncodeParam) {
			write(onWhite(bi), "tiff");
		} else {
			PnmImagingParameters pnm = new PnmImagingParameters();
			pnm.setSubtype(ImageFormats.PPM);
			pnm.setRawBits(true);
			new PnmImageParser().writeImage(onWhite(bi), out, pnm);
		}
		out.flush();
	}

	private void write(BufferedImage bi, String format) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
		if (!writers.hasNext()) {
			throw new IOException("no " + format + " writer");
		}
		ImageWriter writer = writers.next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			writer.write(bi);
		} finally {
			writer.dispose();
		}
	}

	/** @return the image without alpha, laid on white */
	private static BufferedImage onWhite(BufferedImage bi) {
		if (bi.getType() == BufferedImage.TYPE_INT_RGB) {
			return bi;
		}
		BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
		g.drawImage(bi, 0, 0, null);
		g.dispose();
		return rgb;
	}

	/** @return the image with alpha, the pixels of the colour 0xRRGGBB made transparent (none for -1) */
	private static BufferedImage withTransparent(BufferedImage bi, int color) {
		BufferedImage argb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < bi.getHeight(); y++) {
			for (int x = 0; x < bi.getWidth(); x++) {
				int p = bi.getRGB(x, y);
				argb.setRGB(x, y, (p & 0xffffff) == color ? p & 0xffffff : p);
			}
		}
		return argb;
	}
}
