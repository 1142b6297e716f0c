// Stand-in for the lizard TIFF library (lizard.tiff.Tiff): only the members this project calls, on the JDK's TIFF reader.
package lizard.tiff;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** A TIFF file of one or more pages, read into memory; each page is decoded when asked for. */
public class Tiff {

	private byte[] data;
	private int pageCount;

	/**
	 * Reads the whole TIFF file from the stream and counts its pages; the stream is not closed.
	 * @param in the stream
	 */
	public void readInputStream(InputStream in) throws IOException {
		byte[] bytes = in.readAllBytes();
		ImageReader reader = open(bytes);
		try {
			pageCount = reader.getNumImages(true);
			data = bytes;
		} finally {
			close(reader);
		}
	}

	/** @return the number of pages, 0 before a file was read */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * @param page the page's number, from 0
	 * @return the page's image; a page that cannot be decoded throws UncheckedIOException
	 */
	public Image getImage(int page) {
		if (page < 0 || page >= pageCount) {
			throw new IndexOutOfBoundsException("no page " + page + " of " + pageCount);
		}
		try {
			ImageReader reader = open(data);
			try {
				return reader.read(page);
			} finally {
				close(reader);
			}
		} catch (IOException e) {
			throw new UncheckedIOException("page " + page + ": " + e.getMessage(), e);
		}
	}

	private static ImageReader open(byte[] bytes) throws IOException {
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
		if (!readers.hasNext()) {
			throw new IOException("no tiff reader");
		}
		ImageReader reader = readers.next();
		ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
		if (!reader.getOriginatingProvider().canDecodeInput(iis)) {
			reader.dispose();
			iis.close();
			throw new IOException("not a TIFF file");
		}
		reader.setInput(iis, false, true);
		return reader;
	}

	private static void close(ImageReader reader) throws IOException {
		ImageInputStream iis = (ImageInputStream) reader.getInput();
		reader.dispose();
		iis.close();
	}
}
