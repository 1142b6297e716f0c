package com.cymelia.parc.pda.geometry;

import Maps.ImageMap;
import Maps.Map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;
import java.io.Serializable;
import java.util.Enumeration;

import app.image.BinaryImage;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.Logger;
import com.objectspace.jgl.DList;
import jigl.image.Image;
import jigl.image.ROI;

/**
 * A bitmap placed on the page: a raster image (a color
 * <code>PixelBitmap</code>, whose opaque pixels are the ink, or a
 * <code>BinaryImage</code>, whose pixels of value 1 are the ink) and
 * the position of its upper left corner in document coordinates.
 * <P>
 * It can be split by a scanning mask, cut into its connected pieces,
 * merged with other bitmaps, scaled and transformed.
 */
public class Bitmap extends GeometryDataObject implements BoundsHolder, CurveSink, Scalable, Serializable {

	/** Kind of a bitmap built from a color image. */
	public static final byte COLOR = 2;

	/** Kind of a bitmap built from a binary image. */
	public static final byte BINARY = 3;

	/** Pixels of space kept around rendered shapes. */
	public static int padding = 2;

	/** Component used to wait for images with a MediaTracker. */
	private static Component component = new GeometryComponent();

	/** Threshold level applied when new bitmaps are converted. */
	private static int level = 0;

	private static int resolution = 1;

	private static boolean decoding = false;

	private static boolean batchMode = false;

	private static boolean globalOption = false;

	private static float areaMaxFactor, areaMinFactor, widthMaxFactor, widthMinFactor;

	private static float angleWeight, ratioWeight, offsetWeight, sizeWeight, distanceWeight;

	private static int sizeLimit;

	/** The bitmap that was made or decoded last. */
	private static Bitmap current = null;

	/** The pixels. */
	protected Image image;

	/** The pixels before the bitmap was first scaled or transformed. */
	public PixelBitmap baseBitmap;

	protected float x, y;

	protected byte kind;

	protected int mode;

	protected boolean normalized, prepared, fixed, persistent, copied, inverted;

	public boolean modified;

	public boolean preclipped;

	/** True once the connected pieces have been computed. */
	public boolean segmented;

	protected transient DList segments;

	protected AffineTransform transform = new AffineTransform();

	/** Cached java images; 0 in loadState until the image has been loaded. */
	protected transient java.awt.Image awtImage;

	protected transient int loadState;

	protected transient Map map;

	static final long serialVersionUID = -2213712486113021751L;

	// ============
	// ---- constructors

	/**
	 * Makes a bitmap from a java image. A kind of COLOR keeps the colors
	 * (a PixelBitmap); any other kind keeps the non-black pixels as ink
	 * (a BinaryImage).
	 */
	public Bitmap(java.awt.Image awt, byte kind, float x, float y) {
		this(kind == COLOR ? (Image) new PixelBitmap(awt) : (Image) new BinaryImage(awt), x, y);
		this.kind = kind;
	}

	/**
	 * Makes a bitmap of the given image placed at (x, y).
	 */
	public Bitmap(Image image, float x, float y) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.kind = (image instanceof BinaryImage) ? BINARY : COLOR;
		this.mode = (image instanceof BinaryImage) ? 1 : 2;
		current = this;
	}

	/**
	 * Makes a binary mask of a polygon: the pixels inside it are set if
	 * filled is true, else the pixels on its border. The page is the
	 * one the mask is made for.
	 */
	public Bitmap(Polygon polygon, boolean filled, Object page) {
		this(maskOf(polygon, filled), 0.0F, 0.0F);
		BoundingBoxDelegate bb = polygon.boundingBox();
		this.x = (float) Math.floor(bb.red());
		this.y = (float) Math.floor(bb.green());
	}

	private static Image maskOf(Polygon polygon, boolean filled) {
		BoundingBoxDelegate bb = polygon.boundingBox();
		int left = (int) Math.floor(bb.red());
		int top = (int) Math.floor(bb.green());
		int w = Math.max(1, (int) Math.ceil(bb.blue()) - left + 1);
		int h = Math.max(1, (int) Math.ceil(bb.alpha()) - top + 1);
		float[][] points = new float[2][];
		polygon.toArrays(points);
		BinaryImage mask = new BinaryImage(w, h, (byte) 0);
		if (points[0].length < 2) {
			return mask;
		}
		if (filled) {
			Bitmap target = new Bitmap(mask, left, top);
			PathRasterizer.rasterizeScanlines(points[0], points[1], (byte) 1, target);
		}
		byte[][] rows = mask.pixelRows();
		int n = points[0].length;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			drawLine(rows, w, h, points[0][i] - left, points[1][i] - top,
					points[0][j] - left, points[1][j] - top);
		}
		return mask;
	}

	private static void drawLine(byte[][] rows, int w, int h, float x0, float y0, float x1, float y1) {
		int steps = (int) Math.ceil(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0))) + 1;
		for (int s = 0; s <= steps; s++) {
			int px = Math.round(x0 + (x1 - x0) * s / steps);
			int py = Math.round(y0 + (y1 - y0) * s / steps);
			if (px >= 0 && py >= 0 && px < w && py < h) {
				rows[py][px] = 1;
			}
		}
	}

	// ============
	// ---- static settings and helpers

	public static Component getComponent() {
		return component;
	}

	public static void setLevel(int value) {
		level = value;
	}

	public static int getLevel() {
		return level;
	}

	public static void setResolution(int value) {
		resolution = value;
	}

	public static void setDecoding(boolean flag) {
		decoding = flag;
	}

	public static void setBatchMode(boolean flag) {
		batchMode = flag;
	}

	public static void setGlobalOption(boolean flag) {
		globalOption = flag;
	}

	public static void setAreaMaxFactor(float f) { areaMaxFactor = f; }

	public static void setAreaMinFactor(float f) { areaMinFactor = f; }

	public static void setWidthMaxFactor(float f) { widthMaxFactor = f; }

	public static void setWidthMinFactor(float f) { widthMinFactor = f; }

	public static void setAngleWeight(float f) { angleWeight = f; }

	public static void setRatioWeight(float f) { ratioWeight = f; }

	public static void setOffsetWeight(float f) { offsetWeight = f; }

	public static void setSizeWeight(float f) { sizeWeight = f; }

	public static void setDistanceWeight(float f) { distanceWeight = f; }

	public static void setSizeLimit(int n) { sizeLimit = n; }

	/**
	 * Returns the bitmap that was made or decoded last, or null.
	 */
	public static Node2 findCurrent() {
		return current;
	}

	/**
	 * Copies rows into a flat array with pad empty pixels on every side.
	 */
	public static byte[] padRows(byte[][] rows, int pad) {
		int h = rows.length;
		int w = (h == 0) ? 0 : rows[0].length;
		int pw = w + 2 * pad;
		byte[] out = new byte[pw * (h + 2 * pad)];
		for (int r = 0; r < h; r++) {
			System.arraycopy(rows[r], 0, out, (r + pad) * pw + pad, w);
		}
		return out;
	}

	/**
	 * Copies a flat width x height array into a flat array with pad empty
	 * pixels on every side.
	 */
	public static byte[] padBytes(byte[] packed, int width, int height, int pad) {
		int pw = width + 2 * pad;
		byte[] out = new byte[pw * (height + 2 * pad)];
		for (int r = 0; r < height; r++) {
			System.arraycopy(packed, r * width, out, (r + pad) * pw + pad, width);
		}
		return out;
	}

	/**
	 * The inverse of padRows: the rows of a padded flat array without the
	 * pad pixels.
	 */
	public static byte[][] unpadRows(byte[] padded, int paddedWidth, int paddedHeight, int pad) {
		int w = paddedWidth - 2 * pad;
		int h = paddedHeight - 2 * pad;
		byte[][] rows = new byte[h][w];
		for (int r = 0; r < h; r++) {
			System.arraycopy(padded, (r + pad) * paddedWidth + pad, rows[r], 0, w);
		}
		return rows;
	}

	/**
	 * A white page of the default size.
	 */
	public static Bitmap createPage() {
		return new Bitmap(new PixelBitmap(850, 1100, 0xFFFFFFFF), 0.0F, 0.0F);
	}

	/**
	 * A binary bitmap covering a rectangle.
	 */
	public static Bitmap fromRegion(BoundingBoxDelegate box) {
		int left = (int) Math.floor(box.red());
		int top = (int) Math.floor(box.green());
		int w = Math.max(1, (int) Math.ceil(box.blue()) - left);
		int h = Math.max(1, (int) Math.ceil(box.alpha()) - top);
		return new Bitmap(new BinaryImage(w, h, (byte) 1), left, top);
	}

	/**
	 * A binary mask of the inside of a polygon.
	 */
	public static Bitmap fromPolygon(Polygon polygon) {
		return new Bitmap(polygon, true, null);
	}

	/**
	 * Draws a path in black.
	 */
	public static Bitmap fromPath(Path path) {
		return fromPath(path, 0xFF000000);
	}

	/**
	 * Draws a path as a line of the given color on a transparent bitmap.
	 */
	public static Bitmap fromPath(Path path, int rgb) {
		float[][] points = new float[2][];
		path.toArrays(points);
		BoundingBoxDelegate bb = path.boundingBox();
		int left = (int) Math.floor(bb.red()) - padding;
		int top = (int) Math.floor(bb.green()) - padding;
		int w = (int) Math.ceil(bb.blue()) - left + padding + 1;
		int h = (int) Math.ceil(bb.alpha()) - top + padding + 1;
		BufferedImage canvas = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = canvas.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setColor(new Color(rgb | 0xFF000000, true));
		g.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		int n = points[0].length;
		for (int i = 0; i < n; i++) {
			int x0 = Math.round(points[0][i]) - left, y0 = Math.round(points[1][i]) - top;
			int j = (i + 1 < n) ? i + 1 : i;
			g.drawLine(x0, y0, Math.round(points[0][j]) - left, Math.round(points[1][j]) - top);
		}
		g.dispose();
		int[] pix = canvas.getRGB(0, 0, w, h, null, 0, w);
		return new Bitmap(new PixelBitmap(pix, w, h), left, top);
	}

	/**
	 * Same as fromPath(path, rgb).
	 */
	public static Bitmap createAndRenderPathIntoColorBitmap(Path path, int rgb) {
		return fromPath(path, rgb);
	}

	/**
	 * Merges the bitmaps of a list into one bitmap covering them all.
	 * The result is binary if all of them are, else in color; later
	 * bitmaps are drawn over earlier ones.
	 */
	public static Bitmap merge(DList bitmaps) {
		if (bitmaps.size() == 0) {
			return null;
		}
		float left = Float.MAX_VALUE, top = Float.MAX_VALUE;
		float right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
		boolean binary = true;
		for (Enumeration e = bitmaps.elements(); e.hasMoreElements();) {
			Bitmap b = (Bitmap) e.nextElement();
			left = Math.min(left, b.x);
			top = Math.min(top, b.y);
			right = Math.max(right, b.x + b.getWidth());
			bottom = Math.max(bottom, b.y + b.getHeight());
			binary &= b.image instanceof BinaryImage;
		}
		int ox = Math.round(left), oy = Math.round(top);
		int w = Math.round(right) - ox, h = Math.round(bottom) - oy;
		if (binary) {
			BinaryImage out = new BinaryImage(w, h, (byte) 0);
			byte[][] rows = out.pixelRows();
			for (Enumeration e = bitmaps.elements(); e.hasMoreElements();) {
				Bitmap b = (Bitmap) e.nextElement();
				byte[][] src = ((BinaryImage) b.image).pixelRows();
				int dx = Math.round(b.x) - ox, dy = Math.round(b.y) - oy;
				for (int r = 0; r < b.getHeight(); r++) {
					for (int c = 0; c < b.getWidth(); c++) {
						if (src[r][c] == 1) rows[r + dy][c + dx] = 1;
					}
				}
			}
			return new Bitmap(out, ox, oy);
		}
		PixelBitmap out = new PixelBitmap(w, h, 0x00FFFFFF);
		int[] dst = out.getPixels();
		for (Enumeration e = bitmaps.elements(); e.hasMoreElements();) {
			Bitmap b = (Bitmap) e.nextElement();
			int[] argb = b.toArgb();
			int bw = b.getWidth();
			int dx = Math.round(b.x) - ox, dy = Math.round(b.y) - oy;
			for (int r = 0; r < b.getHeight(); r++) {
				for (int c = 0; c < bw; c++) {
					int p = argb[r * bw + c];
					if ((p >>> 24) != 0) dst[(r + dy) * w + c + dx] = p;
				}
			}
		}
		return new Bitmap(out, ox, oy);
	}

	/**
	 * Same as merge(bitmaps).
	 */
	public static Bitmap fromBitmaps(DList bitmaps) {
		return merge(bitmaps);
	}

	// ============
	// ---- position and size

	public float getX() { return x; }

	public float getY() { return y; }

	public void setX(float x) { this.x = x; }

	public void setY(float y) { this.y = y; }

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getOriginX() { return x; }

	public float getOriginY() { return y; }

	public void setOriginX(float x) { this.x = x; }

	public void setOriginY(float y) { this.y = y; }

	public float getOffsetX() { return x; }

	public float getOffsetY() { return y; }

	public float getLeft() { return x; }

	public float getTop() { return y; }

	public float getRight() { return x + getWidth(); }

	public float getBottom() { return y + getHeight(); }

	public float getMinX() { return x; }

	public float getMinY() { return y; }

	public float getMaxX() { return getRight(); }

	public float getMaxY() { return getBottom(); }

	public float getEndX() { return getRight(); }

	public float getEndY() { return getBottom(); }

	public int getWidth() { return image.X(); }

	public int getHeight() { return image.Y(); }

	public int getColumns() { return image.X(); }

	public int getRows() { return image.Y(); }

	public float red() { return getLeft(); }

	public float green() { return getTop(); }

	public float blue() { return getRight(); }

	public float alpha() { return getBottom(); }

	public void setLeft(float value) { x = value; }

	public void setTop(float value) { y = value; }

	/** Moves the bitmap so that its right edge is at the value. */
	public void setRight(float value) { x = value - getWidth(); }

	/** Moves the bitmap so that its bottom edge is at the value. */
	public void setBottom(float value) { y = value - getHeight(); }

	public BoundingBoxDelegate getBoundingBox() {
		return new BoundingBoxDelegate(getLeft(), getTop(), getRight(), getBottom());
	}

	// ---- CurveSink and Scalable: moving, rotating and scaling

	/** Moves the bitmap by (dx, dy). */
	public void addPoint(float dx, float dy) {
		x += dx;
		y += dy;
	}

	/** Rotates the bitmap by an angle about a point. */
	public void addPointAt(float angle, Point center) {
		transformAbout(AffineTransform.getRotateInstance(-angle), center);
	}

	/** Scales the bitmap by a factor about a point. */
	public void moveToPoint(float factor, Point center) {
		transformAbout(AffineTransform.getScaleInstance(factor, factor), center);
	}

	/** Scales the bitmap by sx and sy about a point. */
	public void cubicToPoint(float sx, float sy, Point center) {
		transformAbout(AffineTransform.getScaleInstance(sx, sy), center);
	}

	public Point getCurrentPoint() {
		return new Point(x, y);
	}

	/**
	 * Transforms the bitmap about a point: the image is transformed and
	 * its corner goes where the transform takes it.
	 */
	private void transformAbout(AffineTransform t, Point center) {
		float[] v = { x - center.getX3(), y - center.getY3() };
		t.transform(v, 0, v, 0, 1);
		float oldX = x, oldY = y;
		transform(t);
		x += center.getX3() + v[0] - oldX;
		y += center.getY3() + v[1] - oldY;
	}

	// ============
	// ---- pixels

	public Image getImage() { return image; }

	public Image getImageSource() { return image; }

	public Image getJiglImage() { return image; }

	/** The pixels as ARGB: the image itself, or a copy of a binary one. */
	public Image getRaster() { return toPixelBitmap(); }

	public Image getPixels() { return toPixelBitmap(); }

	public Image getPixelBitmap() { return image; }

	/** Same as getRaster(): its alpha tells the ink apart from the background. */
	public Image getMask() { return toPixelBitmap(); }

	public void setImageSource(Image image) {
		this.image = image;
		updateImage();
	}

	public void setPixelBitmap(PixelBitmap pixels) {
		setImageSource(pixels);
	}

	/** Kind of the bitmap: COLOR, BINARY or the kind it was made with. */
	public byte getType() { return kind; }

	public int getMode() { return mode; }

	/** Mode 1 shows the bitmap for editing, mode 2 shows it as it was scanned. */
	public void setMode(int mode) { this.mode = mode; }

	public int getLoadState() { return loadState; }

	public boolean isNormalized() { return normalized; }

	public boolean isPrepared() { return prepared; }

	public boolean isSelectable() { return !fixed; }

	public void setFixed(boolean flag) { fixed = flag; }

	public void setPersistent(boolean flag) { persistent = flag; }

	public void setCopied(boolean flag) { copied = flag; }

	public void setInverted(boolean flag) {
		inverted = flag;
		updateImage();
	}

	public void setModified(boolean flag) { modified = flag; }

	public AffineTransform getTransform() { return transform; }

	/**
	 * Applies the mode: in mode 2 white pixels are made opaque, so the
	 * bitmap shows as scanned.
	 */
	public void applyMode() {
		if (mode == 2 && image instanceof PixelBitmap) {
			((PixelBitmap) image).replaceNearWhite();
			updateImage();
		}
	}

	/**
	 * Makes the opaque white pixels transparent, so that only the ink of
	 * the bitmap can be picked and edited.
	 */
	public void decode() {
		if (image instanceof PixelBitmap) {
			((PixelBitmap) image).restoreWhitePixels();
			updateImage();
		}
		current = this;
	}

	/** Decodes the bitmap once. */
	public void prepare() {
		if (!prepared) {
			decode();
			prepared = true;
		}
	}

	/**
	 * Cuts the bitmap down to the bounds of its ink.
	 */
	public void normalize() {
		trimToMotionBox();
		normalized = true;
	}

	/**
	 * Cuts the bitmap down to the bounds of its ink, keeping the ink
	 * where it is on the page.
	 */
	public void trimToMotionBox() {
		int[] box = inkBounds();
		if (box == null || (box[0] == 0 && box[1] == 0 && box[2] == getWidth() && box[3] == getHeight())) {
			return;
		}
		image = image.copy(new ROI(box[0], box[1], box[2], box[3]));
		x += box[0];
		y += box[1];
		updateImage();
	}

	/** Drops the java images made from the pixels, after the pixels changed. */
	public void updateImage() {
		if (image instanceof PixelBitmap) {
			((PixelBitmap) image).clearImageSource();
		} else if (image instanceof BinaryImage) {
			((BinaryImage) image).clearSource();
		}
		if (awtImage != null) {
			awtImage.flush();
		}
		awtImage = null;
		map = null;
		loadState = 0;
	}

	/** Frees the java images; they are made again when needed. */
	public void flush() {
		updateImage();
	}

	/** Draws the bitmap again on the current view. */
	public void redraw() {
		draw(0L, 0L);
	}

	/**
	 * The pixels as a java image.
	 */
	public java.awt.Image getAwtImage() {
		if (awtImage == null) {
			java.awt.image.ImageProducer source = image.getJavaImage();
			if (inverted) {
				source = new FilteredImageSource(source, new InvertFilter());
			}
			awtImage = Toolkit.getDefaultToolkit().createImage(source);
		}
		return awtImage;
	}

	/**
	 * The pixels passed through a filter, as a java image.
	 */
	public java.awt.Image getFilteredImage(ImageFilter filter) {
		return Toolkit.getDefaultToolkit().createImage(
				new FilteredImageSource(image.getJavaImage(), filter));
	}

	/**
	 * Makes and keeps the java image of the pixels passed through a
	 * filter; getAwtImage() returns it from then on.
	 */
	public java.awt.Image loadImage(ImageFilter filter) {
		awtImage = getFilteredImage(filter);
		loadState = 1;
		return awtImage;
	}

	public java.awt.Image getScaledImage() { return getAwtImage(); }

	public float getSourceX1() { return getLeft(); }

	public float getSourceY1() { return getTop(); }

	public float getSourceX2() { return getWidth(); }

	public float getSourceY2() { return getHeight(); }

	/** The ink as a gray shadow image, drawn under the bitmap. */
	public java.awt.Image getMaskImage() {
		boolean[] ink = inkMask();
		int[] argb = new int[ink.length];
		for (int i = 0; i < ink.length; i++) {
			argb[i] = ink[i] ? 0xFFC0C0C0 : 0;
		}
		return new PixelBitmap(argb, getWidth(), getHeight()).toAwtImage();
	}

	public float getMaskLeft() { return getLeft(); }

	public float getMaskTop() { return getTop(); }

	public float getMaskWidth() { return getWidth(); }

	public float getMaskHeight() { return getHeight(); }

	/** The java image to put on the clipboard. */
	public java.awt.Image toClipboardForm() {
		return getAwtImage();
	}

	/** The bitmap as a raster map of its ARGB pixels. */
	public Map toMap() {
		return new ImageMap(toArgb(), getWidth(), getHeight());
	}

	/** The raster map of the bitmap, made once. */
	public Map getMap() {
		if (map == null) {
			map = toMap();
		}
		return map;
	}

	// ============
	// ---- copies and pieces

	public Bitmap copy() {
		Bitmap b = new Bitmap(image.copy(), x, y);
		b.kind = kind;
		b.mode = mode;
		b.normalized = normalized;
		b.prepared = prepared;
		b.fixed = fixed;
		b.persistent = persistent;
		b.inverted = inverted;
		b.baseBitmap = baseBitmap;
		b.transform = new AffineTransform(transform);
		return b;
	}

	/** The ink as a binary bitmap at the same place. */
	public Bitmap toBinary() {
		boolean[] ink = inkMask();
		int w = getWidth();
		BinaryImage out = new BinaryImage(w, getHeight(), (byte) 0);
		byte[][] rows = out.pixelRows();
		for (int i = 0; i < ink.length; i++) {
			if (ink[i]) rows[i / w][i % w] = 1;
		}
		return new Bitmap(out, x, y);
	}

	/** A binary copy to work on. */
	public Bitmap workingCopy() {
		return toBinary();
	}

	/**
	 * The part of this bitmap that lies under the ink of a piece, or null
	 * if there is none.
	 */
	public Bitmap extract(Bitmap piece) {
		return pieceWhere(piece, true);
	}

	/**
	 * Splits the bitmap with a scanning mask. Returns null if the mask
	 * misses the ink, a list holding this bitmap if the mask covers all
	 * of it, else the part inside the mask followed by the part outside.
	 */
	public DList scanForward(Bitmap scanner) {
		return split(scanner, true);
	}

	/**
	 * Like scanForward, with the part outside the mask first.
	 */
	public DList scanBackward(Bitmap scanner) {
		return split(scanner, false);
	}

	/**
	 * Same as scanForward: the ink under the candidate taken out of the
	 * rest.
	 */
	public DList subtract(Bitmap candidate) {
		return split(candidate, true);
	}

	private DList split(Bitmap scanner, boolean insideFirst) {
		Bitmap inside = pieceWhere(scanner, true);
		if (inside == null) {
			return null;
		}
		Bitmap outside = pieceWhere(scanner, false);
		DList list = new DList();
		if (outside == null) {
			list.add(this);
			return list;
		}
		list.add(insideFirst ? inside : outside);
		list.add(insideFirst ? outside : inside);
		return list;
	}

	/**
	 * The pixels of this bitmap whose ink is (or is not) under the ink of
	 * the other bitmap, cut to their bounds; null if there are none.
	 */
	private Bitmap pieceWhere(Bitmap other, boolean under) {
		boolean[] ink = inkMask();
		int[] keep = new int[ink.length];
		boolean[] otherInk = other.inkMask();
		int w = getWidth(), h = getHeight(), ow = other.getWidth(), oh = other.getHeight();
		int dx = Math.round(other.x - x), dy = Math.round(other.y - y);
		int[] box = { w, h, -1, -1 };
		for (int r = 0; r < h; r++) {
			for (int c = 0; c < w; c++) {
				int i = r * w + c;
				if (!ink[i]) continue;
				int orow = r - dy, ocol = c - dx;
				boolean covered = orow >= 0 && ocol >= 0 && orow < oh && ocol < ow
						&& otherInk[orow * ow + ocol];
				if (covered == under) {
					keep[i] = 1;
					grow(box, c, r);
				}
			}
		}
		return (box[2] < 0) ? null : pieceOf(keep, 1, box);
	}

	/** Grows a box {minX, minY, maxX, maxY} to hold the pixel (c, r). */
	private static void grow(int[] box, int c, int r) {
		box[0] = Math.min(box[0], c);
		box[1] = Math.min(box[1], r);
		box[2] = Math.max(box[2], c);
		box[3] = Math.max(box[3], r);
	}

	/**
	 * A new bitmap with the pixels of this one whose label is k, cut to
	 * their box {minX, minY, maxX, maxY}.
	 */
	private Bitmap pieceOf(int[] label, int k, int[] box) {
		int w = getWidth();
		int minX = box[0], minY = box[1];
		int pw = box[2] - minX + 1, ph = box[3] - minY + 1;
		Image out;
		if (image instanceof BinaryImage) {
			BinaryImage bin = new BinaryImage(pw, ph, (byte) 0);
			byte[][] rows = bin.pixelRows();
			for (int r = 0; r < ph; r++) {
				for (int c = 0; c < pw; c++) {
					if (label[(r + minY) * w + c + minX] == k) rows[r][c] = 1;
				}
			}
			out = bin;
		} else {
			int[] argb = toArgb();
			PixelBitmap pix = new PixelBitmap(pw, ph, 0x00FFFFFF);
			int[] dst = pix.getPixels();
			for (int r = 0; r < ph; r++) {
				for (int c = 0; c < pw; c++) {
					int i = (r + minY) * w + c + minX;
					if (label[i] == k) dst[r * pw + c] = argb[i];
				}
			}
			out = pix;
		}
		Bitmap piece = new Bitmap(out, x + minX, y + minY);
		piece.mode = mode;
		return piece;
	}

	/**
	 * Cuts the bitmap into its connected pieces (8-connected ink).
	 */
	public void segment() {
		segments = components(inkMask());
		segmented = true;
		if (!batchMode) {
			Logger.log(getSummary() + " " + segments.size());
		}
	}

	public DList getSegments() {
		if (!segmented) {
			segment();
		}
		return segments;
	}

	public void removeSegments() {
		segments = null;
		segmented = false;
	}

	/**
	 * Cuts this bitmap into the pieces that the connected parts of the ink
	 * of a work bitmap at the same place cover.
	 */
	public DList segments(Bitmap work) {
		boolean[] ink = inkMask();
		boolean[] workInk = work.inkMask();
		int w = getWidth(), ww = work.getWidth();
		int dx = Math.round(work.x - x), dy = Math.round(work.y - y);
		boolean[] mask = new boolean[ink.length];
		for (int i = 0; i < ink.length; i++) {
			int r = i / w - dy, c = i % w - dx;
			mask[i] = ink[i] && r >= 0 && c >= 0 && r < work.getHeight() && c < ww && workInk[r * ww + c];
		}
		return components(mask);
	}

	/**
	 * A binary bitmap whose background areas that do not touch the border
	 * are filled in.
	 */
	public Bitmap fillHoles() {
		boolean[] ink = inkMask();
		boolean[] outside = floodFromBorder(ink);
		int w = getWidth();
		BinaryImage out = new BinaryImage(w, getHeight(), (byte) 0);
		byte[][] rows = out.pixelRows();
		for (int i = 0; i < ink.length; i++) {
			if (!outside[i]) rows[i / w][i % w] = 1;
		}
		return new Bitmap(out, x, y);
	}

	/**
	 * Cuts this bitmap into the pieces that the connected regions of the
	 * ink of a filled bitmap (see fillHoles) cover: ink within a hole goes
	 * with the ink around it.
	 */
	public DList findRegions(Bitmap filled) {
		DList regions = new DList();
		for (Enumeration e = filled.segments(filled).elements(); e.hasMoreElements();) {
			Bitmap piece = extract((Bitmap) e.nextElement());
			if (piece != null) {
				regions.add(piece);
			}
		}
		return regions;
	}

	/**
	 * The border pixels of the ink: those with a 4-neighbour outside it.
	 */
	public Bitmap getOutline() {
		boolean[] ink = inkMask();
		int w = getWidth(), h = getHeight();
		BinaryImage out = new BinaryImage(w, h, (byte) 0);
		byte[][] rows = out.pixelRows();
		for (int r = 0; r < h; r++) {
			for (int c = 0; c < w; c++) {
				if (!ink[r * w + c]) continue;
				if (r == 0 || c == 0 || r == h - 1 || c == w - 1 || !ink[(r - 1) * w + c]
						|| !ink[(r + 1) * w + c] || !ink[r * w + c - 1] || !ink[r * w + c + 1]) {
					rows[r][c] = 1;
				}
			}
		}
		return new Bitmap(out, x, y);
	}

	/**
	 * The connected pieces of the ink that remain when the ink of an
	 * outline is taken away.
	 */
	public DList splitByOutline(Bitmap outline) {
		Bitmap inner = pieceWhere(outline, false);
		if (inner == null) {
			return new DList();
		}
		return inner.components(inner.inkMask());
	}

	private DList components(boolean[] mask) {
		int w = getWidth(), h = getHeight();
		int[] label = new int[mask.length];
		int[] stack = new int[mask.length];
		DList pieces = new DList();
		int next = 0;
		for (int start = 0; start < mask.length; start++) {
			if (!mask[start] || label[start] != 0) continue;
			next++;
			int[] box = { w, h, -1, -1 };
			int top = 0;
			stack[top++] = start;
			label[start] = next;
			while (top > 0) {
				int i = stack[--top];
				int r = i / w, c = i % w;
				grow(box, c, r);
				for (int dr = -1; dr <= 1; dr++) {
					for (int dc = -1; dc <= 1; dc++) {
						int nr = r + dr, nc = c + dc;
						if (nr < 0 || nc < 0 || nr >= h || nc >= w) continue;
						int j = nr * w + nc;
						if (mask[j] && label[j] == 0) {
							label[j] = next;
							stack[top++] = j;
						}
					}
				}
			}
			pieces.add(pieceOf(label, next, box));
		}
		return pieces;
	}

	private boolean[] floodFromBorder(boolean[] ink) {
		int w = getWidth(), h = getHeight();
		boolean[] seen = new boolean[ink.length];
		int[] stack = new int[ink.length];
		int top = 0;
		for (int i = 0; i < ink.length; i++) {
			int r = i / w, c = i % w;
			if ((r == 0 || c == 0 || r == h - 1 || c == w - 1) && !ink[i]) {
				seen[i] = true;
				stack[top++] = i;
			}
		}
		while (top > 0) {
			int i = stack[--top];
			int r = i / w, c = i % w;
			int[] nbrs = { r > 0 ? i - w : -1, r < h - 1 ? i + w : -1, c > 0 ? i - 1 : -1, c < w - 1 ? i + 1 : -1 };
			for (int k = 0; k < 4; k++) {
				int j = nbrs[k];
				if (j >= 0 && !seen[j] && !ink[j]) {
					seen[j] = true;
					stack[top++] = j;
				}
			}
		}
		return seen;
	}

	// ============
	// ---- scaling and transforming

	/**
	 * Scales the pixels by a factor; the pixels before the first change
	 * are kept in baseBitmap.
	 */
	public void scale(float factor) {
		transform(AffineTransform.getScaleInstance(factor, factor));
	}

	/**
	 * Applies a scale again (the redo of a scale).
	 */
	public void restoreScale(float factor) {
		scale(factor);
	}

	/**
	 * Transforms the pixels; the bitmap's corner moves by the offset of
	 * the transformed image.
	 */
	public void transform(AffineTransform t) {
		PixelBitmap pixels = toPixelBitmap();
		if (baseBitmap == null) {
			baseBitmap = pixels;
		}
		Point corner = new Point();
		image = PixelBitmap.transformImage(pixels, new AffineTransform(t), corner, level);
		x += corner.getX3();
		y += corner.getY3();
		transform.preConcatenate(t);
		updateImage();
	}

	/**
	 * Warps the pixels with a transform about the center of the bitmap
	 * into the given box.
	 */
	public void applyTransform(Transform2D t, BoundingBoxDelegate box) {
		PixelBitmap pixels = toPixelBitmap();
		if (baseBitmap == null) {
			baseBitmap = pixels;
		}
		Point corner = new Point();
		image = PixelBitmap.warpImage(pixels, t, x + getWidth() / 2.0F, y + getHeight() / 2.0F, box, corner, level);
		x = box.red();
		y = box.green();
		updateImage();
	}

	// ============
	// ---- text

	public String getSummary() {
		return "" + getWidth() + "x" + getHeight() + "+" + x + "+" + y
			+ (image instanceof BinaryImage ? " binary" : " color") + " mode " + mode;
	}

	public String toString() {
		return super.toString() + "[" + getSummary() + "]";
	}

	// ============
	// ---- private helpers

	/** True for each pixel that is ink, row by row. */
	boolean[] inkMask() {
		int w = getWidth(), h = getHeight();
		boolean[] ink = new boolean[w * h];
		if (image instanceof BinaryImage) {
			byte[][] rows = ((BinaryImage) image).pixelRows();
			for (int r = 0; r < h; r++) {
				for (int c = 0; c < w; c++) {
					ink[r * w + c] = rows[r][c] == 1;
				}
			}
		} else {
			int[] argb = toArgb();
			for (int i = 0; i < ink.length; i++) {
				ink[i] = (argb[i] >>> 24) > level;
			}
		}
		return ink;
	}

	/** The ink bounds as {left, top, right, bottom} in pixels, or null. */
	private int[] inkBounds() {
		boolean[] ink = inkMask();
		int w = getWidth();
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
		for (int i = 0; i < ink.length; i++) {
			if (ink[i]) {
				minX = Math.min(minX, i % w);
				maxX = Math.max(maxX, i % w);
				minY = Math.min(minY, i / w);
				maxY = Math.max(maxY, i / w);
			}
		}
		return (maxX < 0) ? null : new int[] { minX, minY, maxX + 1, maxY + 1 };
	}

	/** ARGB pixels; the ink of a binary bitmap is opaque black. */
	int[] toArgb() {
		if (image instanceof PixelBitmap) {
			return ((PixelBitmap) image).getPixels();
		}
		int w = getWidth(), h = getHeight();
		int[] argb = new int[w * h];
		byte[][] rows = ((BinaryImage) image).pixelRows();
		for (int r = 0; r < h; r++) {
			for (int c = 0; c < w; c++) {
				argb[r * w + c] = (rows[r][c] == 1) ? 0xFF000000 : 0x00FFFFFF;
			}
		}
		return argb;
	}

	private PixelBitmap toPixelBitmap() {
		if (image instanceof PixelBitmap) {
			return (PixelBitmap) image;
		}
		return new PixelBitmap(toArgb(), getWidth(), getHeight());
	}

	/** Inverts the colors of an image and keeps its alpha. */
	static class InvertFilter extends RGBImageFilter {
		InvertFilter() {
			canFilterIndexColorModel = true;
		}

		public int filterRGB(int px, int py, int rgb) {
			return (rgb & 0xFF000000) | (~rgb & 0x00FFFFFF);
		}
	}
}
