/*
 * Static helpers used across the pen-token application. They cover deep copies and token files
 * made by Java serialization, pixel grabbing and an int-per-pixel image format, set-style
 * operations on JGL DLists and Vectors, and image loading and saving chosen by path suffix with a
 * native-library path tried first. They also export bitmaps plus an index file into a new
 * directory, read system properties for OS and Java checks, and launch external commands. Shared
 * state is set only during a call: serialStream under streamLock in deepCopy,
 * RelatedToken.deferredWrites under RelatedToken.lock in writeObjectFile, and the Node2 depth in
 * readTokenFile, which restores it afterwards.
 */
package com.cymelia.parc.pda.util;

import com.iba.imageconversion.BMPDecoder;
import com.iba.imageconversion.BMPEncoder;
import com.iba.imageconversion.GIFDecoder;
import com.iba.imageconversion.JPGDecoder;
import com.iba.imageconversion.JPGEncoder;
import com.iba.imageconversion.PCXDecoder;
import com.iba.imageconversion.PCXEncoder;
import com.iba.imageconversion.PNGDecoder;
import com.iba.imageconversion.PNGEncoder;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.IntVector;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.StyledText;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.TextToken;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import lizard.tiff.Tiff;

import net.jmge.gif.Gif89EncoderPPD;

/**
 * Declared abstract so it is never instantiated; every member shown is static and used through the
 * class name.
 */
public abstract class PdaUtils {
	/**
	 * Refers to the stream that deepCopy is reading only while its readObject call runs; it is set
	 * and cleared under streamLock and is null at all other times.
	 */
	private static ObjectInputStream serialStream = null;

	/**
	 * Serializes the publishing of serialStream, so concurrent deep copies never overwrite each
	 * other's stream reference.
	 */
	private static final Object streamLock = new Object();


	// Methods that are widely useful.

	public static Integer readIntFromStdin() {
		// Reads one line and parses its first whitespace-separated token with new Integer. A line
		// with no tokens, an IOException or a non-numeric token all give null.
		try {
			BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
			StringTokenizer tok = new StringTokenizer(stdin.readLine());
			if (!tok.hasMoreElements()) { return null; }
			String val = tok.nextToken();
			if (val.equalsIgnoreCase("")) { throw new RuntimeException(decodeString("")); }
			return new Integer(val);
		} catch (IOException E) { return null; }
		catch (NumberFormatException E) { return null; }
	}


	/**
	 * Joins getX3 and getY3 around a separator string into one text value.
	 */
	public static String pointToString (Point p) {
		return new String("" + p.getX3() + decodeString("") + p.getY3() + "");
	}


	/**
	 * Shifts a value that lies outside [-range, range] back by one range. For example, with range
	 * 360 the value -400 gives -40 and 400 gives 40, while any value inside the interval, such as
	 * 100, returns 0.
	 */
	public static float wrapValue(float v, float range) {
		if (v < -range) {
			return v + range;
		} else if (v > range) {
			return v - range;
		} else {
			return 0;
		}
	}


	public static Object deepCopyToken(Node2 tok) {
		// A failed deepCopy returns null, and the cast lets null through. A copy that is not a
		// Node2 throws ClassCastException.
		return (Node2) deepCopy(tok);
	}

  	
	/**
	 * Copies by serializing o into a byte buffer and reading it back, so every object reachable
	 * from o must be Serializable. Any exception is logged and printed, and null is returned
	 * instead of a partial copy.
	 */
	public static Object deepCopy(Object o) {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		Object copy = null;
		try {
			// 256 is only the starting capacity; ByteArrayOutputStream grows as the serialized
			// graph needs.
			bos = new ByteArrayOutputStream(1 << 8);
			oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			// Flushing pushes any bytes still buffered in the ObjectOutputStream into bos before
			// toByteArray takes its snapshot.
			oos.flush();
			bis = new ByteArrayInputStream(bos.toByteArray());
			ois = new ObjectInputStream(bis);
			// serialStream is published only inside this lock, and the finally block clears it
			// even when readObject throws, so it never outlives one read.
			synchronized (streamLock) {
				PdaUtils.serialStream = ois;
				try {
					copy = ois.readObject();
				} finally {
					PdaUtils.serialStream = null;
				}
			}
		} catch (Exception e) {
			Logger.log(decodeString("") + e);
			e.printStackTrace(System.err);
		} finally {
			// Closes the byte-array streams in finally, so this runs whether or not the copy
			// succeeded.
			try {
				if (bos != null) { bos.close(); }
				if (bis != null) { bis.close(); }
			} catch (IOException e2) {
				Logger.log(decodeString("") + e2);
				e2.printStackTrace(System.err);
			}
		}
		return copy;
	}


	// Read a token file.

	public static Object readObjectFile(String inFileName) {
		// Returns only the first object in the file, or null on any failure. Files written by
		// writeObjectFile start with a depth Integer, so readTokenFile is the reader that matches
		// that layout.
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		Object inObject = null;
		try {
			fis = new FileInputStream(inFileName);
			BufferedInputStream bis = new BufferedInputStream(fis, 2048);
			ois = new ObjectInputStream(bis);
			inObject = ois.readObject();
		} catch (Exception E) {
			Logger.log(decodeString("") + E);
			E.printStackTrace(System.err);
		} finally {
			try {
				// Closing ois also closes the buffered and file streams under it. fis is closed on
				// its own only when the ObjectInputStream constructor failed and ois stayed null.
				if (ois != null) { ois.close(); }
				else if (fis != null) { fis.close(); }
			} catch (IOException E) {
				Logger.log(decodeString("") +E);
				E.printStackTrace(System.err);
			}
		}
		return inObject;
	}


	// Write a token file.

	public static void writeObjectFile(Object outObject, String outFileName)
		throws IOException, ClassNotFoundException {
		// The file layout is an Integer holding Node2's depth, then outObject, then the Array of
		// deferred writes; readTokenFile reads the three parts in that order.
		boolean toggle = Logger.debugMode;
		ObjectOutputStream oos = null;
		// Holding RelatedToken.lock keeps the static deferredWrites list owned by this one write
		// for the whole serialization.
		synchronized (RelatedToken.lock) {
			try {
				FileOutputStream fos = new FileOutputStream(outFileName);
				BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
				oos = new ObjectOutputStream(bos);
				Integer depth = new Integer(Node2.getDepth());
				oos.writeObject(depth);
				// A fresh Array is installed before outObject is serialized and written after it,
				// so anything added to it during that serialization lands after the object in the
				// file.
				RelatedToken.deferredWrites = new Array();
				oos.writeObject(outObject);
				// Shrinks the backing storage to the element count before the Array itself is
				// serialized.
				RelatedToken.deferredWrites.trimToSize();
				oos.writeObject(RelatedToken.deferredWrites);
				oos.flush();
			} finally {
				// Cleared in finally so a failed write leaves no stale list behind. Closing oos
				// flushes and closes the file; if the file could not be opened, oos is null and
				// nothing is closed.
				RelatedToken.deferredWrites = null;
				if (oos != null) { oos.close(); }
			}
		}
		if (toggle) {
			Node2.toggled = !Node2.toggled;
		}
	}


	public static Object readTokenFile(String inFileName)
		throws IOException, ClassNotFoundException {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		Object inObject = null;
		// The caller's depth is saved here and restored in finally, so Node2's depth differs only
		// while this file is being read.
		final int origDepth = Node2.getDepth();
		try {
			fis = new FileInputStream(inFileName);
			BufferedInputStream bis = new BufferedInputStream(fis, 2048);
			ois = new ObjectInputStream(bis);
			// The first object is expected to be the depth Integer. If the cast fails, depth
			// becomes 0 and that first object is kept as the result, with no second read.
			inObject = ois.readObject();
			try {
				Node2.setDepth(((Integer) inObject).intValue());
			        inObject = ois.readObject();
			} catch (ClassCastException CCE) {
				Node2.setDepth(0);
			}
			// The trailing Array is read only after the whole token graph, so every token it names
			// has already been deserialized when setRelations runs.
			Array delayed = (Array) ois.readObject();
			// The Array holds pairs of a token at one index and its TypeIndex at the next. For
			// example, [tokA, idxA, tokB, idxB] gives two setRelations calls.
			for (int pos = 0, size = delayed.size();
			     pos < size;
			    ) {
				RelatedToken tok = (RelatedToken) delayed.at(pos++);
				TypeIndex idx = (TypeIndex) delayed.at(pos++);
				tok.setRelations(idx);
			}
		} finally {
			// Restores the depth even when reading throws, and closes ois, or fis if the object
			// stream was never created.
			Node2.setDepth(origDepth);
			if (ois != null) { ois.close(); }
			else if (fis != null) { fis.close(); }
		}
		return inObject;
	}


	/**
	 * Grabs the whole image: -1 width and height mean its full size, and forceRGB false keeps the
	 * image's own color model. The results go into data, and false means no pixels were stored.
	 */
	public static boolean grabPixels(Image image, PixelData data) {
		// Grab all pixels of the image.
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, false);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			Logger.log(decodeString(""));
			return false;

		}
		// An incomplete grab is only logged; whatever pixels were delivered are still used.
		if ((grabber.getStatus() & ImageObserver.ALLBITS) == 0) {
			Logger.log(decodeString(""));
		}

		data.colorModel = grabber.getColorModel();
		// A null color model means nothing usable was delivered, so the caller gets false.
		if (data.colorModel == null) {
			return false;
		}
		final Object px = grabber.getPixels();
		// 1-bit and 8-bit models deliver a byte array, which is stored in alphas; other sizes
		// deliver ints in pixels. Exactly one of the two fields is set.
		switch (data.colorModel.getPixelSize()) {
		case 1:
		case 8:
			data.alphas = (byte[]) px;
			break;
		default:
			data.pixels = (int[]) px;
			break;
		}
		return true;
	}


	/**
	 * Writes the pixel count, then one int per pixel, always in the default ARGB model. Width and
	 * height are not written, so readImage must be given them.
	 */
	public static void writeImage(Image image, ObjectOutputStream oos)
		throws IOException {
		PixelData pd = new PixelData();
		boolean rc = grabPixels(image, pd);
		if (!rc) {
			throw new NotSerializableException(decodeString(""));
		}
		final ColorModel containerModel = ColorModel.getRGBdefault();
		final ColorModel pixelModel = pd.colorModel;
		// When the grabbed model is not the default RGB model, each value is converted through
		// getRGB first; otherwise the raw value is written as is.
		boolean indirect = !pixelModel.equals(containerModel);
		if (pd.alphas != null) {
			final int count = pd.alphas.length;
			byte[] pixels = pd.alphas;
			// The count comes first so readImage knows how many ints follow.
			oos.writeInt(pd.alphas.length);

			if (indirect) {
				for (int i = 0; i < count; i++) {
					int pix = pixelModel.getRGB(pixels[i]);
					oos.writeInt(pix);
				}
			} else {
				for (int i = 0; i < count; i++) {
					oos.writeInt(pixels[i]);
				}
			}
		} else {
			final int count = pd.pixels.length;
			int[] pixels = pd.pixels;
			oos.writeInt(pd.pixels.length);

			if (indirect) {
				for (int i = 0; i < count; i++) {
					int pix = pixelModel.getRGB(pixels[i]);
					oos.writeInt(pix);
				}
			} else {
				for (int i = 0; i < count; i++) {
					oos.writeInt(pixels[i]);
				}
			}
		}
		if (Node2.toggled) {
			Logger.debugMode = !Logger.debugMode;
		}
	}


	public static Image readImage(ObjectInputStream ois,
				      int width,
				      int height)
		throws IOException, ClassNotFoundException {
		// Reads the count and that many ARGB ints, as writeImage laid them out.
		final int count = ois.readInt();
		int[] pixels = new int[count];
		for (int i = 0; i < count; i++) {
			int pix = ois.readInt();
			pixels[i] = pix;
		}
		// Offset 0 and scan width equal to width assume row-major data of at least width × height
		// ints. A 3 by 2 image needs a count of 6.
		MemoryImageSource mis =	new MemoryImageSource(width,
							      height,
							      ColorModel.getRGBdefault(),
							      pixels,
							      0,
							      width);
		return Toolkit.getDefaultToolkit().createImage(mis);
	}


	/**
	 * Modifies list0 in place by splicing list1 onto its end and returns it. If either list is
	 * null the other is returned unchanged, and two nulls give null.
	 */
	public static DList appendList(DList list0, DList list1) {
		if (list0 == null) { return list1; }
		if (list1 == null) { return list0; }
		list0.splice(list0.size(), list1);
		return list0;
	}


	public static DList unionCopies(DList copy0, DList copy1) {
		// Both inputs are cloned first so the splice in appendList alters neither argument.
		// Duplicates across the two lists are kept, and both lists must be non-null.
		DList c0 = (DList) copy0.clone();
		DList c1 = (DList) copy1.clone();
		appendList(c0, c1);
		return c0;
	}


	public static DList listDifference(DList one, DList two) {
		DList sum = new DList();
		// Keeps each element of one that two does not contain, in one's order; repeats in one stay
		// repeated. contains is a linear search, so the cost grows with the product of the two
		// sizes.
		for (Enumeration e0 = one.elements();
		     e0.hasMoreElements();
		    ) {
			Object elt = e0.nextElement();
			if (!two.contains(elt)) {
				sum.add(elt);
			}
		}
		return sum;
	}


	public static DList listIntersection(DList to, DList from) {
		DList sum = new DList();
		// Keeps each element of to that from contains, in to's order, including repeats from to.
		for (Enumeration e0 = to.elements();
		     e0.hasMoreElements();
		    ) {
			Object elt = e0.nextElement();
			if (from.contains(elt)) {
				sum.add(elt);
			}
		}
		return sum;
	}


	// Copy all of list0's tokens that are not already in list1.
	public static DList mergeExcluding(DList list0, DList list1) {
		// The result starts as a clone of list1 and then gains list0's elements that list1 lacks.
		// For example, list0 [a, b, b] and list1 [b, c] give [b, c, a].
		DList merge = (DList) list1.clone();
		for (Enumeration e0 = list0.elements();
		     e0.hasMoreElements();
		    ) {
			Object elt = e0.nextElement();
			// Membership is tested against list1, not against the growing merge, so an element
			// repeated in list0 but absent from list1 is added once for each repeat.
			if (!list1.contains(elt)) {
				merge.add(elt);
			}
		}
		return merge;
	}


	public static void printList(DList list) {
		// count starts at 1, so the check further down fires after the 10th, 20th and later
		// elements.
		int count = 1;
		// A null list logs a message and returns without throwing.
		if (list == null) {
			Logger.log(decodeString(""));
			return;
		}
		Enumeration elts = list.elements();
		Logger.log(" " + list.size() + decodeString(""));
		System.out.flush();
		while (elts.hasMoreElements()) {
			Logger.write(" " + elts.nextElement().toString());
			if (count++ % 10 == 0) {
				Logger.write("");
			}
		}
		Logger.write("\n");
	}


	public static void addAllElements(Vector vector, Object[] elements) {
		// Appends in array order; a null array throws NullPointerException.
		for (int i = 0, count = elements.length; i < count; i++) {
			vector.addElement(elements[i]);
		}
	}


	public static DList vectorToDList(Vector vector) {
		// Builds a new DList in the Vector's order; the elements themselves are shared, not
		// copied.
		final DList list = new DList();
		for (int i = 0; i < vector.size(); i++) {
			list.add(vector.elementAt(i));
		}
		return list;
	}


	public static Vector dListToVector(DList list) {
		// Builds a new Vector in list order with the same element references.
		final Vector vector = new Vector();
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			vector.addElement(list.at(i));
		}
		return vector;
	}


	public static Vector dListToVectorCopy(DList list) {
		// Does the same work as dListToVector: the Vector is new, but the elements it holds are
		// the list's own objects.
		final Vector vector = new Vector();
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			vector.addElement(list.at(i));
		}
		return vector;
	}


	// Math functions

	// Return angle between 0 and 360 CCW.
	public static double normalizeDegrees(double radians) {
		// IEEEremainder yields a value in [-180, 180], and negatives are shifted up by 360, giving
		// [0, 360). For example, -π/2 becomes -90 and then 270, while 3π becomes 540, whose
		// remainder is -180, which becomes 180.
		final double deg360 = 360.;
		double degrees = Math.IEEEremainder(Math.toDegrees(radians), deg360);
		return (degrees < 0.) ? (degrees + deg360) : degrees;

	}

	/**
	 * Each color is masked to its low 24 bits, dropping alpha, so Color.red becomes 0xff0000.
	 * colorWhite uses the same form.
	 */
	public static long colorRed = Color.red.getRGB() & 0xffffff;
	public static long colorGreen = Color.green.getRGB() & 0xffffff;
	public static long colorBlue = Color.blue.getRGB() & 0xffffff;
	public static long colorCyan = Color.cyan.getRGB() & 0xffffff;
	public static long colorYellow = Color.yellow.getRGB() & 0xffffff;
	public static long colorPink = Color.pink.getRGB() & 0xffffff;
	public static long colorOrange = Color.orange.getRGB() & 0xffffff;
	public static long colorMagenta = Color.magenta.getRGB() & 0xffffff;
	public static long zeroValue = 0L;
	public static long colorWhite = 0xffffffL;
	/**
	 * Printed into the header of the index file written by exportBitmaps.
	 */
	public static int bytesPerPixelMode = 2;
	/**
	 * exportBitmaps merges every bitmap into one image when there are more bitmaps than this
	 * value; otherwise each is saved on its own.
	 */
	public static int decimalPlaces = 10;
	/**
	 * Set by exportBitmaps to the list of bitmap tokens from its most recent run.
	 */
	public static DList bitmapList;

	public static Image loadImage(String path) {
		Image image = null;
		// ImageFiles is tried first when native support is on. A null result falls through to the
		// suffix-based decoders below.
		if (hasNativeImageSupport()) {
			image = ImageFiles.readImage(path);
			if (image != null) { return image; }
		}
		try {
			// Each branch accepts either of two suffixes. A path that matches none leaves image
			// null, and null is returned.
			if (path.endsWith(decodeString("")) ||
			    path.endsWith(decodeString(""))) {
				BMPDecoder de = new BMPDecoder();
				de.setFilename(path);
				de.triggerAction();
				image = de.getImage();
			}
			else if (path.endsWith(decodeString("")) ||
			    path.endsWith(decodeString(""))) {
				PCXDecoder de = new PCXDecoder();
				de.setFilename(path);
				de.triggerAction();
				image = de.getImage();
			}
			else if (path.endsWith(decodeString("")) ||
			    path.endsWith(decodeString(""))) {
				PNGDecoder de = new PNGDecoder();
				de.setFilename(path);
				de.triggerAction();
				image = de.getImage();
			}
			else if (path.endsWith(decodeString("")) ||
			    path.endsWith(decodeString(""))) {
				GIFDecoder de = new GIFDecoder();
				de.setFilename(path);
				de.triggerAction();
				image = de.getImage();
			}
			else if (path.endsWith(decodeString("")) ||
			    path.endsWith(decodeString(""))) {
				JPGDecoder de = new JPGDecoder();
				de.setFilename(path);
				de.triggerAction();
				image = de.getImage();
			}
			else if (path.endsWith(decodeString("")) ||
			    path.endsWith(decodeString(""))) {
				image = loadTiffImage(path);
			}

			// Waits on a MediaTracker tied to Bitmap's component so the caller gets a fully loaded
			// image. An interrupt is ignored and the image is returned as it stands.
			if (image != null) {
				MediaTracker mt = new MediaTracker(Bitmap.getComponent());
				mt.addImage(image, 0);
				try {
					mt.waitForID(0);
				} catch (InterruptedException E) {
				}
			}
			return image;
		} catch (Exception E) {
			Logger.log(decodeString("") + E + decodeString(""));
			return null;
		}
	}

	public static void saveImage(String path, Image image) {
		// A null image throws RuntimeException before any writer is tried.
		if (image == null) {
			throw new RuntimeException(decodeString(""));
		}
		// The native writer is tried first. If it returns false, the suffix-based encoders below
		// are used instead.
		if (hasNativeImageSupport() && ImageFiles.writeImage(image, path)) {
			return;
		}
                if (path.endsWith(decodeString("")) ||
			     path.endsWith(decodeString(""))) {
                        PNGEncoder pe = new PNGEncoder();
                        pe.setImage(image);
                        pe.setFilename(path);
                        pe.triggerAction();
                }
                else if (path.endsWith(decodeString("")) ||
			 path.endsWith(decodeString(""))) {
                        BMPEncoder be = new BMPEncoder();
                        be.setImage(image);
                        be.setFilename(path);
                        be.triggerAction();
                }
                else if (path.endsWith(decodeString("")) ||
			 path.endsWith(decodeString(""))) {
                        // The GIF branch re-renders the image through a PixelBitmap and writes it
                        // with saveGifImage instead of passing the AWT image straight through.
                        PixelBitmap pbit = new PixelBitmap(image);
                        pbit.restoreWhitePixels();
                        pbit.getRow(256);
                        ImageProducer ipro = pbit.getJavaImage();
                        Image grayImage = Toolkit.getDefaultToolkit().createImage(ipro);
                        saveGifImage(grayImage, path);
                }
                else if (path.endsWith(decodeString("")) ||
			 path.endsWith(decodeString(""))) {
                        JPGEncoder je = new JPGEncoder();
                        je.setImage(image);
                        je.setFilename(path);
                        // 75 is the JPEG quality handed to the encoder.
                        int requestedQuality = 75;
                        je.setQuality(requestedQuality);
                        je.triggerAction();
                }
                else if (path.endsWith(decodeString("")) ||
			 path.endsWith(decodeString(""))) {
                        PCXEncoder pe = new PCXEncoder();
                        pe.setImage(image);
                        int mode = 2;
                        pe.setMode(mode);
                        pe.setFilename(path);
                        pe.triggerAction();
                }
                else {
                        throw new RuntimeException(decodeString(""));
                }
	}


	public static boolean isReadableFile(String fileName) {
		File test = new File(fileName);
		// True only for an existing regular file that the process may read.
		return (test.exists() && test.isFile() && test.canRead());
	}


	public static boolean exists(String fileName) {
		return new File(fileName).exists();
	}


	// Reads a serialized object from a resource on the class path; null if
	// there is no such resource or it cannot be read.
	public static Object loadResource(String name) {
		// Looked up through the system class loader. A missing resource returns null before any
		// stream is created.
		InputStream in = ClassLoader.getSystemResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			try {
				return new ObjectInputStream(new BufferedInputStream(in, 2048)).readObject();
			} finally {
				// The inner finally closes the resource even when readObject throws; the outer
				// catch then logs the error and returns null.
				in.close();
			}
		} catch (Exception e) {
			Logger.log(e.toString());
			return null;
		}
	}


	// The elements of a collection without repeats, in their first order.
	public static Vector unique(Collection c) {
		// Uses equals through Vector.contains, so the cost is quadratic in the collection size.
		// The first occurrence decides the position.
		Vector result = new Vector();
		for (Iterator i = c.iterator(); i.hasNext(); ) {
			Object o = i.next();
			if (!result.contains(o)) {
				result.addElement(o);
			}
		}
		return result;
	}


	public static boolean isReadableDirectory(String fileName) {
		File test = new File(fileName);
		// Anything that exists, is readable and is not a regular file counts as a directory here.
		return (test.exists() && !test.isFile() && test.canRead());
	}

	// Writes the tokens' images and an index file into a new directory.

	public static boolean exportBitmaps(String prefix, DList sourceList) {
		// Files are written in phases, bitmap tokens and then text-bearing tokens. imageNumber
		// keeps counting across all phases, so each saved image gets its own number. The method
		// returns false only when the directory cannot be created or the index file cannot be
		// opened or closed; image encoding errors do not change the result.
		String prefix2 = prefix;
		int imageNumber = 1;
		DList textTokens = new DList();
		DList bitmapList = new DList();
		boolean hasColor = false;
		File dir = new File(prefix);
		try {
			// mkdir returns false when the directory already exists or cannot be made, so export
			// needs a path that is new.
			if (!dir.mkdir()) {
				Logger.log(decodeString("") + prefix);
				return false;
			}
		} catch (Exception E) {
			Logger.log(decodeString("") + E.getMessage());
			return false;
		}
		String indexFileName = new String(prefix2 + "" + decodeString(""));
		File indexFile = new File(indexFileName);
		FileWriter fw;
		BufferedWriter writerWrapper;
		PrintWriter writer;
		try {
			fw = new FileWriter(indexFile);
			writerWrapper = new BufferedWriter(fw);
			writer = new PrintWriter(writerWrapper);
		} catch (Exception E) {
			Logger.log(decodeString("") + indexFileName + decodeString("") + E.getMessage());
			return false;
		}

		writer.println(decodeString(""));

		writer.println(new String(decodeString("") +
						  bytesPerPixelMode + decodeString("")));
		writer.println(new String(decodeString("") +
						  prefix2 + "" ));

		writer.println(new String(decodeString("")));
		writer.println(new String(decodeString("")));

		writer.println(decodeString(""));
		writer.println(decodeString(""));

		// Splits sourceList into plain bitmaps and text-bearing tokens, and reports whether any
		// plain bitmap has mode 2.
		hasColor = partitionTokens(sourceList, bitmapList, textTokens);
		Logger.log(decodeString("") + sourceList.size() + decodeString("") + bitmapList.size() + decodeString("") + textTokens.size() + decodeString("") + hasColor);

		// With more bitmaps than decimalPlaces, all of them are merged into one image with one
		// index entry. Otherwise each bitmap gets its own file and entry.
		if (bitmapList.size() > decimalPlaces) {
			int nx;
			int ny;
			int width;
			int height;

			Bitmap merge = BitmapObject.mergeToBitmap(bitmapList);
			// Positions are rounded to the nearest int before being written into the index.
			nx = (int)FloatMath.round(merge.getX());
			ny = (int)FloatMath.round(merge.getY());
			width = merge.getWidth();
			height = merge.getHeight();
			String fileName;
			// If any bitmap has mode 2, the merged image is saved as a JPEG; otherwise it goes
			// through PixelBitmap and saveGifImage.
			if (hasColor) {
				Image image = (Image)merge.getAwtImage();
				fileName = new String(decodeString("") + imageNumber +
						      decodeString(""));
				String path = new String(prefix2 + "" + fileName);
				imageNumber++;
				JPGEncoder je = new JPGEncoder();
				je.setImage(image);
				je.setFilename(path);
				je.triggerAction();
			} else {
				jigl.image.Image sourceBits = (jigl.image.Image)merge.getJiglImage();
				if (!(sourceBits instanceof PixelBitmap)) {
					Logger.log(decodeString(""));
				}
				PixelBitmap pbit = (PixelBitmap)sourceBits;
				pbit.getRow(256);
				ImageProducer ipro = pbit.getJavaImage();
				Image image = Toolkit.getDefaultToolkit().createImage(ipro);
				fileName = new String(decodeString("") + imageNumber +
						      decodeString(""));
				String path = prefix2 + "" + fileName;
				imageNumber++;
				saveGifImage(image, path);
			}
			writer.println(new String(decodeString("") + ny + decodeString("") +
							  nx + decodeString("")	+ width + decodeString("") +
							  height + decodeString("") + fileName + decodeString( "")));
		} else {
			for (Enumeration it = bitmapList.elements();
			     it.hasMoreElements();
			    ) {
				Bitmap bitmap = ((BitmapObject) it.nextElement()).getBitmap();
				int nx = (int)FloatMath.round(bitmap.getX());
				int ny = (int)FloatMath.round(bitmap.getY());
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				String fileName;
				// Per-bitmap choice: mode 2 goes to the JPEG encoder, and any other mode is
				// converted through PixelBitmap and saved as GIF.
				if (bitmap.getMode() == 2) {
					Image image = (Image)bitmap.getAwtImage();
					fileName = new String(decodeString("") + imageNumber +
							      decodeString(""));
					String path = new String(prefix2 + "" + fileName);
					imageNumber++;
					JPGEncoder je = new JPGEncoder();
					je.setImage(image);
					je.setFilename(path);
					je.triggerAction();
				} else {
					jigl.image.Image sourceBits = (jigl.image.Image)bitmap.getJiglImage();
					if (!(sourceBits instanceof PixelBitmap)) {
						Logger.log(decodeString(""));
					}
					PixelBitmap pbit = (PixelBitmap)sourceBits;
					pbit.getRow(256);
					ImageProducer ipro = pbit.getJavaImage();
					Image image = Toolkit.getDefaultToolkit().createImage(ipro);
					fileName = new String(decodeString("") + imageNumber +
							      decodeString(""));
					String path = prefix2 + "" + fileName;
					imageNumber++;
					saveGifImage(image, path);
				}
					writer.println(new String(decodeString("") + ny + decodeString("") +
							  nx + decodeString("")	+ width + decodeString("") +
							  height + decodeString("") + fileName + decodeString( "")));
			}
		}
		// Publishes this run's bitmap list on the static field.
		PdaUtils.bitmapList = bitmapList;
		for (Enumeration it = textTokens.elements();
		     it.hasMoreElements();
		    ) {
			Node2 tok = (Node2) it.nextElement();
			// A text-string bitmap is written as a text entry with font, size, color and its text,
			// not as an image file.
			if (tok instanceof TextStringBitmapObject) {
				TextStringBitmapObject bo = (TextStringBitmapObject) tok;
				Bitmap bitmap = bo.getBitmap();
				int nx = (int)FloatMath.round(bitmap.getX());
				int ny = (int)FloatMath.round(bitmap.getY());
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				StyledText style = bo.getStyle();
				String fontFamilyString = toLabel(style.getFontFamily());
				int pointSize = style.getFontSize();
				String fontColorString = ColorTable.nameForRgb(style.getColor());
				String psref = style.text;
				String primaryText = TextToken.findPrimaryText((RelatedToken) bo);
				String secondaryText = TextToken.findSecondaryText(bo);
				if (secondaryText != null) {
					writer.println(new String(decodeString("") +
									  secondaryText + decodeString("" )));
				}
				// The width written for a text entry is 1.5 times the bitmap width, truncated; a
				// width of 101 gives 151.
				writer.println(new String(decodeString("") +
								  ny +
								  decodeString("") +
								  nx +
								  decodeString("") +
								  ((int)(width * 1.5f)) +
								  decodeString("")));
				writer.println(new String(decodeString("") +
								  fontFamilyString + decodeString("") + pointSize +
								  decodeString("") +
								  fontColorString + decodeString( "")));
				if (primaryText != null) {
					writer.println(new String(decodeString("") +
									  primaryText + decodeString("" )));
				}
				// Writes the styled text one index line per source line, through printLines.
				printLines(psref, writer);
				if (primaryText != null) {
					writer.println(new String(decodeString("")));
				}
				writer.println(new String(decodeString("")));
			} else {
				if (tok instanceof BitmapObject) {
					BitmapObject bo = (BitmapObject) tok;
					Bitmap bitmap = bo.getBitmap();
					int nx = (int)FloatMath.round(bitmap.getX());
					int ny = (int)FloatMath.round(bitmap.getY());
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					String primaryText = TextToken.findPrimaryText((RelatedToken) bo);
					String secondaryText = TextToken.findSecondaryText(bo);
					if (bitmap.getMode() == 2) {
						Image image = (Image)bitmap.getAwtImage();
						String fileName = new String(decodeString("") + imageNumber +
									     decodeString(""));
						String path = new String(prefix2 + "" + fileName);
						imageNumber++;
						JPGEncoder je = new JPGEncoder();
						je.setImage(image);
						je.setFilename(path);
						je.triggerAction();
						if (secondaryText != null) {
							writer.println(new String(decodeString("") +
											  secondaryText + decodeString("" )));
						}
						if (primaryText != null) {
							writer.println(new String(decodeString("") +
											  primaryText + decodeString("" )));
						}
						writer.println(new String(decodeString("") +
										  ny + decodeString("") +
										  nx + decodeString("") +
										  width + decodeString("") +
										  height + decodeString("") + fileName + decodeString( "")));
						if (primaryText != null) {
							writer.println(new String(decodeString("")));
						}
					}
					else {
						jigl.image.Image sourceBits = (jigl.image.Image)bitmap.getJiglImage();
						if (!(sourceBits instanceof PixelBitmap)) {
							Logger.log(decodeString(""));
							// Outside debug mode, this break leaves the loop over text tokens, so
							// the tokens after this one are not exported; the closing index lines
							// are still written.
							if (!Logger.debugMode) {
								break;
							}
						}
						PixelBitmap pbit = (PixelBitmap)sourceBits;
						pbit.getRow(256);
						ImageProducer ipro = pbit.getJavaImage();
						Image image = Toolkit.getDefaultToolkit().createImage(ipro);
						String fileName = new String(decodeString("") + imageNumber +
									     decodeString(""));
						String path = prefix2 + "" + fileName;
						imageNumber++;
						saveGifImage(image, path);
						if (primaryText != null) {
							writer.println(new String(decodeString("") +
											  primaryText + decodeString("" )));
						}
						writer.println(new String(decodeString("") +
										  ny + decodeString("") +
										  nx + decodeString("") +
										  width + decodeString("") +
										  height + decodeString("") + fileName + decodeString( "")));
						if (primaryText != null) {
							writer.println(new String(decodeString("")));
						}
					}
				}
				else {
					if (tok instanceof PenStroke) {
						PenStroke ps = (PenStroke) tok;
						// A pen stroke has no bitmap of its own, so one is rasterized from its
						// path in the stroke's color and saved as GIF.
						Bitmap bitmap = Bitmap.fromPath(ps.getPath(), ps.getColor().getRGB());
						int nx = (int)FloatMath.round(bitmap.getX());
						int ny = (int)FloatMath.round(bitmap.getY());
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						String primaryText = TextToken.findPrimaryText((RelatedToken) ps);
						String secondaryText = TextToken.findSecondaryText(ps);
						PixelBitmap pbit = (PixelBitmap)bitmap.getJiglImage();
						ImageProducer ipro = pbit.getJavaImage();
						Image image = Toolkit.getDefaultToolkit().createImage(ipro);
						String fileName = new String(decodeString("") + imageNumber +
									     decodeString(""));
						String path = prefix2 + "" + fileName;
						imageNumber++;
						saveGifImage(image, path);
						if (primaryText != null) {
							writer.println(new String(decodeString("") +
											  primaryText + decodeString("" )));
						}
						writer.println(new String(decodeString("") +
										  ny + decodeString("") +
										  nx + decodeString("") +
										  width + decodeString("") +
										  height + decodeString("") + fileName + decodeString( "")));
						if (primaryText != null) {
							writer.println(new String(decodeString("")));
						}
					}
				}
			}
		}
		// The closing lines are written after every entry. The writer is then flushed and closed,
		// and a close failure makes the method return false.
		writer.println(decodeString(""));
		writer.println(decodeString(""));
		writer.flush();
		try {
			writer.close();
			writerWrapper.close();
			fw.close();
		} catch (Exception e2) {
			Logger.log(decodeString("") +
				e2.getMessage());
			return false;
		}
		return true;
	}


	/**
	 * Sorts each token into one of the two output lists and returns true if any token placed in
	 * bitmapList has a mode 2 bitmap. Every element must be a Node2, or the cast throws.
	 */
	public static boolean partitionTokens(DList sourceList,
					      DList bitmapList,
					      DList textTokens) {
		boolean hasColor = false;
		for (Enumeration it = sourceList.elements();
		     it.hasMoreElements();
		    ) {
			Node2 tok = (Node2) it.nextElement();
			if (tok instanceof RelatedToken) {
				RelatedToken bo = (RelatedToken) tok;
				String primaryText = TextToken.findPrimaryText(bo);
				String secondaryText = TextToken.findSecondaryText(bo);
				// Text is checked first, so a BitmapObject that has primary or secondary text goes
				// to textTokens.
				if (primaryText != null || secondaryText != null) {
					textTokens.add(bo);
					continue;
				} 
				// Related tokens that are not BitmapObjects, such as pen strokes, are also routed
				// to textTokens, where exportBitmaps handles them by type.
				if (!(bo instanceof BitmapObject)) {
					textTokens.add(bo);
					continue;
				} 
				// Text-string bitmaps go to textTokens, so only plain bitmaps without text reach
				// bitmapList.
				if (bo instanceof TextStringBitmapObject) {
					textTokens.add(bo);
					continue;
				}
				bitmapList.add(bo);
				Bitmap bitmap = ((BitmapObject) tok).getBitmap();
				if (bitmap.getMode() == 2) {
					hasColor = true;
				}
				continue;
			}
			// Tokens that are not RelatedTokens are logged and placed in neither list.
			Logger.log(decodeString("") + tok.toString() + decodeString(""));
		}
		return hasColor;
		
	}


	/**
	 * Splits at '\n' and prints each piece with a suffix. "ab\ncd" gives two lines, "ab\n" gives
	 * only "ab", "\n\n" gives two empty lines, and an empty string prints nothing.
	 */
	public static void printLines(String psref, PrintWriter writer) {
		int start = 0;
		int end;
		int len = psref.length();
		while (start < len) {
			end = psref.indexOf('\n', start);
			if (end < 0) {
				end = len;
			}
			String line = psref.substring(start, end);
			writer.println(new String(line + decodeString( "")));
			// Skipping past the newline means a trailing newline ends the loop without printing an
			// extra empty line.
			start = end + 1;
		}
	}



	/**
	 * Maps a font family to a label by exact, case-sensitive matches, tested in order, with a
	 * fallback label for anything else. A null argument throws NullPointerException.
	 */
	public static String toLabel(String fontFamilyString) {
		if (fontFamilyString.equals(decodeString(""))) {
			return decodeString("");
		}
		if (fontFamilyString.equals(decodeString(""))) {
			return decodeString("");
		}
		if (fontFamilyString.equals(decodeString(""))) {
			return decodeString("");
		}
		if (fontFamilyString.equals(decodeString(""))) {
			return decodeString("");
		}
		if (fontFamilyString.equals(decodeString(""))) {
			return decodeString("");
		}
		if (fontFamilyString.equals(decodeString(""))) {
			return decodeString("");
		}
		if (fontFamilyString.equals(decodeString(""))) {
			return decodeString("");
		}
		if (fontFamilyString.equals(decodeString(""))) {
			return decodeString("");
		}
		return decodeString("");
	}


	public static final RankedItemComparator syncHelper =
		new RankedItemComparator();

	/**
	 * Writes a non-interlaced GIF with an embedded comment. Errors are only logged, so callers are
	 * not told when a write fails.
	 */
	public static void saveGifImage(Image image, String path) {
		try {
			File file = new File(path);
			FileOutputStream out = new FileOutputStream(file);
			try {
				Gif89EncoderPPD encoder = new Gif89EncoderPPD(image);
				encoder.setComments(decodeString(""));
				encoder.getFrameAt(0).setInterlaced(false);
				encoder.encode(out);
			} finally {
				// The file stream is closed in finally even when encoding throws.
				out.close();
			}
		} catch (Exception E) {
			Logger.log(decodeString("") + path +
					   decodeString("") + E.getMessage());
		}
	}


	public static Image loadTiffImage(String path) {
		Image image = null;
		FileInputStream fis;
		try {
			// A file that cannot be opened gives null at once.
			fis = new FileInputStream(path);
		} catch (Exception E) {
			Logger.log(decodeString("") + path +
			    decodeString("") + E.getMessage());
			return null;
		}
		final Tiff tif = new Tiff();
		try {
			// A read failure is logged but not returned; the page count checked below decides the
			// result.
			tif.readInputStream(fis);
		} catch (Exception E) {
			Logger.log(decodeString("") +
			    path + decodeString("") + E.getMessage());
		}
		try {
			fis.close();
		} catch (IOException E) {
			Logger.log(E.toString());
		}
		int pages = tif.getPageCount();
		// A count below 1 returns null, except in debug mode.
		if (pages < 1) {
			Logger.log(decodeString("") + path +
				    decodeString("") + pages);
			if (!Logger.debugMode) {
				return image;
			}
		}
		// Only the first page is returned, whatever the page count.
		image = tif.getImage(0);
		return image;
	}


	/**
	 * Computed once during class initialization and then read by isOsKindTwo and isOsKindFour.
	 */
	public static int osKind = detectOsKind();

	public static int detectOsKind() {
		// Compares a system property case-insensitively against fixed names in order, returning
		// the first matching code, or 0. A missing property gives null and throws
		// NullPointerException here.
		String name = System.getProperty(decodeString(""));
		if (name.equalsIgnoreCase(decodeString(""))) { return 1; }
		if (name.equalsIgnoreCase(decodeString(""))) { return 2; }
		if (name.equalsIgnoreCase(decodeString(""))) { return 5; }
		if (name.equalsIgnoreCase(decodeString(""))) { return 3; }
		if (name.equalsIgnoreCase(decodeString(""))) { return 4; }
		return 0;
	}


	public static boolean isOsKindTwo() {
		return (osKind == 2) ? true : false;
	}


	public static boolean isOsKindFour() {
		return (osKind == 4) ? true : false;
	}


	/**
	 * Read once during class initialization; later changes to the property are not seen.
	 */
	public static String osName = System.getProperty(decodeString(""));


	/**
	 * Both version numbers are parsed during class initialization, so a property value they cannot
	 * parse makes the class fail to initialize.
	 */
	public static int javaMajorVersion = parseJavaMajor();


	public static int javaMinorVersion = parseJavaMinor();


	public static boolean isJava14OrLater() {
		// For example, 1.3 gives false, while 1.4 and 11.0 give true.
		return (javaMajorVersion > 1 || (javaMajorVersion == 1 && javaMinorVersion >= 4)) ? true : false;
	}


	public static int parseJavaMajor() {
		// Takes the text before the first '.'. For "1.4.2" the result is 1; a value with no '.'
		// throws StringIndexOutOfBoundsException.
		String version = System.getProperty(decodeString(""));
		return Integer.decode(version.substring(0, version.indexOf('.')));
	}


	public static int parseJavaMinor() {
		// Takes the text between the first and second '.'. For "1.4.2" the result is 4, and
		// "11.0.2" gives 0; the value needs at least two dots.
		String version = System.getProperty(decodeString(""));
		int pos = version.indexOf('.');
		return Integer.decode(version.substring(pos + 1, version.indexOf('.', pos + 1)));
	}


	// Thread-related routines

	public static int boostThreadPriority() {
		// Raises the current thread to its group's maximum and returns the old priority, for the
		// caller to restore with setThreadPriority.
		Thread myself = Thread.currentThread();
		int oldPriority = myself.getPriority();
		myself.setPriority(myself.getThreadGroup().getMaxPriority());
		return oldPriority;
	}


	public static void setThreadPriority(int priority) {
		Thread myself = Thread.currentThread();
		myself.setPriority(priority);
	}

	// Routine to launch/open File.

	public static int launchResource(String path) {
		try {
		    // The resource is found through the system class loader and turned into a plain path
		    // before launching. The result is -1 when there is no resource, 0 after launching or
		    // when no OS prefix matched, and -2 on any exception.
		    URL url = ClassLoader.getSystemResource(path);
		    if (url == null) {
			    Logger.log(decodeString(""));
			    return -1;
		    }
		    String pathString = url.toString();
		    Logger.log(pathString);
		    if (pathString.startsWith(decodeString(""))) {
			pathString = pathString.substring(15, pathString.length());
			if (Logger.debugMode) {
				pathString = url.toString();
			}
		    }
		    if (pathString.startsWith(decodeString(""))) {
			pathString = pathString.substring(6);
		    }
		    else if (pathString.startsWith(decodeString(""))) {
			pathString = pathString.substring(5);
		    }
		    int n = pathString.indexOf(decodeString(""));
		    if (n != -1) {
			// Removes three characters starting at the first match of the searched string.
			pathString = pathString.substring(0, n) + pathString.substring(n + 3);
		    }
		    // Backslashes become forward slashes before the final replaceAll.
		    pathString = pathString.replace('\\', '/');
		    pathString = replaceAll(pathString, decodeString(""), "");
		    Logger.log(decodeString("") + pathString);
		    final String os = System.getProperty(decodeString(""));
		    // The launch command depends on which prefix the OS property starts with. exec starts
		    // the process and returns without waiting for it.
		    if (os.startsWith(decodeString(""))) {
			Logger.log(decodeString(""));
			Runtime.getRuntime().exec(decodeString("") + pathString + "");
			if (!Logger.debugMode) {
				return 0;
			}
		    }
		    if (os.startsWith(decodeString(""))) {
			Logger.log(decodeString(""));
			Runtime.getRuntime().exec(decodeString("") + pathString);
			if (!Logger.debugMode) {
				return 0;
			}
		    }
		    if (os.startsWith(decodeString(""))) {
			Logger.log(decodeString(""));
			Logger.log(decodeString("") + pathString);
			Runtime.getRuntime().exec(decodeString("") + pathString);
			if (!Logger.debugMode) {
				return 0;
			}
		    }
		    if (os.startsWith(decodeString(""))) {
			Logger.log(decodeString(""));
			Logger.log(decodeString("") + pathString);
			Runtime.getRuntime().exec(decodeString("") + pathString);
			if (!Logger.debugMode) {
				return 0;
			}
		    }
		    Logger.log(decodeString("") + pathString +
				       decodeString("") + os);
		    return 0;
		} catch (Exception E2) {
		    Logger.log(decodeString(""));
		    Logger.log(E2.toString());
		    return -2;
		}
	}

	public static int launchCommand(String command) {
		try {
		    // Uses the same OS-prefix dispatch as launchResource, running a prefix followed by the
		    // command. The result is 0 after launching or when nothing matched, and -2 on an
		    // exception.
		    final String os = System.getProperty(decodeString(""));
		    Logger.log(decodeString("") +
				      command);
		    if (os.startsWith(decodeString(""))) {
			Logger.log(decodeString(""));
			Runtime.getRuntime().exec(decodeString("") + command);
			if (!Logger.debugMode) {
				return 0;
			}
		    }
		    if (os.startsWith(decodeString(""))) {
			Logger.log(decodeString(""));
			Runtime.getRuntime().exec(decodeString("") + command);
			if (!Logger.debugMode) {
				return 0;
			}
		    }
		    if (os.startsWith(decodeString(""))) {
			Logger.log(decodeString(""));
			Runtime.getRuntime().exec(decodeString("") + command);
			if (!Logger.debugMode) {
				return 0;
			}
		    }
		    if (os.startsWith(decodeString(""))) {
			Logger.log(decodeString(""));
			Runtime.getRuntime().exec(decodeString("") + command);
			if (!Logger.debugMode) {
				return 0;
			}
		    }
		    Logger.log(decodeString("") + command +
				       decodeString("") + os);
		    return 0;
		} catch (Exception E) {
		    Logger.log(decodeString(""));
		    Logger.log(E.toString());
		    return -2;
		}
	}

	/**
	 * oldPrefix must be non-empty: with an empty one, indexOf keeps returning position, which
	 * never advances. For example, "a--b--c" with "--" replaced by "+" gives "a+b+c".
	 */
	public static String replaceAll(String source, String oldPrefix, String newPrefix) {
		int position = 0;
		int prefixLength = oldPrefix.length();
		int sourceLength = source.length();
		String dest = new String();
		while (position < sourceLength) {
			int match = source.indexOf(oldPrefix, position);
			// When no later match exists, the untouched tail is appended and returned. A source
			// that ends in a match leaves the loop with position equal to sourceLength.
			if (match == -1) {
				return dest + source.substring(position);
			} else
			    dest += source.substring(position, match) + newPrefix;
			position = match + prefixLength;
		}
		return dest;
	}

	public static boolean hasNativeImageSupport() {
		return nativeImageSupport;
	}

	/**
	 * This initializer runs before the static block further down, so the block's assignment of
	 * false takes effect when a probed class is missing.
	 */
	protected static boolean nativeImageSupport = true;

	public static int cpuCount() {
		// availableProcessors exists from Java 1.4 on, so earlier runtimes report one processor.
		return isJava14OrLater() ?
			Runtime.getRuntime().availableProcessors() : 1;
	}

	public static app.codec.IntVector wrapPixels(IntVector iv) {
		// Copies the vector's ints into a new array of exactly its size, so the wrapped vector
		// does not share storage with iv.
		int[] ia = new int[iv.size()];
		iv.copyInto(ia);
		return new app.codec.IntVector(ia);
	}

	public static Vector toVector(Collection c) {
		// The capacity is only a starting size; flattening nested collections can yield more
		// elements than c.size().
		final Vector v = new Vector(c.size());
		flattenInto(v, c);
		return v;
	}

       /**
	* Place the contents of the Collection provided by the invoker
	* in the Vector provided, as long as they are not containers
	* themselves. Like toVector(), a deep flattening of a sequence
	* of collections.
	*/

	protected static void flattenInto(Vector v, Collection c) {
		// Recursion depth follows the nesting depth, so a collection that contains itself would
		// recurse without end. For example, [a, [b, c]] yields a, b, c.
		Iterator iter = c.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof Collection) {
				flattenInto(v, (Collection) obj);
				continue;
			}
			v.addElement(obj);
		}
	}

	/**
	 * Size of the buffers used to drain and forward the child process's output.
	 */
	private static final int FORWARD_WRITE_COUNT = 128;


	public static int runProcess(String commandArg,
				     boolean withSm,
				     String fileArg) {
		String command = "";
		String options = "";
		String argument = "";
		// The executable, options and file argument are chosen by the prefix of a system property.
		// A null fileArg leaves the argument empty.
		if (System.getProperty(decodeString("")).startsWith(decodeString(""))) {
			command = decodeString("");
			if (withSm) { options = decodeString(""); }
			if (fileArg != null) {
				argument = decodeString("") + fileArg + "";
			}
		} else {
			command = decodeString("");
			if (withSm) { options = decodeString(""); }
			if (fileArg != null) {
				argument = decodeString("") + fileArg + "";
			}
		}
		try {
			String parameterizedCommand = new String(command + " " +
								 options + " " +
								 argument + " " +
								 commandArg);
			Logger.log(parameterizedCommand);
		        // Runtime.exec(String) splits the command on whitespace, so any part containing
		        // spaces becomes several arguments.
		        Process process = Runtime.getRuntime().exec(parameterizedCommand);
			InputStream err = process.getErrorStream();
			final InputStream out = process.getInputStream();
			// The standard output is read and dropped, so that a full pipe does not stop the process.
			new Thread() {
				public void run() {
					byte[] outBuffer = new byte[FORWARD_WRITE_COUNT];
					try {
						while (out.read(outBuffer) != -1) { }
					} catch (IOException e) { }
				}
			}.start();

			// Error output is forwarded on this thread while standard output drains on the other,
			// and waitFor is called only after the error stream ends.
			byte[] inBuffer = new byte[FORWARD_WRITE_COUNT];
			byte[] memBuffer = new byte[FORWARD_WRITE_COUNT];
			// Forward the process's error output to the log until it closes.
			while (err.read(inBuffer) != -1) {
				Logger.write(new String(inBuffer));
			    // Copies the never-written zero buffer over inBuffer, so a shorter next read does
			    // not repeat bytes from the previous one.
			    System.arraycopy(memBuffer, 0, inBuffer, 0, FORWARD_WRITE_COUNT);
			}
			int exit = process.waitFor();
			// Returns the child's exit code. The failure codes are -222 for I/O errors, -333 for
			// interruption and -111 after a SecurityException.
			return exit;
		} catch (SecurityException E) {
			Logger.log(decodeString(""));
			Logger.log(E.toString());
		} catch (IOException E) {
			Logger.log(decodeString(""));
			Logger.log(E.toString());
			return -222;
		} catch (InterruptedException E) {
			Logger.log(decodeString(""));
			Logger.log(E.toString());
			return -333;
		}
		return -111;
	}


	public static Object instantiateClass(String className) {
		try {
			// Loads the class through the system class loader and calls its public no-argument
			// constructor. Every failure is logged and gives null.
			Class entityClass = ClassLoader.getSystemClassLoader().loadClass(className);
			java.lang.reflect.Constructor defaultConstructor = entityClass.getConstructor(null);
			Object entity = defaultConstructor.newInstance(null);
			return entity;
		} catch (ClassNotFoundException E) {
			Logger.log(decodeString("") + className);
			Logger.log(E.toString());
		} catch (NoSuchMethodException E) {
			Logger.log(decodeString("") + className);
			Logger.log(E.toString());
		} catch (InstantiationException E) {
			Logger.log(decodeString("") + className);
			Logger.log(E.toString());
		} catch (IllegalAccessException E) {
			Logger.log(decodeString("") + className);
			Logger.log(E.toString());
		} catch (InvocationTargetException E) {
			Logger.log(decodeString("") + className);
			Logger.log(E.toString());
			// For a constructor that threw, the exception it raised is logged as well.
			Logger.log(E.getTargetException().toString());
		}
		return null;
	}


	public static Image createOffscreenImage(int width, int height) {
		// One hidden Frame is created on first use and kept. addNotify makes it displayable, which
		// Component.createImage needs in order to return an image instead of null.
		if (sharedFrame == null) {
			sharedFrame = new Frame();
			sharedFrame.addNotify();
		}
		return sharedFrame.createImage(width, height);
	}
	protected static Frame sharedFrame;


	public static void invokeOnEventThread(JComponent component) {
		// Queues a FocusRequester for the component on the Swing event thread; it runs later, not
		// before this call returns.
		SwingUtilities.invokeLater(new FocusRequester(component));
	}


	protected static FileFilter imageFileFilter = new ExtensionFileFilter();





	static {
		try {
			Class.forName(decodeString(""));
			Class.forName(decodeString(""));
		} catch (ClassNotFoundException E) {
			nativeImageSupport = false;
		}
	}


	/**
	 * Captures the current date and time once, when the class is initialized.
	 */
	private static GregorianCalendar startupCalendar = new GregorianCalendar();

	/**
	 * XORs each character with a mask that cycles every five positions; for example, index 7 uses
	 * the mask for 7 % 5 = 2. The loop bound is 0 for strings of length 0 or 1, so those come back
	 * unchanged. toCharArray makes a copy, so the argument is never altered, and applying the
	 * method twice restores the input.
	 */
	private static String decodeString(String encoded) {
		char[] chars = encoded.toCharArray();
		int size = chars.length;
		for (int ii = 0; ii < (size > 1 ? size : 0); ii++) {
		    int mask; switch (ii % 5) {
		    case 0: mask = 0x7c; break;
		    case 1: mask = 0x33; break;
		    case 2: mask = 0x4a; break;
		    case 3: mask = 0x50; break;
		    default: mask = 0x6e;
		    }
		    chars[ii] = (char) (chars[ii] ^ mask); }
		return new String(chars);
	}
}
