package Maps;

import app.codec.ImageUtils;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.MCCCCurveArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

/**
 * The raster viewer: a panel that shows a map of an image with a status
 * line below it. It shows the source image, a map of pixel values as an
 * image, or a map of per-key values as the bar chart of its values, and it
 * follows the maps made from its image as they are made, unless it is
 * locked. It can also save what it shows as a JPEG file.
 */
public class ImageSaver extends Panel {

	private static final long serialVersionUID = -6143702284470137510L;

	/** The image of the maps shown. */
	ImageMap map;
	/** The map shown; the image itself for the source view. */
	Map shown;
	int originX = 0;
	int originY = 0;
	Label statusText = new Label();
	String extraInfo = "";
	Rectangle selection = null;
	/** Set to keep the map shown when new maps are made. */
	boolean locked;
	/** Set when a new map is shown and not painted yet. */
	boolean dirty = false;
	/** Cleared for a viewer that is never on screen. */
	boolean interactive = true;
	/** Cleared when the viewer stops following new maps. */
	boolean active = true;
	/** The rendering of the map shown, null until prepared. */
	transient Image rendered;

	/** Tells the image map of this viewer's size and of each new map. */
	final SizeProvider mapListener = new SizeProvider() {
		public int getSize() {
			Dimension d = ImageSaver.this.getSize();
			return d.width > 0 ? Math.max(d.width, d.height - statusText.getHeight()) : -1;
		}

		public void setMap(Map m) {
			if (active && !locked && m.grid == map) {
				showMap(m);
			}
		}
	};

	/** A viewer of map, for the owner frame; a locked one keeps showing map. */
	public ImageSaver(Map map, Frame owner, boolean locked) {
		this(map, locked);
	}

	/** A viewer of map in the given frame. */
	public ImageSaver(Map map, FrameView host) {
		this(map, false);
		host.addBoard(this);
		host.setWindowTitle(map.label);
	}

	ImageSaver(Map map, boolean locked) {
		super(new BorderLayout());
		this.map = map.grid;
		this.locked = locked;
		add(statusText, BorderLayout.SOUTH);
		addMouseListener(new MapMouseHandler(this));
		addMouseMotionListener(new BoardMouseMotionListener(this));
		if (this.map.sizeSource == null) this.map.sizeSource = mapListener;
		showMap(map);
	}

	void showMap(Map m) {
		shown = m;
		m.owner = this;
		rendered = null;
		dirty = true;
		statusText.setText(describeSelection());
		if (interactive) repaint();
	}

	Map currentMap() {
		return shown;
	}

	boolean hasMap() {
		return shown != null;
	}

	/** Showing the image itself. */
	boolean isSourceView() {
		return shown == null || shown == map;
	}

	/** Showing a map of pixel values as an image (else its values as bars). */
	boolean isImageView() {
		return shown != null && !shown.hasRows();
	}

	/** Clicks report the values around the pixel clicked. */
	boolean isDetailed() {
		return isImageView();
	}

	boolean isReady() {
		return rendered != null || (!isSourceView() && !isImageView());
	}

	/** Renders the map shown. */
	void prepare() {
		if (isSourceView()) {
			rendered = map.getImage2() != null ? map.getImage2() : argbImage(map);
		} else if (isImageView()) {
			rendered = shown.colored ? argbImage(shown) : shown.getImage();
		}
		repaint();
	}

	Image argbImage(Map m) {
		return createImage(new MemoryImageSource(m.width, m.height, m.firstRow().toIntArray(), 0, m.width));
	}

	void clearSelection() {
		selection = null;
	}

	String describeSelection() {
		if (selection != null)
			return selection.x + " " + selection.y + formatSize(selection.width, selection.height);
		return shown == null ? "" : shown.label;
	}

	String formatSize(int width, int height) {
		return " (" + width + " x " + height + ") ";
	}

	public Dimension getPreferredSize() {
		int statusHeight = statusText.getPreferredSize().height;
		return new Dimension(originX + Math.max(map.scaledWidth, 100),
				originY + Math.max(map.scaledHeight, 50) + statusHeight);
	}

	public void paint(Graphics g) {
		dirty = false;
		if (!isReady()) prepare();
		if (isSourceView() || isImageView()) {
			if (rendered != null)
				g.drawImage(rendered, originX, originY, map.scaledWidth, map.scaledHeight, this);
			return;
		}
		// the bars of the values of a map of per-key values
		Histogram histogram = shown.histogram();
		int maxCount = 1;
		for (int i = 1; i < histogram.binCount; i++)
			maxCount = Math.max(maxCount, histogram.binValue(i));
		int w = map.scaledWidth, h = map.scaledHeight;
		g.setColor(Color.white);
		g.fillRect(originX, originY, w, h);
		g.setColor(Color.black);
		for (int i = 1; i < histogram.binCount; i++) {
			int x0 = originX + i * w / histogram.binCount;
			int x1 = originX + (i + 1) * w / histogram.binCount;
			int barHeight = (int) ((long) Math.min(histogram.binValue(i), maxCount) * h / maxCount);
			g.fillRect(x0, originY + h - barHeight, Math.max(1, x1 - x0), barHeight);
		}
	}

	public void update(Graphics g) {
		paint(g);
	}

	/** Saves the view as a JPEG file; frame makes the picture off screen. */
	public boolean save(String filename, Frame frame) {
		if (!isReady()) prepare();
		int w = map.scaledWidth, h = map.scaledHeight;
		Image picture = frame.createImage(w, h);
		Graphics g = picture.getGraphics();
		if (rendered != null) {
			g.drawImage(rendered, 0, 0, w, h, frame);
		} else {
			Graphics offset = g.create();
			int x = originX, y = originY;
			originX = 0;
			originY = 0;
			paint(offset);
			originX = x;
			originY = y;
			offset.dispose();
		}
		g.dispose();
		return ImageUtils.saveImage(filename, picture);
	}

	/** Stops following the image's maps and lets go of the rendering. */
	public void finish() {
		active = false;
		if (map.sizeSource == mapListener) map.sizeSource = null;
		if (rendered != null) rendered.flush();
		rendered = null;
	}

	/**
	 * Cuts a dithered map (1 for ink) into its 4-connected pieces and sorts
	 * them by their contours: pieces no larger than the parameters' base size
	 * are small pieces (thumbnails); long thin pieces, whose squared contour
	 * length is more than lengthWeight times that of a circle of the same
	 * area (compactness), are strokes and give their contours as curve
	 * arrays; the others are bitmaps.
	 */
	public static MapBundle convert(Map dithered, MapParameters p) {
		int w = dithered.width, h = dithered.height;
		int[] labels = PointerLinks.label(dithered.firstRow().toIntArray(), w, 4, false);
		int count = ImageUtils.maxOf(labels) + 1;
		MCCCCurveArray[] outer = new MCCCCurveArray[count];
		Vector[] holes = new Vector[count];
		CurveConverter.convert(0, labels, w, h, outer, holes, new int[w * h], new byte[w * h]);

		Vector maps = new Vector(), small = new Vector(), large = new Vector(), curves = new Vector();
		for (int l = 1; l < count; l++) {
			if (outer[l] == null) continue;
			ContourMap contour = new ContourMap(outer[l], holes[l], null, null, null, dithered, l, p);
			maps.addElement(contour);
			if (contour.boundsWidth <= p.baseWidth && contour.boundsHeight <= p.baseHeight)
				small.addElement(contour.toBitmap());
			else if (contour.compactness > p.lengthWeight)
				curves.addElement(outer[l].toCurveArray());
			else
				large.addElement(contour.toBitmap());
		}
		MapBundle bundle = new MapBundle();
		bundle.maps = new ContourMap[maps.size()];
		maps.copyInto(bundle.maps);
		bundle.thumbnails = new Bitmap[small.size()];
		small.copyInto(bundle.thumbnails);
		bundle.bitmaps = new Bitmap[large.size()];
		large.copyInto(bundle.bitmaps);
		bundle.curveArrays = new CurveArray[curves.size()];
		curves.copyInto(bundle.curveArrays);
		bundle.settings = p;
		bundle.palette = dithered;
		return bundle;
	}
}
