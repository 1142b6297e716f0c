/*
 * Draws geometry, pen strokes, tokens, bitmaps and matching graphs onto a Swing component, with
 * one visit overload per type and model coordinates multiplied by scale. Most visits bracket their
 * work with acquireGraphics and releaseGraphics, which reference-count one shared Graphics so
 * nested visits reuse it and the last release drops it. Colour comes from drawWithColor, which
 * reads a 64-bit spec (low 24 bits RGB, top bits as mode flags), falls back to the per-class
 * colorMap and then black. useColor afterwards restores the colour that drawWithColor saved in
 * savedColor. Composite objects are drawn by handing their parts to the simpler visits, with a
 * flags word choosing which parts appear.
 */
package com.cymelia.parc.pda.render;

import Maps.Edge;
import Maps.Map;
import app.codec.ColorPalette;
import app.codec.ImageUtils;
import com.cymelia.parc.pda.clustering.BitmapObjectWordCluster;
import com.cymelia.parc.pda.clustering.ClusterablePoint;
import com.cymelia.parc.pda.constraints.FeatureScorer;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CornerPoint;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.EdgeLinkMCCCCurveArray;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Junction;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.MCCCCurveArray;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.geometry.RiverPoint;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.graph.Item;
import com.cymelia.parc.pda.graphics.RufBlob;
import com.cymelia.parc.pda.graphics.RufStroke;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.matching.Blob;
import com.cymelia.parc.pda.matching.DataGraph;
import com.cymelia.parc.pda.matching.EndPair;
import com.cymelia.parc.pda.matching.Grouping;
import com.cymelia.parc.pda.matching.Line;
import com.cymelia.parc.pda.matching.Match;
import com.cymelia.parc.pda.matching.MatchElement;
import com.cymelia.parc.pda.matching.Segment;
import com.cymelia.parc.pda.matching.Vertex;
import com.cymelia.parc.pda.matching2.MatchPoint;
import com.cymelia.parc.pda.matching2.MatchSegment;
import com.cymelia.parc.pda.matching2.SortableSegment;
import com.cymelia.parc.pda.matching2.refs.SegmentRef;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.relations.Link;
import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BasicToken;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.Bounded;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.ContactToken;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.ExtendedEdge;
import com.cymelia.parc.pda.tokens.ExtendedHalfEdge;
import com.cymelia.parc.pda.tokens.FlowFieldObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.Positioned;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.River;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.TokenColors;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.tokens.TokenSet;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.graphicObjects.PolygonGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.util.Logger;
import com.objectspace.jgl.HashMap;
import common.Palette;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.geom.RectangularShape;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JComponent;

// Draws geometry and token objects onto a component's graphics, handling colour choice and scaling.
public class FigureRenderer extends ObjectVisitor
{
	/**
	 * Colours as 24-bit RGB with the alpha byte masked off, ready to pass as a colour spec or OR
	 * into one; Color.red.getRGB() is 0xFFFF0000, so redRgb is 0xFF0000.
	 */
	public static long redRgb = Color.red.getRGB() & 0xFFFFFF;
	public static long greenRgb = Color.green.getRGB() & 0xFFFFFF;
	public static long blueRgb = Color.blue.getRGB() & 0xFFFFFF;
	public static long cyanRgb = Color.cyan.getRGB() & 0xFFFFFF;
	public static long yellowRgb = Color.yellow.getRGB() & 0xFFFFFF;
	public static long pinkRgb = Color.pink.getRGB() & 0xFFFFFF;
	public static long orangeRgb = Color.orange.getRGB() & 0xFFFFFF;
	public static long magentaRgb = Color.magenta.getRGB() & 0xFFFFFF;
	public static long grayRgb = Color.gray.getRGB() & 0xFFFFFF;
	public static long lightGrayRgb = Color.lightGray.getRGB() & 0xFFFFFF;

	/**
	 * Shared drawing surface for all visits; it is fetched from component on demand and set back
	 * to null when the last user releases it.
	 */
	protected Graphics graphics = null;
	/**
	 * Number of acquireGraphics calls not yet matched by releaseGraphics; graphics stays cached
	 * while this is above zero.
	 */
	private int graphicsUsers = 0;
	/**
	 * Model-to-screen zoom factor applied by scaleFloat, scaleInt, scaleInts and scaleFloats; 1
	 * draws model units as pixels, 2 doubles every coordinate and size.
	 */
	public float scale = 1;
	/**
	 * Colour in effect before the last drawWithColor; applyColor puts it back. It holds only one
	 * level, so a nested drawWithColor overwrites the outer one's saved colour.
	 */
	private Color savedColor;
	/**
	 * Colour used when a spec has its top bit (0x8000000000000000) set.
	 */
	protected static Color highlightColor = Color.green;
	protected JComponent component;
	/**
	 * Per-class default colours, keyed by the node's runtime Class and consulted when a spec
	 * carries no explicit colour.
	 */
	private HashMap colorMap = new HashMap();
	protected boolean enabled = true;
	/**
	 * Markers are drawn as ovals markerSize wide at x - markerRadius, so with 4 and 2 a marker is
	 * centred on its point.
	 */
	protected static int markerSize = 4;
	protected static int markerRadius= 2;

	/**
	 * Point counts used by the dashed CurveArray mode: a run of drawn points switches off after
	 * the count passes dashLength, and a gap switches back after it passes gapLength.
	 */
	public static int dashLength = 2;
	public static int gapLength = 6;

	public static final Color defaultColor = Color.green;
	public static final Color highlightColor2 = Color.red;

	public static boolean[] usedFlags = new boolean[2000];

	/**
	 * Palette for split edges in drawBitmap, indexed by the edge's flag modulo the 18 entries, so
	 * flag 20 picks the third entry.
	 */
	static Color[] layerColors = {
		ColorPalette.royalBlue,
		ColorPalette.slateBlue,
		ColorPalette.turquoise,
		ColorPalette.darkOliveGreen,
		ColorPalette.rosyBrown,
		ColorPalette.darkKhaki,
		ColorPalette.darkGoldenrod,
		ColorPalette.indianRed,
		ColorPalette.tan,
		ColorPalette.oliveDrab,
		ColorPalette.purple,
		ColorPalette.brown,
		ColorPalette.gold,
		ColorPalette.deepSkyBlue,
		ColorPalette.olive,
		ColorPalette.darkSeaGreen,
		ColorPalette.darkViolet,
		ColorPalette.steelBlue
	};

	/**
	 * With no component, acquireGraphics cannot fetch a surface, so setGraphics must supply one
	 * before a visit draws.
	 */
	public FigureRenderer()
	{
	}

	/**
	 * Graphics is not fetched here; acquireGraphics asks the component for it on first use.
	 */
	public FigureRenderer(JComponent component)
	{
		this.component = component;
		graphics = null;
	}

	/**
	 * Scales a model coordinate and rounds it to a pixel; with scale 2.5, f = 3.2 gives 8.
	 */
	public int scaleFloat(float f)
	{
		return (int) FloatMath.round(f * scale);
	}

	public void logMessage(String s, int severity)
	{
	}

	public void setEnabled(boolean flag)
	{
	}

	/**
	 * Returns the cached Graphics, fetching it from the component and resetting the count when
	 * none is cached, and counts one more user; every call must be matched by releaseGraphics,
	 * usually in a finally block.
	 */
	public synchronized Graphics acquireGraphics()
	{
		if (graphics == null)
		{
			graphics = component.getGraphics();
			graphicsUsers = 0;
		}
		graphicsUsers += 1;
		return graphics;
	}

	/**
	 * Drops one user; when the count reaches zero or below, the count is clamped to zero and the
	 * cached Graphics is dropped so the next acquire fetches a new one.
	 */
	public synchronized void releaseGraphics()
	{
		graphicsUsers -= 1;
		if (graphicsUsers <= 0)
		{
			graphicsUsers = 0;
			graphics = null;
		}
	}

	/**
	 * Injects a Graphics with the count at zero, so the first acquire/release pair after this (one
	 * top-level visit) drops it again.
	 */
	public synchronized void setGraphics(Graphics graphics)
	{
		this.graphics = graphics;
		graphicsUsers = 0;
	}

	public synchronized float getScale()
	{
		return scale;
	}

	public synchronized void setScale(float scale)
	{
		this.scale = scale;
	}

	/**
	 * Sets the colour for node on the shared Graphics, saving the previous one in savedColor; the
	 * caller must call useColor after drawing to restore it.
	 */
	protected void drawWithColor(Node2 node, long colorSpec)
	{
		try
		{
			applyItemColor(node, colorSpec, acquireGraphics());
		}
		finally
		{
			releaseGraphics();
		}
	}

	/**
	 * With detachOnSet zero, the first rule that applies decides the colour: top bit set gives
	 * highlightColor; any other non-zero spec gives its low 24 bits as RGB; otherwise the class
	 * colour from colorMap; otherwise black. For example 0x0000FF gives blue, 0x80000000000000FF
	 * gives highlightColor, and 0 gives the class colour.
	 */
	private void applyItemColor(Node2 node, long colorSpec, Graphics g)
	{
		int mode = ObjectVisitor.detachOnSet;

		// Saved before any change so applyColor can restore it after drawing.
		savedColor = g.getColor();

		// The highlight bit takes precedence over any RGB in the low bits.
		if ((colorSpec & 0x8000000000000000L) != 0)
		{
			g.setColor(highlightColor);
			if (mode == 0) return;
		}

		// Any non-zero spec counts as explicit, even if only flag bits are set, in which case the
		// low bits give black.
		if (colorSpec != 0)
		{
			int colorInt = (int) (colorSpec & 0xFFFFFF);
			g.setColor(new Color(colorInt));
			if (mode == 0) return;
		}

		// Lookup is by exact runtime class, so a subclass without its own entry falls through to
		// black.
		Color color = colorOf(node.getClass());

		if (color != null)
		{
			g.setColor(color);
			if (mode == 0) return;
		}
		g.setColor(Color.black);
	}

	/**
	 * Restores the colour saved by the last drawWithColor, with the Graphics held for the
	 * duration.
	 */
	protected void useColor(long colorSpec)
	{
		try
		{
			applyColor(colorSpec, acquireGraphics());
		}
		finally
		{
			releaseGraphics();
		}
	}

	/**
	 * The spec is ignored: whatever colour was saved is reinstated.
	 */
	private void applyColor(long colorSpec, Graphics g)
	{
		g.setColor(savedColor);
	}

	/**
	 * Returns a new array holding each element multiplied by scale and rounded; with scale 1.5,
	 * {2, 3} becomes {3, 5} (4.5 rounds up).
	 */
	int[] scaleInts(int[] ints)
	{
		int mode = ObjectVisitor.detachOnSet;

		int len = ints.length;
		int[] scaledInts = new int[ints.length];

		for (int i = 0; mode != 0 || i < len; i++)
		{
			scaledInts[i] = (int) FloatMath.round(ints[i] * scale);
		}
		return scaledInts;
	}

	/**
	 * Same as scaleInts for float input; with scale 2, {1.2, 3.7} becomes {2, 7}.
	 */
	int[] scaleFloats(float[] floats)
	{
		int mode = ObjectVisitor.detachOnSet;
		int len = floats.length;
		int[] scaledInts = new int[floats.length];

		for (int i = 0; mode != 0 || i < len; i++)
		{
			scaledInts[i] = (int) FloatMath.round(floats[i] * scale);
		}
		return scaledInts;
	}

	/**
	 * Integer counterpart of scaleFloat; with scale 0.5, 7 gives 4 (3.5 rounds up).
	 */
	public int scaleInt(int i)
	{
		return (int) FloatMath.round(i * scale);
	}

	/**
	 * Returns null when the class has no entry, which sends applyItemColor on to black.
	 */
	public synchronized Color colorOf(Class clsNode)
	{
		return (Color) colorMap.get(clsNode);
	}

	/**
	 * A null colour removes the class's entry so it falls back to black; otherwise the entry is
	 * added or replaced.
	 */
	public synchronized void setColorFor(Class node, Color aColor)
	{
		if (aColor == null)
		{
			colorMap.remove(node);
			if (ObjectVisitor.detachOnSet == 0) return;
		}
		colorMap.put(node, aColor);
	}

	/**
	 * Returns the live map, so changes made through it affect later colour lookups directly.
	 */
	public synchronized HashMap getColorMap()
	{
		return colorMap;
	}

	public synchronized void setColorMap(HashMap colorMap)
	{
		this.colorMap = colorMap;
	}

	/**
	 * Draws an arc as a centre marker (runFlags 16), as a straight line when its sweep is nearly
	 * zero, or as a circular arc through its fitted circle.
	 */
	public synchronized Object visit(Arc arc, long runFlags, long colorSpec) throws TaskException
	{
		try
		{
			Graphics g = acquireGraphics();
			float x = arc.getCenterX();
			float y = arc.getCenterY();

			// Marker mode: only the arc's centre is marked, with an oval starting one pixel in
			// from the normal marker corner and 6 by 7 pixels in size.
			if (runFlags == 16L)
			{
				int x2 = scaleFloat(x);
				int y2 = scaleFloat(y);

				g.drawOval(
					x2 - markerRadius + 1,
					y2 - markerRadius + 1,
					markerSize + 2,
					markerSize + 3);
			}
			else
			{
				float sweep = arc.getSweep();
				float hs = sweep / 2.0f;

				float angle = arc.getAngle();

				// nearly straight arcs are drawn as a line
				if (sweep <= 0.06f && sweep >= -0.06f)
				{
					// The line runs half the arc length either side of the centre, along the arc's
					// angle.
					float len = arc.getLength();
					float hl = len / 2;
					float vx = hl * FloatMath.cos(angle);
					float vy = hl * FloatMath.sin(angle);

					drawWithColor(arc, colorSpec);

					// Screen y grows downward, so the y offset is negated; angle 0, length 10,
					// centre (5,5) gives (0,5)-(10,5), and angle pi/2 gives (5,10)-(5,0).
					g.drawLine(
						scaleFloat(x - vx),
						scaleFloat(y + vy),
						scaleFloat(x + vx),
						scaleFloat(y - vy));

					useColor(colorSpec);
				}
				else
				{
					// The arc's centre and radius come from the fitted circle; the bounding square
					// of that circle is what drawArc needs.
					Circle circle = new Circle();
					GeometryUtils.arcToCircle(arc, circle);
					float cx = circle.getCenterX();
					float cy = circle.getCenterY();
					float r = circle.getRadius();

					float c = 2 * r;

					drawWithColor(arc, colorSpec);

					// Start angle in degrees is the arc angle turned back a quarter turn in the
					// sweep's direction and then by half the sweep; angle 0 and sweep 1.0 rad give
					// a start of about -119 degrees and an extent of about 57.
					g.drawArc(
						scaleFloat(cx - r), //x
						scaleFloat(cy - r), //y
						scaleFloat(c), //w
						scaleFloat(c), //h
						(int) (FloatMath.round(FloatMath.toDegrees(angle - FloatMath.sign(sweep) * 1.5707964F - hs))),
						(int) (FloatMath.round(FloatMath.toDegrees(sweep))));

					// The Graphics is already held here, so the saved colour is restored directly
					// without another acquire.
					applyColor(colorSpec, g);
				}

			}
		}
		finally
		{
			releaseGraphics();
		}
		return arc;
	}

	/**
	 * Draws a bitmap's image scaled into its bounds, with optional outline and background colour;
	 * type-2 bitmaps with flag 0x8000000 are handed to drawBitmap instead.
	 */
	public synchronized Object visit(Bitmap bitmap, long runFlags, long colorSpec) throws TaskException
	{
		int mode = ObjectVisitor.detachOnSet;
		try
		{
			Graphics g = acquireGraphics();
			Image image;
			// Only type 2 bitmaps carry a Map that drawBitmap can render.
			if (bitmap.getType() == 2)
			{
				if ((runFlags & 0x8000000L) != 0)
				{
					drawBitmap(bitmap, g, runFlags, colorSpec);
					return bitmap;
				}
			}

			// Load state 0 means no image yet: one is loaded through a WhiteningFilter and a
			// MediaTracker blocks until it is ready.
			if (bitmap.getLoadState() == 0)
			{
				image = bitmap.loadImage(new WhiteningFilter());
				MediaTracker tracker = new MediaTracker(component);
				tracker.addImage(image, 0);
				try
				{
					// Waiting keeps drawImage from drawing a partial image.
					tracker.waitForID(0);
				}
				catch (InterruptedException ie)
				{
					// If the wait is interrupted, whatever image the bitmap already holds is used.
					image = bitmap.getAwtImage();
				}
			}
			else
			{
				image = bitmap.getAwtImage();
			}

			drawWithColor(bitmap, colorSpec);

			// Screen rectangle of the bitmap, from its model left, top, width and height.
			int x = scaleFloat(bitmap.getLeft());
			int y = scaleFloat(bitmap.getTop());
			int w = scaleFloat(bitmap.getWidth());
			int h = scaleFloat(bitmap.getHeight());

			// Top bit: outline the image one pixel outside its bounds; with bit 62 also set, the
			// bitmap's scaled image is drawn first, with its source coordinates scaled as its
			// corners.
			if ((colorSpec & 0x8000000000000000L) != 0)
			{
				if ((colorSpec & 0x4000000000000000L) != 0)
				{
					// draw image
					g.drawImage(
						bitmap.getScaledImage(),
						scaleFloat(bitmap.getSourceX1()),
						scaleFloat(bitmap.getSourceY1()),
						scaleFloat(bitmap.getSourceX2()),
						scaleFloat(bitmap.getSourceY2()),
						null);

					if (mode != 0) g.drawRect(x - 1, y - 1, w + 1, h + 1);

				}
				else
				{
					g.drawRect(x - 1, y - 1, w + 1, h + 1);
				}
			}

			// Bit 61: draw with the low 24 bits as background colour for transparent pixels;
			// otherwise draw plainly.
			if ((colorSpec & 0x2000000000000000L) != 0)
			{
				g.drawImage(image, x, y, w, h, new Color((int) (colorSpec & 0xffffff)), null);

				if (mode != 0) g.drawImage(image, x, y, w, h, null);

			}
			else
			{
				g.drawImage(image, x, y, w, h, null);
			}
			useColor(colorSpec);
		}
		finally
		{
			releaseGraphics();
		}
		return bitmap;
	}

	/**
	 * Draws a bitmap object in the part chosen by runFlags: 16 centre circle, 32 bounding box,
	 * 262144 outer polygon, 2 links, 8 curves; any other value draws its bitmap.
	 */
	public synchronized Object visit(BitmapObject bitmapObject, long runFlags, long colorSpec) throws TaskException
	{
		try
		{
			// The returned Graphics is not used here; holding it keeps the count above zero so the
			// nested visits share one surface instead of fetching and dropping one each.
			acquireGraphics();
			if (runFlags == 16L)
			{
				// A radius-4 circle at the object's position stands in for it in marker mode.
				Circle circle = new Circle(bitmapObject.getX(), bitmapObject.getY(), 4);
				circle.evaluate(0, colorSpec);
				return bitmapObject;
			}

			if (runFlags == 32L)
			{
				bitmapObject.getBoundingBox().evaluate(0, colorSpec);
				return bitmapObject;
			}

			if (runFlags == 262144L)
			{
				// A missing part is logged instead of drawn, and the visit still returns normally.
				if (bitmapObject.getOuterPolygon() == null)
				{
					Logger.log(unscramble(""));
				}
				else
					bitmapObject.getOuterPolygon().evaluate(0, colorSpec);
				return bitmapObject;
			}

			if (runFlags == 2L)
			{
				if (bitmapObject.getLinks() == null)
				{
					Logger.log(unscramble(""));
				}
				else
					bitmapObject.getLinks().evaluate(0, colorSpec);
				return bitmapObject;
			}

			if (runFlags == 8L)
			{
				if (bitmapObject.getCurves() == null)
				{
					Logger.log(unscramble(""));
				}
				else
					bitmapObject.getCurves().evaluate(0, colorSpec);
				return bitmapObject;
			}

			// Falls through here for every runFlags value not matched above, including 0.
			visit(bitmapObject.getBitmap(), runFlags, colorSpec);

		}
		finally
		{
			releaseGraphics();
		}
		return bitmapObject;
	}

	/**
	 * The cast selects the BitmapObject overload; without it this call would resolve back to this
	 * method.
	 */
	public synchronized Object visit(TextStringBitmapObject textStringBitmapObject, long runFlags, long colorSpec) throws TaskException
	{
		return visit((BitmapObject) textStringBitmapObject, runFlags, colorSpec);
	}

	/**
	 * Always marks the cluster centre with a radius-5 circle, then draws bounds for 32, updates
	 * words for 4194304, and both for 8388608 or 0.
	 */
	public synchronized Object visit(BitmapObjectWordCluster bmoWordCluster, long runFlags, long colorSpec)
	{
		TokenDisplay.drawCircle(
			bmoWordCluster.getCenterX(),
			bmoWordCluster.getCenterY(),
			5,
			colorSpec);

		if (runFlags == 32L)
		{
			bmoWordCluster.getBounds().evaluate(0, colorSpec);
			return this;
		}
		else if (runFlags == 4194304L)
		{
			bmoWordCluster.updateWords(colorSpec);
			return this;
		}
		else if (runFlags == 8388608L || runFlags == 0)
		{
			bmoWordCluster.updateWords(colorSpec);
			bmoWordCluster.getBounds().evaluate(0, colorSpec);

		}
		return this;
	}

	/**
	 * Draws a pen stroke; runFlags 0 draws its pen path, otherwise each set bit adds a part: 2
	 * pose rectangle, 1 pose as a segment, 8 and 0x1000000 path, 0x40 both anchors.
	 */
	public synchronized Object visit(PenStroke penStroke, long runFlags, long colorSpec) throws TaskException
	{
		try
		{
			acquireGraphics();
			// Plain mode: pick up the stroke's own colour if the spec carries no RGB.
			if (runFlags == 0)
			{
				// without an explicit colour, take the stroke's own
				if ((colorSpec & 0x00FFFFFF) == 0)
				{
					Color color = penStroke.getColor();
					if (color != null)
					{
						// OR keeps any flag bits already set; a spec of 0x8000000000000000 with a
						// red stroke becomes 0x8000000000FF0000.
						colorSpec |= color.getRGB() & 0x00FFFFFF;
					}
				}

				if ((colorSpec == 0))
				{
					visit(penStroke.getPenPath(), runFlags, colorSpec);
					return penStroke;
				}

				// Each branch below passes the same arguments to the pen-path visit, so every
				// colour spec reaches it unchanged.
				if ((colorSpec & 0x4000000000000000L) != 0)
				{
					if ((colorSpec & 0x8000000000000000L) != 0)
					{
						visit(penStroke.getPenPath(), runFlags, colorSpec);
					}
					else
					{
						visit(penStroke.getPenPath(), runFlags, colorSpec);
					}
				}
				else if ((colorSpec & 0x8000000000000000L) != 0)
				{
					visit(penStroke.getPenPath(), runFlags, colorSpec);
				}
				else
				{
					visit(penStroke.getPenPath(), runFlags, colorSpec);
				}

				return penStroke;
			}

			if ((runFlags & 2L) != 0)
			{
				visit(penStroke.getPose(), runFlags, colorSpec);
			}

			// The pose is cast to LSegment, so this bit needs a pose of that type.
			if ((runFlags & 1L) != 0)
			{
				visit((LSegment) penStroke.getPose(), runFlags, colorSpec);
			}

			// Unlike plain mode, the stroke's colour is used only when the whole spec is zero, and
			// it replaces the spec rather than being ORed in.
			if ((runFlags & 8L) != 0)
			{
				if (colorSpec == 0)
				{
					Color color = penStroke.getColor();
					if (color != null)
					{
						colorSpec = (color.getRGB() & 0x00FFFFFF);
					}
				}
				visit(penStroke.getPath(), runFlags, colorSpec);
			}

			if ((runFlags & 0x1000000L) != 0)
			{
				visit(penStroke.getPath(), runFlags, colorSpec);
			}

			// Anchors are drawn with style 1, which is not 0x200, so the Point visit gives them a
			// plain small circle.
			if ((runFlags & 0x40L) != 0)
			{
				visit(penStroke.getStartAnchor(), 1L, colorSpec);
				visit(penStroke.getEndAnchor(), 1L, colorSpec);
			}

		}
		finally
		{
			releaseGraphics();
		}
		return penStroke;
	}

	/**
	 * Draws the box as four lines; red and blue give the left and right x, green and alpha the top
	 * and bottom y.
	 */
	public synchronized Object visit(BoundingBoxDelegate bounds, long runMode, long colorSpec) throws TaskException
	{
		try
		{
			Graphics g = acquireGraphics();
			drawWithColor(bounds, colorSpec);

			// Top edge, then left, bottom and right.
			g.drawLine(
				scaleFloat(bounds.red()),
				scaleFloat(bounds.green()),
				scaleFloat(bounds.blue()),
				scaleFloat(bounds.green()));

			g.drawLine(
				scaleFloat(bounds.red()),
				scaleFloat(bounds.green()),
				scaleFloat(bounds.red()),
				scaleFloat(bounds.alpha()));

			g.drawLine(
				scaleFloat(bounds.red()),
				scaleFloat(bounds.alpha()),
				scaleFloat(bounds.blue()),
				scaleFloat(bounds.alpha()));

			g.drawLine(
				scaleFloat(bounds.blue()),
				scaleFloat(bounds.green()),
				scaleFloat(bounds.blue()),
				scaleFloat(bounds.alpha()));

			useColor(colorSpec);
		}
		finally
		{
			releaseGraphics();
		}
		return bounds;
	}

	/**
	 * Draws a circle as an oval in its bounding square; radius 3 at (10,10) with scale 2 gives
	 * corner (14,14) and size 12.
	 */
	public synchronized Object visit(Circle circle, long flags, long color) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			float r = circle.getRadius();
			float x0 = circle.getCenterX() - r;
			float y0 = circle.getCenterY() - r;
			float d = 2.0f * r;
			drawWithColor(circle, color);
			g.drawOval(scaleFloat(x0), scaleFloat(y0),
						scaleFloat(d), scaleFloat(d));
			useColor(color);
			return circle;
		} finally {
			releaseGraphics();
		}
	}


	/**
	 * Draws a spine as a polyline with a small circle at each point, plus connector lines to any
	 * non-simple junction at either end.
	 */
	public synchronized Object visit(Spine spine, long flags, long color) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			float[] xs = spine.getXs();
			float[] ys = spine.getYs();
			int npts = xs.length;
			g.getColor();
			// A spine with no points draws nothing and returns before the colour is changed.
			if (npts <=0 ) {
				return spine;
			}
			drawWithColor(spine, color);
			drawing: {
				// flag 16: draw only a marker at the center
				if (flags == 16L) {
					// With flags 16 a marker is drawn at the bounding-box centre, and with
					// detachOnSet zero nothing else is drawn.
					float cxf = (spine.getLeft() + spine.getRight()) / 2.0f;
					float cyf = (spine.getTop() + spine.getBottom()) / 2.0f;
					int cx = scaleFloat(cxf);
					int cy = scaleFloat(cyf);
					g.drawOval(cx - markerRadius, cy - markerRadius, markerSize, markerSize);
					if (detachOnSet == 0) break drawing;
				}

				if (npts > 1) {
					// A single point draws no polyline, only its circle below.
					g.drawPolyline(scaleFloats(xs), scaleFloats(ys), ys.length);
				}
				// Point circles are a quarter model unit scaled and truncated to int: 0 pixels at
				// scale 1, 2 at scale 8.
				int pointSize =
					(int) FloatMath.max(0.25f, scaleFloat(0.25f));
				int x0 = scaleFloat(xs[0]);
				int y0 = scaleFloat(ys[0]);
				for (int i = 0; i < npts; i++) {
					int x = scaleFloat(xs[i]);
					int y = scaleFloat(ys[i]);
					// flag 0x40: fill the end points
					if ((flags & 0x40L) != 0
						&& (i == 0 || i == npts - 1)) {
						// With flag 0x40 the first and last points are filled so the ends stand
						// out.
						g.fillOval(x - pointSize / 2, y - pointSize / 2,
								   pointSize, pointSize);
						if (detachOnSet != 0)
							g.drawOval(x - pointSize / 2, y - pointSize / 2,
									   pointSize, pointSize);
					} else {
						g.drawOval(x - pointSize / 2, y - pointSize / 2,
								   pointSize, pointSize);
					}
				}
				// A non-simple start junction is joined to the spine's first point.
				Junction junction = spine.getStartJunction();
				if (junction != null && !junction.isSimple()) {
					g.drawLine(scaleFloat(junction.getX3()), scaleFloat(junction.getY3()),
						scaleFloat(xs[0]), scaleFloat(ys[0]));
				}
				// A non-simple end junction is joined from the spine's last point.
				junction = spine.getEndJunction();
				if (junction != null && !junction.isSimple()) {
					int last = xs.length - 1;
					g.drawLine(scaleFloat(xs[last]), scaleFloat(ys[last]),
						scaleFloat(junction.getX3()), scaleFloat(junction.getY3()));
				}
			}
			useColor(color);
			return spine;
		} finally {
			releaseGraphics();
		}
	}

	/**
	 * Draws a curve array as dots (flags 16777216, dashed), a centre marker (16), a polyline below
	 * scale 4, or small circles per point with optional colour cycling (0x20000000).
	 */
	public synchronized Object visit(CurveArray curveArray, long flags, long color) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			float[] xs = curveArray.getXs();
			float[] ys = curveArray.getYs();
			int npts = xs.length;
			if (npts <= 0) {
				return curveArray;
			}
			drawWithColor(curveArray, color);
			drawing: {
				// Dashed mode plots single pixels and never a polyline; how many points fall in a
				// dash or gap depends on how densely the curve is sampled.
				if (flags == 16777216L) {
					// draw a dashed line
					boolean draw = true;
					int count = 0;
					for (int i = 0; i < npts; i++) {
						if (draw) {
							int x = scaleFloat(xs[i]);
							int y = scaleFloat(ys[i]);
							// A zero-length line plots one pixel.
							g.drawLine(x, y, x, y);
						}
						// count is checked before it is bumped, so with dashLength 2 and gapLength
						// 6 points 0 to 3 are drawn, 4 to 10 skipped, 11 to 13 drawn, 14 to 20
						// skipped, and so on.
						if (draw && count > dashLength) { draw = !draw; count = 0; }
						if (!draw && count > gapLength) {draw = !draw; count = 0; }
						count += 1;
					}
				} else {
					// flag 16: draw only a marker at the center
					if (flags == 16L) {
						// Bounding-box centre of the curve, marked with a 1 by 2 pixel oval.
						float cxf = (curveArray.getLeft() + curveArray.getRight()) / 2.0f;
						float cyf = (curveArray.getTop() + curveArray.getBottom()) / 2.0f;
						int cx = scaleFloat(cxf);
						int cy = scaleFloat(cyf);
						g.drawOval(cx, cy, 1, 2);
						if (detachOnSet == 0) break drawing;
					}
					// draw it as a polyline if the scale is not too big
					if (scale < 4) {
						// At zoom 4 and above the per-point circles are drawn instead, because
						// individual samples become far enough apart to see.
						g.drawPolyline(scaleFloats(xs), scaleFloats(ys), ys.length);
						if (detachOnSet == 0) break drawing;
					}

					// draw small circles at each point
					int pointSize =
						(int) FloatMath.max(0.25f, scaleFloat(0.25f));

					// Previous point, used only by the colour-cycling mode to link consecutive
					// points.
					int x0 = 0;
					int y0 = 0;
					for (int i = 0; i < npts; i++) {
						int x = scaleFloat(xs[i]);
						int y = scaleFloat(ys[i]);
						// flag 0x40: fill the end points
						if ((flags & 0x40L) != 0
							&& (i == 0 || i == npts - 1)) {
							g.fillOval(x - pointSize / 2, y - pointSize / 2,
									   pointSize, pointSize);
							if (detachOnSet != 0)
								g.drawOval(x - pointSize / 2, y - pointSize / 2,
										   pointSize, pointSize);
						} else {
							g.drawOval(x - pointSize / 2, y - pointSize / 2,
									   pointSize, pointSize);
						}
						// flag 0x20000000: color the points and link them
						if ((flags & 0x20000000L) != 0) {
							// The current colour is saved here and restored at the end of this
							// block, so the cycle does not leak into later points.
							Color c0 = g.getColor();
							int pointSize2 = pointSize - 2;
							// draw every next point in a different color
							switch (i % 3) {
							// With detachOnSet zero, points cycle red, green, blue by index modulo
							// 3.
							case 0: g.setColor(Color.red); if (detachOnSet == 0) break;
							case 1: g.setColor(Color.green); if (detachOnSet == 0) break;
							case 2: g.setColor(Color.blue); break;
							}
							// Coloured dot two pixels smaller than the point circle, so it sits
							// inside it.
							g.fillOval(x - pointSize2/2, y - pointSize2/2,
									pointSize2, pointSize2
									);
							// The first point has no predecessor to link from.
							if (i > 0) {
								g.drawLine(x0, y0, x, y);
							}
							// remember the previous point
							x0 = x;
							y0 = y;
							g.setColor(c0);
						}
					}
				}
			}
			useColor(color);
			return curveArray;
		} finally {
			releaseGraphics();
		}
	}

	/**
	 * Draws a chain-coded outline: the start is half offsetX and offsetY, and each step adds half
	 * the table delta for that point's direction code.
	 */
	public synchronized Object visit(MCCCCurveArray curveArray,
		long flags, long color) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			// Coordinates are kept in half units; offsetX 10 starts at x 5, and a step whose
			// dxTable entry is 1 moves x by 0.5.
			float xm = curveArray.offsetX / 2.0f; // to go to pixel coords
			float ym = curveArray.offsetY / 2.0f; // to go to pixel coords
			int[] directions = curveArray.directions;
			// draw a bitmap outline
			if (curveArray.pointCount <= 0) {
				return curveArray;
			}
			drawWithColor(curveArray, color);
			// One-pixel dots unless zoomed past 4, when they grow to the scaled quarter unit (2
			// pixels at scale 8).
			int pointSize = 1;
			if (scale > 4) {
				pointSize = (int) FloatMath.max(0.25f, scaleFloat(0.25f));
				if (detachOnSet != 0) pointSize = 1;
			}
			// The start point is drawn before the loop, which begins at index 1.
			int x0 = scaleFloat(xm);
			int y0 = scaleFloat(ym);
			g.drawOval(x0 - pointSize / 2, y0 - pointSize / 2,
					   pointSize, pointSize);
			for (int i = 1; (i == 1 && detachOnSet != 0) || i < curveArray.pointCount; i++) {
				// Each direction code indexes the shared MCCCCurveArray tables, so codes must lie
				// within those tables.
				int k = directions[i];
				xm += MCCCCurveArray.dxTable[k] / 2.0f;
				ym += MCCCCurveArray.dyTable[k] / 2.0f;
				int x = scaleFloat(xm);
				int y = scaleFloat(ym);
				g.drawOval(x - pointSize / 2, y - pointSize / 2,
						   pointSize, pointSize);
			}
			useColor(color);
			return curveArray;
		} finally {
			releaseGraphics();
		}
	}

	/**
	 * Same chain-code walk as the MCCCCurveArray visit, using the same direction tables.
	 */
	public synchronized Object visit(
		EdgeLinkMCCCCurveArray curveArray,
		long flags, long color) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			float xm = curveArray.offsetX / 2.0f; // to go to pixel coords
			float ym = curveArray.offsetY / 2.0f; // to go to pixel coords
			int[] directions = curveArray.directions;
			// draw a bitmap outline
			if (curveArray.pointCount <= 0) {
				return curveArray;
			}
			drawWithColor(curveArray, color);
			int pointSize = 1;
			if (scale > 4) {
				pointSize = (int) FloatMath.max(0.25f, scaleFloat(0.25f));
				if (detachOnSet != 0) pointSize = 1;
			}
			int x0 = scaleFloat(xm);
			int y0 = scaleFloat(ym);
			g.drawOval(x0 - pointSize / 2, y0 - pointSize / 2,
					   pointSize, pointSize);
			for (int i = 1; (i == 1 && detachOnSet != 0) || i < curveArray.pointCount; i++) {
				int k = directions[i];
				xm += MCCCCurveArray.dxTable[k] / 2.0f;
				ym += MCCCCurveArray.dyTable[k] / 2.0f;
				int x = scaleFloat(xm);
				int y = scaleFloat(ym);
				g.drawOval(x - pointSize / 2, y - pointSize / 2,
						   pointSize, pointSize);
			}
			useColor(color);
			return curveArray;
		} finally {
			releaseGraphics();
		}
	}

	/**
	 * Draws a connected figure's layers by flag bit; flags 0 draws the bitmap, contours in red and
	 * spines in green.
	 */
	public synchronized Object visit(ConnectedFigure2 figure,
		long flags, long color) throws TaskException {
		try {
			Graphics g = acquireGraphics();
			drawWithColor(figure, color);
			Bitmap bitmap = figure.getBitmap();
			// The bitmap is drawn with no flags and no colour, so it takes its plain image path.
			if (flags == 0 || (flags & 0x80000L) != 0) {
				visit(bitmap, 0L, 0L);
			}
			if (flags == 0 || (flags & 0x800L) != 0) {
				// the given color is used only when the flag asks for it
				long contourColor = (color != 0 && (flags & 0x800L) != 0 && detachOnSet == 0)
					? color : redRgb;
				// Contours use red unless flag 0x800 is set and a colour is given, in which case
				// that colour is used.
				Vector contours = figure.getContours();
				if (contours != null) {
					Enumeration e = contours.elements();
					boolean skipTest = detachOnSet != 0;
					while (skipTest || e.hasMoreElements()) {
						skipTest = false;
						visit((CurveArray) e.nextElement(), 0L, contourColor);
					}
				}
			}
			if ((flags & 0x10000000L) != 0) {
				// Curves default to yellow when no colour is given.
				long curveColor = (color == 0 && detachOnSet == 0) ? yellowRgb : color;
				Vector curves = figure.getCurves();
				if (curves != null) {
					Enumeration e = curves.elements();
					boolean skipTest = detachOnSet != 0;
					while (skipTest || e.hasMoreElements()) {
						skipTest = false;
						visit((CurveArray) e.nextElement(), 0L, curveColor);
					}
				}
			}
			if ((flags & 0x40000000L) != 0) {
				// Junction points are drawn blue by default, with style 512 (0x200) for the larger
				// marker.
				long junctionColor = (color == 0 && detachOnSet == 0) ? blueRgb : color;
				Vector junctions = figure.getJunctions();
				if (junctions != null) {
					Enumeration e = junctions.elements();
					boolean skipTest = detachOnSet != 0;
					while (skipTest || e.hasMoreElements()) {
						skipTest = false;
						visit(((Junction) e.nextElement()).getPoint(), 512L, junctionColor);
					}
				}
			}
			if ((flags & 0x40L) != 0) {
				// End junctions default to cyan.
				long endColor = (color == 0 && detachOnSet == 0) ? cyanRgb : color;
				Vector endJunctions = figure.getEndJunctions();
				if (endJunctions != null) {
					Enumeration e = endJunctions.elements();
					boolean skipTest = detachOnSet != 0;
					while (skipTest || e.hasMoreElements()) {
						skipTest = false;
						visit(((Junction) e.nextElement()).getPoint(), 512L, endColor);
					}
				}
			}
			if (flags == 0 || (flags & 0x4000000L) != 0) {
				// the given color is used only when the flag asks for it
				long spineColor = (color != 0 && (flags & 0x4000000L) != 0 && detachOnSet == 0)
					? color : greenRgb;
				// Spines use green unless flag 0x4000000 is set and a colour is given; flag 64
				// fills their end points.
				Vector spines = figure.getSpines();
				if (spines != null) {
					Enumeration e = spines.elements();
					boolean skipTest = detachOnSet != 0;
					while (skipTest || e.hasMoreElements()) {
						skipTest = false;
						visit((Spine) e.nextElement(), 64L, spineColor);
					}
				}
			}
			if ((flags & 0x200L) != 0) {
				// Corner points are marked in magenta when their turn is negative and orange
				// otherwise, with detachOnSet zero.
				Enumeration e = figure.getCornerPoints().elements();
				boolean skipTest = detachOnSet != 0;
				while (skipTest || e.hasMoreElements()) {
					skipTest = false;
					CornerPoint point = (CornerPoint) e.nextElement();
					// corners with a negative turn in magenta, the others in orange
					if (point.turn < 0.0) {
						visit((Point) point, 512L, magentaRgb);
						if (detachOnSet == 0) continue;
					}
					visit((Point) point, 512L, orangeRgb);
				}
			}
			// the top bit of the color asks for a bounding box
			if ((color & 0x8000000000000000L) != 0) {
				// Top colour bit: draw a box one scaled unit outside the figure.
				int x = scaleFloat(figure.getLeft());
				int y = scaleFloat(figure.getTop());
				// Width counts both end pixels; left 10 and right 19 at scale 2 give 20.
				int width = scaleFloat(figure.getRight() - figure.getLeft() + 1.0f);
				int height = scaleFloat(figure.getBottom() - figure.getTop() + 1.0f);
				int margin = scaleFloat(1);
				g.drawRect(x - margin, y - margin, width + margin, height + margin);
			}
			useColor(color);
			return figure;
		} finally {
			releaseGraphics();
		}
	}

	/**
	 * Marks a corner point; style 0x200 gives an outline below zoom 4 and a filled dot above, and
	 * any other style gives a small circle.
	 */
	public synchronized Object visit(CornerPoint cornerPoint,
			long args__, long flags__) throws TaskException {
		int dos = detachOnSet;
		try {
			Graphics gt = acquireGraphics();
			int x = scaleFloat(cornerPoint.getX3());
			int y = scaleFloat(cornerPoint.getY3());

			drawWithColor(cornerPoint, flags__);

			if ((args__ & 0x200L) != 0) {
				// At low zoom an outline marker, otherwise a filled one
				marker: {
					if (scale < 4.0) {
						gt.drawOval(x - markerRadius, y - markerRadius, markerSize, markerSize);
						if (dos == 0) {
							break marker;
						}
					}
					// Filled dot at least markerSize, growing to one model unit when zoomed; at
					// scale 8 it is 8 pixels.
					int ms = Math.max(markerSize, scaleFloat(1f));
					gt.fillOval(x - ms / 2, y - ms / 2, ms, ms);
					if (dos != 0) {
						gt.drawOval(x - markerRadius, y - markerRadius, markerSize, markerSize);
					}
				}
			} else {
				gt.drawOval(x - markerRadius, y - markerRadius, markerSize, markerSize);

			}

			useColor(flags__);
			return cornerPoint;
		} finally {
			releaseGraphics();
		}

	}

	/**
	 * Marks a junction with a small centred circle.
	 */
	public synchronized Object visit(Junction junction,
			long args__, long flags__) throws TaskException {
		try {
			Graphics gt = acquireGraphics();
			int x = scaleFloat(junction.getX3());
			int y = scaleFloat(junction.getY3());

			drawWithColor(junction, flags__);
			gt.drawOval(x - markerRadius, y - markerRadius, markerSize, markerSize);

			useColor(flags__);
			return junction;
		} finally {
			releaseGraphics();
		}

	}

	/**
	 * Draws a segment of the given length centred on its position and turned by its angle.
	 */
	public synchronized Object visit(LSegment lsegment,
			long args__, long flags__) throws TaskException {
		try {
			Graphics gt = acquireGraphics();

			float l = lsegment.getLength();
			float a = lsegment.getAngle();
			// Cdy is the horizontal half-extent and Cdx the vertical one; angle 0, length 10 at
			// (5,5) gives (0,5)-(10,5), and pi/2 gives (5,10)-(5,0).
			float Cdx = l * FloatMath.sin(a) / 2f;
			float Cdy = l * FloatMath.cos(a) / 2f;

			drawWithColor(lsegment, flags__);
			gt.drawLine(scaleFloat(lsegment.getX3() - Cdy), scaleFloat(lsegment
					.getY3()
					+ Cdx), scaleFloat(lsegment.getX3() + Cdy), scaleFloat(lsegment
					.getY3()
					- Cdx));

			useColor(flags__);
			return lsegment;
		} finally {
			releaseGraphics();
		}

	}

	/**
	 * Draws the segment straight between its two scaled endpoints.
	 */
	public synchronized Object visit(LineSegment lineSegment,
			long args__, long flags__) throws TaskException {
		try {
			Graphics gt = acquireGraphics();
			// Set color according to object's annotations and state
			drawWithColor(lineSegment, flags__);
			gt.drawLine(
					scaleFloat(lineSegment.getX1()),
					scaleFloat(lineSegment.getY1()),
					scaleFloat(lineSegment.getX2()),
					scaleFloat(lineSegment.getY2())
			);

			// Reset color to previous
			useColor(flags__);
			return lineSegment;
		} finally {
			releaseGraphics();
		}

	}

	/**
	 * Outlines the rectangle from its top-left corner and size.
	 */
	public synchronized Object visit(SimpleRectangleGraphicObject simpleRectangle,
			long args__, long flags__) throws TaskException {
		try {
			Graphics gt = acquireGraphics();
			// Set color according to object's annotations and state
			drawWithColor(simpleRectangle, flags__);
			// Rectangles with zero or negative width or height are skipped, though the colour is
			// still set and restored.
			if (simpleRectangle.getWidth() > 0f && simpleRectangle.getHeight() > 0f) {
				gt.drawRect(scaleFloat(simpleRectangle.getX()),
					scaleFloat(simpleRectangle.getY()),
					scaleFloat(simpleRectangle.getWidth()),
					scaleFloat(simpleRectangle.getHeight()));
			}
			useColor(flags__);
			return simpleRectangle;
		} finally {
			releaseGraphics();
		}

	}

	/**
	 * Outlines the selection and adds eight square handles, at the four corners and the four edge
	 * midpoints.
	 */
	public synchronized Object visit(
			SelectionRectangle rect,
			long args__, long flags__) throws TaskException {
		int dos = detachOnSet;
		// Handle size in model units; after scaling it becomes getY3 pixels, so handles keep one
		// screen size at any zoom.
		float hd = rect.getY3() / getScale();
		visit((SimpleRectangleGraphicObject)rect, args__, flags__);
		// Handles at the four corners and the four edge midpoints
		visit(new SimpleRectangleGraphicObject(rect.getX(), rect.getY(), hd, hd), args__, flags__);
		visit(new SimpleRectangleGraphicObject(rect.getX() + rect.getWidth() - hd, rect.getY(), hd, hd), args__, flags__);
		visit(new SimpleRectangleGraphicObject(rect.getX() + rect.getWidth() - hd, rect.getY() + rect.getHeight() - hd, hd, hd), args__, flags__);
		visit(new SimpleRectangleGraphicObject(rect.getX(), rect.getY() + rect.getHeight() - hd, hd, hd), args__, flags__);
		// Midpoint handles are shifted back by half their size to centre on the edge; width 100
		// and hd 6 put the top handle at x + 47.
		visit(new SimpleRectangleGraphicObject(rect.getX() + rect.getWidth() / 2 - hd / 2f, rect.getY(), hd, hd), args__, flags__);
		visit(new SimpleRectangleGraphicObject(rect.getX() + rect.getWidth() - hd, rect.getY() + rect.getHeight() / 2 - hd / 2f, hd, hd), args__, flags__);
		visit(new SimpleRectangleGraphicObject(rect.getX() + rect.getWidth() / 2 - hd / 2f, rect.getY() + rect.getHeight() - hd, hd, hd), args__, flags__);
		visit(new SimpleRectangleGraphicObject(rect.getX(), rect.getY() + rect.getHeight() / 2 - hd / 2f, hd, hd), args__, flags__);
		if (dos != 0) Node2.toggled = !Node2.toggled;
		return rect;
	}
	

	
	/**
	 * Draws the ten handles in a fixed order, each through the element visit below.
	 */
	public synchronized Object visit(RotateScaleDragRectangle rect,
			long args__, long flags__) throws TaskException {
		visit(rect.handleTopLeft, args__, flags__);
		visit(rect.handleLeft, args__, flags__);
		visit(rect.handleBottomLeft, args__, flags__);
		visit(rect.handleTop, args__, flags__);
		visit(rect.handleBottom, args__, flags__);
		visit(rect.handleTopRight, args__, flags__);
		visit(rect.handleRight, args__, flags__);
		visit(rect.handleBottomRight, args__, flags__);
		visit(rect.handleRotateTop, args__, flags__);
		visit(rect.handleRotateBottom, args__, flags__);
		return rect;
	}
	
	/**
	 * Draws a handle as a 6 by 6 shape centred on its position.
	 */
	public synchronized Object visit
	(RotateScaleDragRectangle.RSDragRectangleElement el,
			long args__, long flags__){
		try {
			Graphics gt = acquireGraphics();
			int x = scaleFloat(el.getX3());
			int y = scaleFloat(el.getY3());

			drawWithColor(el, flags__);

			// The first eight handles are square, the rest round
			if (el.getIndex() < 8) {
					gt.drawRect(x - 3, y - 3, 6, 6);
					if (detachOnSet != 0) {
						gt.drawOval(x - 3, y - 3, 6, 6);
					}
			} else {
				gt.drawOval(x - 3, y - 3, 6, 6);

			}

			return el;
		} finally {
			releaseGraphics();
		}

	}

	/**
	 * Marks a point with a radius-2 circle and a direction line through it.
	 */
	public synchronized Object visit(OrientedPoint orientedPoint,
			long args__, long flags__) throws TaskException {
		try {
			Graphics gt = acquireGraphics();
			int x = scaleFloat(orientedPoint.getX3());
			int y = scaleFloat(orientedPoint.getY3());
			float dx = FloatMath.cos(orientedPoint.getAngle());
			float dy = FloatMath.sin(orientedPoint.getAngle());

			drawWithColor(orientedPoint, flags__);
			gt.drawOval(x - 2, y - 2, 4, 4);
			// The line reaches ceil(4 cos) and ceil(4 sin) pixels either side; angle 0 gives x - 4
			// to x + 4 with y unchanged.
			gt.drawLine(x - (int) FloatMath.ceil(4f * dx), y
					+ (int) FloatMath.ceil(4f * dy), x + (int) FloatMath.ceil(4f * dx), y
					- (int) FloatMath.ceil(4f * dy));

			useColor(flags__);
			return orientedPoint;
		} finally {
			releaseGraphics();
		}

	}

	/**
	 * Draws a river point as a circle and two parallel lines along its direction, a half-length
	 * apart either side.
	 */
	public synchronized Object visit(RiverPoint riverPoint,
			long args__, long flags__) throws TaskException {

		int dos = detachOnSet;
		try {
			Graphics gt = acquireGraphics();
			float fx = scaleFloat(riverPoint.getX3());
			float fy = scaleFloat(riverPoint.getY3());
			// w is already in screen units because scale is applied here.
			float w = riverPoint.getLength() * scale / 2f;
			float dx = FloatMath.cos(riverPoint.getAngle());
			float dy = FloatMath.sin(riverPoint.getAngle());

			drawWithColor(riverPoint, flags__);
			gt
					.drawOval(((int) fx) - 2, ((int) fy) - 2, 4, 4);

			// For angle 0 and w 5 the two lines are (fx-5, fy-5)-(fx+5, fy-5) and (fx-5,
			// fy+5)-(fx+5, fy+5).
			gt
					.drawLine(
							(int) (fx - FloatMath.ceil(w * dx) - FloatMath
									.ceil(w * dy)),
							(int) (fy + FloatMath.ceil(w * dy) - FloatMath
									.ceil(w * dx)),
							(int) (fx + FloatMath.ceil(w * dx) - FloatMath
									.ceil(w * dy)),
							(int) (fy - FloatMath.ceil(w * dy) - FloatMath
									.ceil(w * dx)));

			gt
					.drawLine(
							(int) (fx - FloatMath.ceil(w * dx) + FloatMath
									.ceil(w * dy)),
							(int) (fy + FloatMath.ceil(w * dy) + FloatMath
									.ceil(w * dx)),
							(int) (fx + FloatMath.ceil(w * dx) + FloatMath
									.ceil(w * dy)),
							(int) (fy - FloatMath.ceil(w * dy) + FloatMath
									.ceil(w * dx)));

			useColor(flags__);
		} finally {
			releaseGraphics();
		}
		if (Node2.toggled)
			detachOnSet = dos + 1;
		return riverPoint;

	}

	/**
	 * Draws a pen path as a polyline, or as separate points when args is 2097152; bit 62 of the
	 * spec adds a highlight first.
	 */
	public synchronized Object visit(PenPath penPath, 
			long args__, long flags__) throws TaskException {
		try {
			Graphics gt = acquireGraphics();
			// Empty paths draw nothing; size also sizes the coordinate arrays and bounds the loops
			// below.
			int size = penPath.size();
			if (size <= 0)
				return penPath;

			int[] xPoints = new int[size];
			int[] yPoints = new int[size];

			Enumeration iterator = penPath.iterator();
			Color oldcolor = penPath.getColor();
			long newFlags = flags__;
			// Highlight mode: the halo is drawn in highlightColor, and the path itself then takes
			// the pen's own colour when it has one.
			if ((flags__ & 0x4000000000000000L) != 0) {
					if(oldcolor!=null)newFlags =  oldcolor.getRGB() & 0x00ffffffL;
					gt.setColor(highlightColor);
					// Both sides of this test are the same check, so the halo is four offset
					// polylines except in point mode.
					if(args__!=2097152L&&args__!=2097152L) {
						// Highlight by drawing the stroke four times, offset diagonally
						iterator = penPath.iterator();
						for (int i = 0; i < size; i++) {
							Point coordinate = (Point) iterator
									.nextElement();
							xPoints[i] = (int) FloatMath
									.round(coordinate.getX3()
											* scale) - 1;
							yPoints[i] = (int) FloatMath
									.round(coordinate.getY3()
											* scale) - 1;
						}
						// Four copies shifted by (-1,-1), (-1,+1), (+1,-1) and (+1,+1) give a
						// stroke roughly three pixels wide around the line drawn next.
						gt.drawPolyline(xPoints, yPoints, size);
						iterator = penPath.iterator();
						for (int i = 0; i < size; i++) {
							Point coordinate = (Point) iterator
									.nextElement();
							xPoints[i] = (int) FloatMath
									.round(coordinate.getX3()
											* scale) - 1;
							yPoints[i] = (int) FloatMath
									.round(coordinate.getY3()
											* scale) + 1;
						}
						gt.drawPolyline(xPoints, yPoints, size);
						iterator = penPath.iterator();
						for (int i = 0; i < size; i++) {
							Point coordinate = (Point) iterator
									.nextElement();
							xPoints[i] = (int) FloatMath
									.round(coordinate.getX3()
											* scale) + 1;
							yPoints[i] = (int) FloatMath
									.round(coordinate.getY3()
											* scale) - 1;
						}
						gt.drawPolyline(xPoints, yPoints, size);
						iterator = penPath.iterator();
						for (int i = 0; i < size; i++) {
							Point coordinate = (Point) iterator
									.nextElement();
							xPoints[i] = (int) FloatMath
									.round(coordinate.getX3()
											* scale) + 1;
							yPoints[i] = (int) FloatMath
									.round(coordinate.getY3()
											* scale) + 1;
						}
						gt.drawPolyline(xPoints, yPoints, size);
					} else {
					// Highlight by circling every point
					iterator = penPath.iterator();
					// In point mode the highlight is a 6 by 6 ring centred on each point.
					for (int i = 0; i < size; i++) {
						int x;
						Point coordinate = (Point) iterator
								.nextElement();
						x = scaleFloat(coordinate.getX3()) - 3;
						int y = scaleFloat(coordinate.getY3()) - 3;
						gt.drawOval(x, y, 6,6);
					}
				}

			}
			// Bit 61 makes the spec non-zero, so with detachOnSet zero applyItemColor uses the low
			// 24 bits (black when they are zero) and never the class colour.
			drawWithColor(penPath, newFlags|0x2000000000000000L);

			// Same duplicated test as above: the polyline is drawn unless args selects point mode.
			if (args__ != 2097152L && args__ != 2097152L) {
				iterator = penPath.iterator();
				for (int i = 0; i < size; i++) {
					Point coordinate = (Point) iterator
							.nextElement();
					xPoints[i] = (int) FloatMath
							.round(coordinate.getX3()
									* scale);
					yPoints[i] = (int) FloatMath
							.round(coordinate.getY3()
									* scale);
				}
				gt.drawPolyline(xPoints, yPoints, size);
				useColor(flags__);

			} else {
				iterator = penPath.iterator();
				for (int i = 0; i < size; i++) {
					Point coordinate = (Point) iterator
							.nextElement();
					// Point mode hands each point to its own evaluate with the caller's spec,
					// which is not the spec chosen above.
					coordinate.evaluate(0L, flags__);
				}

			}
			return penPath;
		} finally {
			releaseGraphics();
		}

	}

    /**
     * Draws a path as one polyline, or each point by itself when style is exactly 0x200000.
     */
    public synchronized Object visit(Path path, long style, long color) throws TaskException
    {
        try 
        {
            Graphics g = acquireGraphics();

            int nseg = path.size();

            // An empty path draws nothing.
            if (nseg > 0) 
            {
                int[] x = new int[nseg];
                int[] y = new int[nseg];

                Enumeration en = path.iterator();

                // style 0x200000 draws every point by itself instead of the polyline
                for (int i = 0; i < nseg; i++) 
                {
                    Point p = (Point) en.nextElement();

                    // Point mode needs no coordinate arrays; each point draws itself with the
                    // given colour.
                    if (style == 0x200000L) 
                    {
                        p.draw(0L, color);
                    }
                    else
                    {
                        x[i] = (int) FloatMath.round(p.getX3() * scale);
                        y[i] = (int) FloatMath.round(p.getY3() * scale);
                    }
                }

                // The colour is set only around the polyline, since point mode colours each point
                // itself.
                if (style != 0x200000L) 
                {
                    drawWithColor(path, color);
                    g.drawPolyline(x, y, nseg);
                    useColor(color);
                }
                return path;
            }
            return path;
        } 
        finally 
        {
            releaseGraphics();
        }

    }

    /**
     * Marks the point with a circle of radius 2, independent of markerSize.
     */
    public synchronized Object visit(ClusterablePoint point, long style,
            long color) throws TaskException
    {
        try 
        {

            Graphics g = acquireGraphics();
            int xx = scaleFloat(point.getX3());
            int yy = scaleFloat(point.getY3());
            drawWithColor(point, color);

            int r = 2;
            g.drawOval(xx - r, yy - r, r * 2, r * 2);
            useColor(color);

            return point;

        } 
        finally 
        {
            releaseGraphics();
        }
    }

    /**
     * Marks a point; style bit 0x200 gives the larger marker, otherwise a small circle.
     */
    public synchronized Object visit(Point point, long style, long color)
            throws TaskException
    {

        try 
        {

            Graphics g = acquireGraphics();
            int xx = scaleFloat(point.getX3());
            int yy = scaleFloat(point.getY3());
            drawWithColor(point, color);

            if ((style & 0x200L) != 0) 
            {
                // Below zoom 4 an outline circle; from 4 up a filled dot of at least markerSize,
                // one model unit across (8 pixels at scale 8).
                if (scale < 4) 
                {
                    g.drawOval(xx - markerRadius, yy - markerRadius,
                            markerSize, markerSize);
                }
                else
                {
                    // Draw a big colored dot instead of a small circle
                    int wpt = Math.max(markerSize, scaleFloat(1f));
                    g.fillOval(xx - wpt / 2, yy - wpt / 2, wpt, wpt);
                }

            } 
            else 
            {
                // Draw a small circle
                g.drawOval(xx - markerRadius, yy - markerRadius,
                        markerSize, markerSize);
            }

            useColor(color);

            return point;

        } 
        finally 
        {
            releaseGraphics();
        }
    }

    /**
     * Draws a closed polygon outline, or each vertex by itself when style is exactly 0x200000.
     */
    public synchronized Object visit(Polygon polygon, long style, long color)
            throws TaskException
    {
        try 
        {

            Graphics g = acquireGraphics();
            // Unlike the Path visit there is no empty check; a zero-size polygon reaches
            // drawPolygon with no points.
            int nseg = polygon.size();
            int[] x = new int[nseg];
            int[] y = new int[nseg];

            Enumeration en = polygon.iterator();

            // style 0x200000 draws every point by itself instead of the outline
            for (int i = 0; i < nseg; i++) 
            {

                Point p = (Point) en.nextElement();

                if (style == 0x200000L) 
                {
                    p.draw(0L, color);
                }
                else
                {
                    x[i] = (int) FloatMath.round(p.getX3() * scale);
                    y[i] = (int) FloatMath.round(p.getY3() * scale);
                }

            }

            // Outline mode closes the shape back to the first vertex.
            if (style != 0x200000L) 
            {
                drawWithColor(polygon, color);
                g.drawPolygon(x, y, nseg);
                useColor(color);
            }
            return polygon;
        } 
        finally 
        {
            releaseGraphics();
        }

    }

    /**
     * Draws the wrapped polygon with the same style and colour.
     */
    public synchronized Object visit(PolygonGraphicObject chain, long style,
            long color) throws TaskException
    {
        return visit(chain.getPolygon(), style, color);
    }

    /**
     * lets you visit a Pose. Draws the Pose as a rectangle; with style 16
     * only its origin is marked.
     */
    public synchronized Object visit(Pose pose, long style, long color)
            throws TaskException
    {
        // Style 16 marks only the pose's origin; any other style draws a rectangle of the pose's
        // length, with a width of length times the pose's scale, centred on the pose.
        try 
        {
            Graphics g = acquireGraphics();
            int[] x = new int[4];
            int[] y = new int[4];

            if (style == 16L)   
            {
                g.drawOval(scaleFloat(pose.getX3()), scaleFloat(pose.getY3()), 1, 2);   
            }
            else
            {
                // normal rectangle
                float length = pose.getLength();
                float hl = length / 2.0f;
                float hw = length * pose.getScale() / 2.0f;

                float ca2 = FloatMath.cos(pose.getAngle());
                float sa2 = FloatMath.sin(pose.getAngle());

                // x0, y0 is the middle of the leading edge, half a length ahead along the angle (y
                // negated for screen coordinates).
                float x0 = pose.getX3() + hl * ca2;
                float y0 = pose.getY3() - hl * sa2;

                // The leading corners sit half a width either side, perpendicular to the angle,
                // and the trailing corners one full length back.
                float x1 = x0 - hw * sa2;
                float y1 = y0 - hw * ca2;

                float x2 = x0 + hw * sa2;
                float y2 = y0 + hw * ca2;

                float x3 = x1 - length * ca2;
                float y3 = y1 + length * sa2;

                float x4 = x2 - length * ca2;
                float y4 = y2 + length * sa2;

                // Corners are stored in the order 1, 2, 4, 3 so the outline goes around the edge
                // without crossing; length 10, scale 0.5, angle 0 at the origin gives (5,-2.5),
                // (5,2.5), (-5,2.5), (-5,-2.5).
                x[0] = (int) FloatMath.round(x1 * scale);
                y[0] = (int) FloatMath.round(y1 * scale);
                x[1] = (int) FloatMath.round(x2 * scale);
                y[1] = (int) FloatMath.round(y2 * scale);
                x[2] = (int) FloatMath.round(x4 * scale);
                y[2] = (int) FloatMath.round(y4 * scale);
                x[3] = (int) FloatMath.round(x3 * scale);
                y[3] = (int) FloatMath.round(y3 * scale);
            }
            drawWithColor(pose, color);
            g.drawPolygon(x, y, 4);
            useColor(color);
            return pose;
        } 
        finally 
        {
            releaseGraphics();
        }
    }

    /**
     * Builds an AWT image from the blob's image data and draws it scaled into the blob's box.
     */
    public synchronized Object visit(RufBlob blob, long style, long color)
            throws TaskException
    {
        try 
        {
            Graphics g = acquireGraphics();
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Image image = toolkit.createImage(blob.getImageData());

            // The top-left corner is truncated to int before scaling; centre 10 and width 5 give 7
            // (from 7.5), then 7 times scale.
            int x = scaleInt((int) (blob.getCenterX() - blob.getWidth() / 2.));
            int y = scaleInt((int) (blob.getCenterY() - blob.getHeight() / 2.));
            drawWithColor(blob, color);
            g.drawImage(image, x, y, scaleFloat(blob.getWidth()), scaleFloat(blob.getHeight()),
                    null);
            useColor(color);
            return blob;
        } 
        finally 
        {
            releaseGraphics();
        }

    }

    /**
     * Draws the stroke as a polyline of its scaled integer points.
     */
    public synchronized Object visit(RufStroke stroke, long style, long color)
            throws TaskException
    {
        try 
        {
            Graphics g = acquireGraphics();

            int[] x = scaleInts(stroke.getXPoints());
            int[] y = scaleInts(stroke.getYPoints());
            drawWithColor(stroke, color);

            g.drawPolyline(x, y, y.length);
            useColor(color);
            return stroke;
        } 
        finally 
        {
            releaseGraphics();
        }

    }

    // /////////////////////////////////////////////////////////////

    /**
     * draws the underlying pose, ignoring any extra geometrical information
     * this object may ``contain''.
     */
    public synchronized Object visit(BasicToken token, long style, long color)
            throws TaskException
    {
        try 
        {
            // Holding the Graphics keeps one surface across the nested pose visit.
            acquireGraphics();
            return visit(token.getPose(), style, color);
        } 
        finally 
        {
            releaseGraphics();
        }

    }

    /**
     * draws the object according to the bits of "style". Without any style the
     * outline is drawn, in the color of the object's class if no color is
     * given.
     */
    public synchronized Object visit(CurvilinearObject token, long style,
            long color) throws TaskException
    {
        try 
        {
            // Holding the Graphics keeps one surface across the nested part visits.
            acquireGraphics();

            // Style 0 draws the path only, coloured by the class colour when no colour is given.
            if (style == 0) 
            {
                if (color == 0) 
                {
                    Color c = colorOf(token.getClass());
                    if (c != null) 
                    {
                        // The class colour is reduced to 24-bit RGB so it reads as an explicit
                        // colour spec.
                        color = c.getRGB() & 0x0FFFFFF;
                    }
                }
                visit(token.getPath(), style, color);
                return token;
            }
            // Each set bit below adds a part, so one call can draw several; bits 8 and 0x1000000
            // both draw the path.
            if ((style & 0x2L) != 0) 
            {
                visit(token.getPose(), style, color);
            }
            if ((style & 0x1L) != 0) 
            {
                // The cast requires the pose to be an LSegment when bit 1 is set.
                visit((LSegment) token.getPose(), style, color);
            }
            if ((style & 0x8L) != 0) 
            {
                visit(token.getPath(), style, color);
            }
            if ((style & 0x1000000L) != 0) 
            {
                visit(token.getPath(), style, color);
            }
            if ((style & 0x40L) != 0) 
            {
                // Anchors get style 1, the plain small-circle marker.
                visit(token.getStartAnchor(), 1L, color);
                visit(token.getEndAnchor(), 1L, color);
            }

            return token;
        } 
        finally 
        {
            releaseGraphics();
        }

    }

    /**
     * Draws a flow-field entry by its index: 0 is a plain marker, 1 a marker with a direction
     * line, and anything else its pose.
     */
    public synchronized Object visit(FlowFieldObject point, long style,
            long color)
    {
        if (point.getIndex() == 0) 
        {
            try 
            {
                Graphics g = acquireGraphics();
                int xx = scaleFloat(point.getX());
                int yy = scaleFloat(point.getY());
                drawWithColor(point, color);
                g.drawOval(xx - markerRadius, yy - markerRadius,
                        markerSize, markerSize);
                useColor(color);
                return point;
            } 
            finally 
            {
                releaseGraphics();
            }
        } 
        else if (point.getIndex() == 1) 
        {
            try 
            {
                Graphics g = acquireGraphics();

                int xx = scaleFloat(point.getX());
                int yy = scaleFloat(point.getY());

                // For index 1 the angle is taken from getX4.
                float c = FloatMath.cos(point.getX4());
                float s = FloatMath.sin(point.getX4());

                drawWithColor(point, color);

                // small circle with a line along the direction
                g.drawOval(xx - 2, yy - 2, 4, 4);
                // The direction line runs 4 pixels either side of the point, rounded; angle 0
                // gives xx - 4 to xx + 4.
                g.drawLine(xx - (int) FloatMath.round((4 * c)),
                        yy + (int) FloatMath.round((4 * s)), xx
                                + (int) FloatMath.round((4 * c)), yy
                                - (int) FloatMath.round((4 * s)));
                useColor(color);

                return point;
            } 
            finally 
            {
                releaseGraphics();
            }
        } 
        else
            return point.getPose().draw(style, color);

    }

    /**
     * Style 4194304 marks each supporting item with a circle one pixel larger than a normal
     * marker; any other style draws the edge's arc.
     */
    public synchronized Object visit(ExtendedEdge edge, long style, long color)
    {
        if (style == 4194304L)
            try
            {
                Graphics g = acquireGraphics();
                drawWithColor(edge, color);
                for (Enumeration en = edge.getSupportItems().elements(); en
                        .hasMoreElements();)
                {
                    // Support items are cast to Bounded, so every item must be of that type.
                    Positioned b = (Bounded) en.nextElement();
                    int x = scaleFloat(b.getX());
                    int y = scaleFloat(b.getY());

                    g.drawOval(x - markerRadius, y - markerRadius,
                            markerSize + 1, markerSize + 1);
                }
                useColor(color);

            }
            finally
            {
                releaseGraphics();
            }
        else
            return edge.getArc().draw(style, color);

        return edge;
    }

    /**
     * Like the ExtendedEdge visit, with style 2048 adding a polyline through the edge's pixel
     * samples.
     */
    public synchronized Object visit(ExtendedHalfEdge edge, long style,
            long color)
    {
        if (style == 4194304L)
        {
            try
            {
                Graphics g = acquireGraphics();
                drawWithColor(edge, color);
                for (Enumeration en = edge.getSupportItems().elements(); en
                        .hasMoreElements();)
                {
                    Positioned b = (Bounded) en.nextElement();
                    int x = scaleFloat(b.getX());
                    int y = scaleFloat(b.getY());
                    g.drawOval(x - markerRadius, y - markerRadius,
                            markerSize + 1, markerSize + 1);
                }
                useColor(color);

            }
            finally
            {
                releaseGraphics();
            }
        }
        else if(style==2048L)
        {
            try
            {   
                // computePixels fills pixelXs, pixelYs and sampleCount before they are drawn;
                // those arrays are used unscaled.
                edge.computePixels();
                Graphics g=acquireGraphics();
                drawWithColor(edge,color);
                g.drawPolyline(edge.pixelXs,edge.pixelYs,edge.sampleCount);
                useColor(color);
            }
            finally
            {
                releaseGraphics();
            }
            return edge;
        }
        else 
            return edge.getArc().draw(style, color);
        return edge;
    }
    

  /**
   * A zero mask draws every river point in the class colour; otherwise set bits add the pose (2),
   * the pose as a segment (1), the path (0x40000) and the anchors (0x40).
   */
  public synchronized Object visit(River obj, long mask, long rgb) throws TaskException
  {
    try
    {
      acquireGraphics();
      
      // a zero mask draws the default view; otherwise each set bit selects a part to draw
      if (mask == 0)
      {
        if (rgb == 0)
        {
          Color c = colorOf( obj.getClass() );
          if (c != null)
            rgb = c.getRGB() & 0xffffffL ;
        }
        // Each path element is cast to RiverPoint, so the path must hold only those.
        for (Enumeration en = obj.getPath().iterator(); en.hasMoreElements();)
        {
          Object x = en.nextElement();
          visit((RiverPoint)x, mask, rgb);
        }
        return obj;
      }
      
      // Several bits may be set together; each adds its part in this order.
      if ((mask & 2L) != 0)
        visit(obj.getPose(), mask, rgb);
      if ((mask & 1L) != 0)
        visit((LSegment)obj.getPose(), mask, rgb);
      if ((mask & 0x40000L) != 0)
        visit(obj.getPath(), mask, rgb);
      if ((mask & 0x40L) != 0)
      {
        visit(obj.getStartAnchor(), 1L, rgb);
        visit(obj.getEndAnchor(), 1L, rgb);
      }
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  /**
   * Same as the River visit, except a null path is skipped in the zero-mask case.
   */
  public synchronized Object visit(BORiver obj, long mask, long rgb) throws TaskException
  {
    try
    {
      acquireGraphics();
      
      if (mask == 0)
      {
        if (rgb == 0)
        {
          Color c = colorOf( obj.getClass() );
          if (c != null)
            rgb = c.getRGB() & 0xffffffL ;
        }
        // Only the zero-mask branch checks for a null path; bit 0x40000 passes the path on as is.
        if (obj.getPath() != null)
        {
          for (Enumeration en = obj.getPath().iterator(); en.hasMoreElements();)
          {
            Object x = en.nextElement();
            visit((RiverPoint)x, mask, rgb);
          }
        }
        return obj;
      }
      
      if ((mask & 2L) != 0)
        visit(obj.getPose(), mask, rgb);
      if ((mask & 1L) != 0)
        visit((LSegment)obj.getPose(), mask, rgb);
      if ((mask & 0x40000L) != 0)
        visit(obj.getPath(), mask, rgb);
      if ((mask & 0x40L) != 0)
      {
        visit(obj.getStartAnchor(), 1L, rgb);
        visit(obj.getEndAnchor(), 1L, rgb);
      }
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  /**
   * Draws the ridge's axis from start to end in the L colour and its radius segment from left to
   * right face in the R colour; mask 0 draws both, and bits 0x2000000 and 0x4000000 select them
   * one at a time.
   */
  public synchronized Object visit(VoronoiRidgeSegment obj, long mask, long rgb) throws TaskException
  {
    try
    {
      Graphics g = acquireGraphics();
      
      // draw both the axis and the radius segments
      if (mask == 0)
      {
        // Each segment has its own drawWithColor and useColor pair because savedColor holds only
        // one level.
        drawWithColor( obj, TokenColors.LCOLOR );
        g.drawLine( scaleFloat(obj.getStart().getX3()), scaleFloat(obj.getStart().getY3()), scaleFloat(obj.getEnd().getX3()), scaleFloat(obj.getEnd().getY3()) );
        useColor( rgb );
        drawWithColor( obj, TokenColors.RCOLOR );
        g.drawLine(scaleFloat(obj.getLeftFace().getX3()), scaleFloat(obj.getLeftFace().getY3()),
          scaleFloat(obj.getRightFace().getX3()), scaleFloat(obj.getRightFace().getY3()) );
        useColor(rgb);
      }
      
      // draw skeletal segments
      if ((mask & 0x2000000L) != 0)
      {
        drawWithColor( obj, TokenColors.LCOLOR );
        g.drawLine( scaleFloat(obj.getStart().getX3()), scaleFloat(obj.getStart().getY3()), scaleFloat(obj.getEnd().getX3()), scaleFloat(obj.getEnd().getY3()) );
        useColor( rgb );
      }
      // draw radius segments
      if ((mask & 0x4000000L) != 0)
      {
        drawWithColor( obj, TokenColors.RCOLOR );
        g.drawLine(scaleFloat(obj.getLeftFace().getX3()), scaleFloat(obj.getLeftFace().getY3()),
          scaleFloat(obj.getRightFace().getX3()), scaleFloat(obj.getRightFace().getY3()) );
        useColor( rgb );
      }
    } 
    finally
    {
      releaseGraphics();
    }
    return obj;
  }
    
  /**
   * Mask 0 draws the path in the class colour; otherwise bits 1 and 0x40000 draw the path, 2 the
   * pose and 8 the source region.
   */
  public synchronized Object visit(ClosedPathObject obj, long mask, long rgb) throws TaskException
  {
    try
    {
      acquireGraphics();
      
      if (mask == 0)
      {
        if (rgb == 0)
        {
          Color c = colorOf( obj.getClass() );
          if (c != null)
            rgb = c.getRGB() & 0xffffffL ;
        }
        visit(obj.getPath(), mask, rgb);
        return obj;
      }
      
      if ((mask & 1L) != 0)
        visit(obj.getPath(), mask, rgb);
      if ((mask & 2L) != 0)
        visit(obj.getPose(), mask, rgb);
      if ((mask & 0x40000L) != 0)
        visit(obj.getPath(), mask, rgb);
      // Bit 8 draws the region of the object's source.
      if ((mask & 8L) != 0)
        visit(obj.getSource().region, mask, rgb);
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  /**
   * Mask 0 or bit 1 draws the end point as a small circle and its arc in marker mode.
   */
  public synchronized Object visit(SimpleEndToken obj, long mask, long rgb) throws TaskException
  {
    try
    {
      acquireGraphics();
      
      if ((mask == 0) || ((mask & 1L) != 0))
      {
        visit((Point)obj.getPoint(), 1L, rgb);
        visit(obj.getArc(), 1L, rgb);
      }
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  /**
   * Draws a token set by having each supporting token draw itself with the same mask and colour.
   */
  public synchronized Object visit(TokenSet obj, long mask, long rgb) throws TaskException
  {
    try
    {
      acquireGraphics();
      
      // Mask exactly 2 on a contact token draws only its pose, skipping the support.
      if ((mask == 2L) && (obj instanceof ContactToken))
      {
        ((ContactToken)obj).pose.draw(2L, rgb);
        return obj;
      }
      
      // Support members are cast to RelatedToken.
      for (Enumeration en = obj.getSupport().elements(); en.hasMoreElements();)
      {
        Object x = en.nextElement();
        ((RelatedToken)x).draw(mask, rgb);
      }
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  /**
   * Draws a link as a segment from source to target, or as a star from the source to every member
   * when there is no target.
   */
  public synchronized Object visit(Link obj, long mask, long rgb) throws TaskException
  {
    try
    {
      acquireGraphics();
      
      if ((mask == 0) || ((mask & 1L) != 0))
      {
        Positioned a = (Positioned) obj.getSource();
        Positioned b = (Positioned) obj.getTarget();
        // A target means a single link, so the members are not drawn.
        if (b != null)
        {
          drawSegmentBetween(a, b, mask, rgb);
          // only one link
          return obj;
        }
        // The source is the hub of the star; each member gets its own segment from it.
        Enumeration en = obj.getMembers().elements();
        if (en != null)  // many other links -- star!
        {
          for (; en.hasMoreElements();)
          {
            Object x = en.nextElement();
            drawSegmentBetween(a, (Positioned)x, mask, rgb);
          }
        }
        else
        {
          Logger.log(unscramble("") + obj.toString() + unscramble(""));
        }
      }
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  /**
   * Draws an end pair as a line between its extremes, or as a small loop when both scale to the
   * same pixel, then prints its label at the midpoint.
   */
  public synchronized Object visit(EndPair obj, long mask, long rgb) throws TaskException
  {
    try
    {
      Graphics g = acquireGraphics();
      // Colour before drawWithColor, restored after useColor so the label is drawn in it.
      Color oc = g.getColor();
      
      drawWithColor( obj, rgb );
      int x1 = scaleFloat(obj.getMinX());
      int y1 = scaleFloat(obj.getMinY());
      int x2 = scaleFloat(obj.getMaxX());
      int y2 = scaleFloat(obj.getMaxY());
      // if the two points coincide, draw an arc from the point.
      if ((x1 != x2) || (y1 != y2))
      {
        g.drawLine(x1, y1, x2, y2);
      }
      else
      {
        // The loop's box is 2·ph square, shifted back by hs; at scale 4, ph is 12 and hs is 3, so
        // most of the loop sits below and right of the point, drawn from 150 degrees round 330.
        int ph = scaleFloat(3);
        double a = Math.PI/4;
        int hs = (int)(ph - ph*Math.cos(a));
        g.drawArc(x1-hs,y1-hs,2*ph,2*ph,150,330);
      }
      useColor(rgb);
      g.setColor(oc);
      
      // print the label.
      String label = obj.label;
      if (label != null)
      {
        // The label is anchored at the middle of the pair's bounding box.
        Point p = new Point((obj.getMinX()+obj.getMaxX())/2, (obj.getMinY()+obj.getMaxY())/2);
        g.drawString(label, scaleFloat(p.getX3()), scaleFloat(p.getY3()));
      }
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  /**
   * Draws a blob's figures in default colours, its fitted curves in blue, and its label in red at
   * its origin.
   */
  public synchronized Object visit(Blob obj, long mask, long rgb) throws TaskException
  {
    try
    {
      Graphics g = acquireGraphics();
      Color oc = g.getColor();
      
      // draw the "blob" itself
      drawWithColor(obj, rgb);
      // draw the blob items
      Vector v = obj.getFigures();
      if (v != null)
      {
        for (Enumeration en = v.elements(); en.hasMoreElements();)
        {
          Object x = en.nextElement();
          // Figure curves get no colour, so each takes its class colour or black.
          visit(((ConnectedFigure2)x).getCurve(), 0L, 0);
        }
      }
      
      // draw the fitted curves
      v = obj.getCurves();
      if (v != null)
      {
        for (Enumeration en = v.elements(); en.hasMoreElements();)
        {
          Object x = en.nextElement();
          visit((CurveArray)x, 0L, blueRgb);
        }
      }
      
      // print the label.
      String label = obj.label;
      if (label != null)
      {
        // The label keeps only the part after the first dot, and only when that dot is neither
        // first nor last: "a.b" becomes "b", while ".b" and "a." stay as they are.
        int i = label.indexOf('.');
        if ((i > 0) && (i < label.length()-1))
          label = label.substring(i+1);
        Point p = obj.getOrigin();
        g.setColor(Color.red);
        g.drawString(label, scaleFloat(p.getX3()), scaleFloat(p.getY3()));
        g.setColor(oc);
      }
      useColor(rgb);
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  /**
   * Prints the line's label in red at its halfway point, then draws it as a spine with its ends in
   * yellow.
   */
  public synchronized Object visit(Line obj, long mask, long rgb) throws TaskException
  {
    try
    {
      Graphics g = acquireGraphics();
      Color oc = g.getColor();

      drawWithColor(obj, rgb);

      // print the label.
      String label = obj.label;
      if (label != null)
      {
        int i = label.indexOf('.');
        if ((i > 0) && (i < label.length()-1))
          label = label.substring(i+1);
        // The label point lies half the line's length along it.
        Point p = obj.pointAt(obj.length()/2);
        g.setColor(Color.red);
        g.drawString(label, scaleFloat(p.getX3()), scaleFloat(p.getY3()));
        g.setColor(oc);
      }

      // The label is drawn before the spine, so the line is painted over it.
      visit((Spine)obj, mask, rgb);
      visit(obj.start, mask, yellowRgb);
      visit(obj.end, mask, yellowRgb);

      useColor(rgb);
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  /**
   * Marks a vertex with a small centred circle.
   */
  public synchronized Object visit(Vertex obj, long mask, long rgb) throws TaskException
  {
    try
    {
      Graphics g = acquireGraphics();
      
      int x = scaleFloat(obj.getX3());
      int y = scaleFloat(obj.getY3());
      drawWithColor(obj, rgb);
      g.drawOval(x - markerRadius, y - markerRadius, markerSize, markerSize);
      useColor(rgb);
      
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  /**
   * Draws each member graph when the group is active, boxes each member in red with a 10-unit
   * margin, and writes the group name at each box's top-left.
   */
  public synchronized Object visit(Grouping obj, long mask, long rgb) throws TaskException
  {
    try
    {
      Graphics g = acquireGraphics();
      Color oc = g.getColor();
      
      final Color c[] = { ColorPalette.black, ColorPalette.teal, ColorPalette.olive, ColorPalette.sienna, ColorPalette.salmon };
      
      // draw a red box around each sub-match in the group
      Vector v = obj.getMembers();
      // Members are visited from last to first, so earlier members are drawn on top.
      for (int i=v.size()-1; i >= 0; i--)
      {
        DataGraph m = (DataGraph)v.elementAt(i);
        if (obj.active)
          visit(m, mask, rgb);
        int x = scaleFloat(m.red());
        int y = scaleFloat(m.green());
        int w = scaleFloat(m.blue() - m.red() + 1);
        int h = scaleFloat(m.alpha() - m.green() + 1);
        // The margin is 10 model units, so it grows with zoom: 20 pixels at scale 2.
        int pag = scaleFloat(10);
        g.setColor(Color.red);
        g.drawRect(x-pag, y-pag, w+pag+pag, h+pag+pag);
        g.setColor(oc);
        String s = obj.getName2();
        if (s != null)
          g.drawString(s, x-pag, y-pag);
      }
      g.setColor(oc);
      
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

	/**
	 * Draws a DataGraph.
	 */
	public synchronized Object visit(DataGraph dataGraph, long renderFlags,
			long optionFlags) throws TaskException {
		// Draws a data graph in layers: links (flag 0x20000), lines coloured by count with
		// optional end numbers (0x4000), line ends, blobs and their ends, then matching and
		// candidate end pairs.
		try {
			Graphics g = acquireGraphics();
			Color savedColor = g.getColor();
			FontMetrics fm = g.getFontMetrics();
			// draw arcs first
			if ((renderFlags & 0x20000L) != 0) {
				Vector endCurves;
				// stroke arcs
				if ((endCurves = dataGraph.getLinks()) != null) {
					// Links are first drawn in the plain link colour, then redrawn below in a
					// locked or unlocked colour, so the second pass is what shows.
					g.setColor(Palette.arcColor);
					int n1 = endCurves.size();
					int counter1 = 0;
					while (counter1 < n1) {
						Segment arc = (com.cymelia.parc.pda.matching.Edge) endCurves
								.elementAt(counter1);
						g.drawLine(scaleFloat(arc.getStartX()), scaleFloat(arc
								.getStartY()), scaleFloat(arc.getEndX()),
								scaleFloat(arc.getEndY()));
						counter1++;
					} // loop
				} // cond
				// color arcs by their lock state
				if ((endCurves = dataGraph.getLinks()) != null) {
					int n1 = endCurves.size();
					int counter1 = 0;
					while (counter1 < n1) {
						com.cymelia.parc.pda.matching.Edge lockableArc = (com.cymelia.parc.pda.matching.Edge) endCurves
								.elementAt(counter1);
						if (lockableArc.locked) {
							g.setColor(Palette.lockedArcColor);
						} else {
							g.setColor(Palette.unlockedArcColor);
						} // cond
						g.drawLine(scaleFloat(lockableArc.getStartX()), scaleFloat(lockableArc
								.getStartY()), scaleFloat(lockableArc.getEndX()),
								scaleFloat(lockableArc.getEndY()));
						counter1++;
					} // loop
				} // cond
			} // cond
			// draw line segments
			Vector lines = dataGraph.getLines();
			// Lines are always drawn; count 1 is red when flagged and blue otherwise, 2 pink, 3
			// orange, and anything higher yellow.
			int n1 = lines.size();
			int counter1 = 0;
			while (counter1 < n1) {
				Line line = (Line) lines.elementAt(counter1);
				if (line.count == 1) {
					if (line.flagged) {
						visit(line, 0L, redRgb);
					} else {
						visit(line, 0L, blueRgb);
					} // cond
				} else if (line.count == 2) {
					visit(line, 0L, pinkRgb);
				} else if (line.count == 3) {
					visit(line, 0L, orangeRgb);
				} else {
					visit(line, 0L, yellowRgb);
				} // cond
				// With 0x4000 each end's serial number is printed near it, coloured by the line's
				// count.
				if ((renderFlags & 0x4000L) != 0) {
					Vector ends = line.getSegments();
					int nEnd = ends.size();
					int iEnd = 0;
					while (iEnd < nEnd) {
						Vertex end = (Vertex) ends
								.elementAt(iEnd);
						String l = Integer.toString(end.getSerialNumber());
						RectangularShape bounds = fm.getStringBounds(l, g);
						int w = (int) bounds.getWidth();
						int h = (int) bounds.getHeight();
						Point lineCenter = line.getMidpoint();
						float factor = 2f;
						// The label sits two thirds of the way from the line's midpoint to the
						// end, (mid + 2·end)/3; midpoint (0,0) and end (30,0) give x 20, shifted
						// left by half the text width.
						int x = scaleFloat((lineCenter.getX() + factor * end
								.getX())
								/ (factor + 1));
						int y = scaleFloat((lineCenter.getY() + factor * end
								.getY())
								/ (factor + 1));
						int offset = w / 2;
						switch (line.count) {
						case 1:
							g.setColor(line.flagged ? Palette.flaggedColor
									: Palette.lineLabelColor);
							break;
						case 2:
							g.setColor(Palette.pinkLineLabelColor);
							break;
						case 3:
							g.setColor(Palette.orangeLineLabelColor);
							break;
						case 4:
							g.setColor(Palette.otherLineLabelColor);
							break;
						default:
							g.setColor(Palette.otherLineLabelColor);
						} // switch
						g.drawString(l, (x - offset), y);
						g.setColor(savedColor);
						iEnd++;
					} // loop
				} // cond
				// draw line endpoints on top
				Vector ends = line.getSegments();
				// End circles have a radius of 5 model units, so they scale with the zoom.
				int nEnd = ends.size();
				int endSize = 5;
				int iEnd = 0;
				while (iEnd < nEnd) {
					Vertex end = (Vertex) ends
							.elementAt(iEnd);
					Color endColor = Palette.defaultEndColor;
					// typeCode 2 takes the flagged colour, 3 the blank or named node colour
					// depending on whether tagLabel equals a fixed string, 1 the boundary colour,
					// and anything else the default.
					if (end.typeCode == 2) {
						endColor = Palette.flaggedColor;
					} else if (end.typeCode == 3) {
						if (end.tagLabel.equals(unscramble(""))) {
							endColor = Palette.blankNodeEndColor;
						} else {
							endColor = Palette.nodeEndColor;
						} // cond
					} else if (end.typeCode == 1) {
						endColor = Palette.boundaryEndColor;
					} // cond
					g.setColor(endColor);
					// The circle's box starts endSize back from the end and is 2·endSize wide,
					// centring it on the end.
					g.drawOval(scaleFloat(end.getX() - endSize),
							scaleFloat(end.getY() - endSize),
							scaleFloat(2 * endSize), scaleFloat(2 * endSize));
					if (end.description != null) {
						g.drawString(end.description, scaleFloat(end
								.getX()), scaleFloat(end.getY()));
					} // cond
					iEnd++;
				} // loop
				g.setColor(savedColor);
				counter1++;
			} // loop
			// draw blobs and their ends
			Vector blobs = dataGraph.getBlobs();
			// Blobs are drawn with the caller's option flags as their colour spec, and their
			// children get the same end markers as lines.
			if (blobs != null) {
				n1 = blobs.size();
				counter1 = 0;
				while (counter1 < n1) {
					Blob blob = (Blob) blobs
							.elementAt(counter1);
					visit(blob, 0L, optionFlags);
					int endSize = 5;
					Vector ends = blob.getChildren();
					int iEnd = 0;
					int nEnd = ends.size();
					while (iEnd < nEnd) {
						Vertex end = (Vertex) ends
								.elementAt(iEnd);
						Color endColor = Palette.defaultEndColor;
						if (end.typeCode == 2) {
							endColor = Palette.flaggedColor;
						} else if (end.typeCode == 3) {
							if (end.tagLabel.equals(unscramble(""))) {
								endColor = Palette.blankNodeEndColor;
							} else {
								endColor = Palette.nodeEndColor;
							} // cond
						} else if (end.typeCode == 1) {
							endColor = Palette.boundaryEndColor;
						} // cond
						g.setColor(endColor);
						g.drawOval(scaleFloat(end.getX() - endSize),
								scaleFloat(end.getY() - endSize),
								scaleFloat(2 * endSize), scaleFloat(2 * endSize));
						if (end.description != null) {
							g.drawString(end.description,
									scaleFloat(end.getX()),
									scaleFloat(end.getY()));
						} // cond
						iEnd++;
					} // loop
					g.setColor(savedColor);
					counter1++;
				} // loop
			} // cond
			// draw in matching endpairs
			Vector endPairs = dataGraph.getFilteredEndPairs();
			// Filtered end pairs are drawn in cyan with their labels.
			if (endPairs != null) {
				n1 = endPairs.size();
				counter1 = 0;
				while (counter1 < n1) {
					EndPair endPair = (EndPair) endPairs
							.elementAt(counter1);
					visit(endPair, 0L, cyanRgb);
					counter1++;
				} // loop
			} // cond
			// draw candidate endpairs as plain lines
			g.setColor(Palette.candidatePairColor);
			// All candidate pairs are then drawn as plain lines in one colour, on top of the
			// filtered ones.
			endPairs = dataGraph.getAllEndPairs();
			if (endPairs != null) {
				n1 = endPairs.size();
				counter1 = 0;
				while (counter1 < n1) {
					EndPair endPair = (EndPair) endPairs
							.elementAt(counter1);
					g.drawLine(scaleFloat(endPair.getMinX()), scaleFloat(endPair
							.getMinY()), scaleFloat(endPair.getMaxX()),
							scaleFloat(endPair.getMaxY()));
					counter1++;
				} // loop
			} // cond

			// The graph's own colour applies to the optional box drawn when the top bit of
			// optionFlags is set.
			drawWithColor(dataGraph, optionFlags);
			if ((optionFlags & 0x8000000000000000L) != 0) {
				g.drawRect(scaleFloat(dataGraph.red()) - 1,
						scaleFloat(dataGraph.green()) - 1,
						scaleFloat(dataGraph.getCenterX()) + 1,
						scaleFloat(dataGraph.getCenterY()) + 1);
			} // cond
			useColor(optionFlags);
			g.setColor(savedColor);
			return dataGraph;
		} finally {
			releaseGraphics();
		} // try
	}

	/**
	 * Draws a Match.
	 */
	public synchronized Object visit(Match match, long currentTransform,
			long optionFlags) throws TaskException {
		// Draws a match: with weights and flag 0x8000000 only its score text is drawn; otherwise
		// unmatched elements (grey, with 0x20000), matched elements in blue and cyan, then the
		// score and labeling name.
		try {
			Graphics g = acquireGraphics();
			// Text mode returns before any element is drawn.
			if (((match.weights) != null)
					&& ((currentTransform & 0x8000000L) != 0)) {
				String text = new StringBuffer(unscramble(""))
						.append(ImageUtils.formatDouble(match.distance, 2))
						.append(unscramble("")).toString();
				// Weights 0 to 3 share the first text line, and weights 4 onwards take their
				// prefix from the labeling's child at index counter - 4.
				int counter = 0, max = (match.weights).length;
				for (; counter < max; counter++) {
					switch (counter) {
					case 0:
						text = new StringBuffer(String.valueOf(text))
								.append(unscramble("")).toString();
						break;
					case 1:
						text = new StringBuffer(String.valueOf(text))
								.append(unscramble("")).toString();
						break;
					case 2:
						text = new StringBuffer(String.valueOf(text))
								.append(unscramble("")).toString();
						break;
					case 3:
						text = new StringBuffer(String.valueOf(text))
								.append(unscramble("")).toString();
						break;
					default: {
						FeatureScorer featureExtractor = match.labeling
								.getChildren()[counter - 4];
						text = new StringBuffer(String.valueOf(text)).append(
								featureExtractor.countCategories()).toString();
					}
					} // switch
					text = new StringBuffer(String.valueOf(text)).append("")
							.append(ImageUtils.formatDouble((match.weights)[counter], 2))
							.toString();
					// No separator follows the last weight or weight 3, which ends its line.
					if (counter == ((match.weights).length - 1) || counter == 3) {
					} else
						text = new StringBuffer(String.valueOf(text))
								.append(unscramble("")).toString();
					// After weight 3 the text so far is drawn 30 pixels below the bottom of the
					// match and the buffer starts again.
					if (counter == 3) {
						g.drawString(text, scaleFloat(match.red()),
								scaleFloat(match.alpha()) + 30);
						text = new String();
					} // if
				} // loop
				// The remaining weights go on a second line, 45 pixels below the bottom.
				g.drawString(text, scaleFloat(match.red()),
						scaleFloat(match.alpha()) + 45);
				return match;
			} // if
			if ((currentTransform & 0x20000L) != 0) {
				Vector removedGroups;
				if ((removedGroups = match.getUnmatched()) != null) {
					int count = removedGroups.size();
					int index = 0;
					while (index < count) {
						MatchElement arc = (MatchElement) removedGroups
								.elementAt(index);
						// Colours are ORed into optionFlags, so any RGB already there mixes in:
						// 0x0000FF | grayRgb (0x808080) gives 0x8080FF.
						visit(arc, 0L, optionFlags | grayRgb);
						++index;
					} // loop
				} // cond
				if ((removedGroups = match.getExtraUnmatched()) != null) {
					int count = removedGroups.size();
					int index = 0;
					while (index < count) {
						MatchElement arc = (MatchElement) removedGroups
								.elementAt(index);
						visit(arc, 0L, optionFlags | lightGrayRgb);
						++index;
					} // loop
				} // cond
			} // cond
			Vector matchingGroups;
			// Matched elements in blue and extra matched ones in cyan are drawn whatever the
			// flags.
			if ((matchingGroups = match.getMatched()) != null) {
				int count = matchingGroups.size();
				int index = 0;
				while (index < count) {
					visit(
							(MatchElement) matchingGroups.elementAt(index),
							0L, optionFlags | blueRgb);
					++index;
				} // loop
			} // cond
			if ((matchingGroups = match.getExtraMatched()) != null) {
				int count = matchingGroups.size();
				int index = 0;
				while (index < count) {
					MatchElement element = (MatchElement) matchingGroups
							.elementAt(index);
					visit(element, 0L, optionFlags | cyanRgb);
					++index;
				} // loop
			} // cond
			// draw the score and the labeling name
			Color savedColor = g.getColor();
			// Score, to three decimals, and the labeling name are drawn in blue 15 pixels below
			// the bottom.
			g.setColor(Color.blue);
			String s = ImageUtils.formatDouble(match.score, 3);
			s += " " + match.labeling.getName();
			g.drawString(s, scaleFloat(match.red()),
					scaleFloat(match.alpha()) + 15);
			g.setColor(savedColor);
			return match;
		} finally {
			releaseGraphics();
		} // try
	}

	/**
	 * Draws a MatchElement and, where it has one, its label.
	 */
	public synchronized Object visit(MatchElement matchElement,
			long currentTransform, long optionFlags) throws TaskException {
		// Draws the element's end pair, line or blob, then its label after the first dot, in red
		// when the match marks that level and orange otherwise.
		try {
			String label = null;
			Point end1 = null;
			boolean optional = false;
			// Pair ends carry no label, so only the pair is drawn.
			if (matchElement.isPairEnd()) {
				// draw the pair end
				visit(matchElement.endPair, 0L, optionFlags);
			} else if (matchElement.isOtherType()) {
				// Lines and type-six elements are labelled from the match by the line's level, at
				// the line's midpoint.
				Line segment = matchElement.endPair.getLine();
				visit(segment, 0L, optionFlags);
				label = matchElement.match.getLabelAt(segment.level);
				optional = matchElement.match.isMarked(segment.level);
				end1 = segment.getMidpoint();
			} else if (matchElement.isTypeSix()) {
				Line segment = matchElement.endPair.getLine();
				visit(segment, 0L, optionFlags);
				label = matchElement.match.getLabelAt(segment.level);
				optional = matchElement.match.isMarked(segment.level);
				end1 = segment.getMidpoint();
			} else if (matchElement.isTypeEight()) {
				// draw the blob
				Blob blob = matchElement.endPair.getBlob();
				visit(blob, 0L, optionFlags);
				// Blobs are labelled by their index, at their origin.
				label = matchElement.match.getLabelAt(blob.index);
				optional = matchElement.match
						.isMarked(blob.index);
				end1 = blob.getOrigin();
			} // cond
			// The Graphics is acquired only after the nested visits, for the label alone.
			Graphics g = acquireGraphics();
			Color savedColor = g.getColor();
			if (label != null) {
				// show only the part after the first dot
				int dotIndex = label.indexOf('.');
				// Unlike the blob visit, a trailing dot is not excluded: "x." becomes an empty
				// label.
				if (dotIndex > 0) {
					label = label.substring(dotIndex + 1);
				} // cond
				g.setColor(optional ? (Color.red) : (Color.orange));
				g.drawString(label, scaleFloat(end1.getX()),
						scaleFloat(end1.getY()));
			} // cond
			g.setColor(savedColor);
			return matchElement;
		} finally {
			releaseGraphics();
		} // try
	}

   /**
    * Draws the blob's outer figures in default colours, its edges in blue and its label in red at
    * its centre.
    */
   public synchronized Object visit(com.cymelia.parc.pda.matching2.Blob b, long options, long rgb) throws TaskException {
      try {
         Graphics g = acquireGraphics();
         Color oldColor = g.getColor();
         drawWithColor(b, rgb);
         // Draw the outline
         Vector list = b.getOuter();
         if (list != null) {
            for (Enumeration e = list.elements(); e.hasMoreElements();) {
               // Each outer figure's shape is drawn with no colour, taking its class colour or
               // black.
               visit(((ConnectedFigure2) e.nextElement()).getShape(), 0, 0L);
            }
         }
         list = b.getEdges();
         if (list != null) {
            // Draw the edges as well
            for (Enumeration e = list.elements(); e.hasMoreElements();) {
               visit((CurveArray) e.nextElement(), 0, blueRgb);
            }
         }
         String label = b.getLabel();
         if (label != null) {
            // Display just the part that comes after a dot
            int p = label.indexOf('.');
            // The label keeps only the part after the first dot, and only when that dot is neither
            // first nor last.
            if (p > 0 && p < (label.length() - 1)) {
               label = label.substring(p + 1);
            }
            Point c = b.getCenter();
            g.setColor(Color.red);
            g.drawString(label, scaleFloat(c.getX3()), scaleFloat(c.getY3()));
            g.setColor(oldColor);
         }
         useColor(rgb);
         return b;
      } finally {
         releaseGraphics();
      }
   }
   
   /**
    * Prints the line's red label at its midpoint, then draws it as a spine with its ends in
    * yellow.
    */
   public synchronized Object visit(com.cymelia.parc.pda.matching2.Line line, long options, long rgb) throws TaskException {
      try {
         Graphics g = acquireGraphics();
         Color oldColor = g.getColor();
         drawWithColor(line, rgb);
         String s = line.label;
         if (s != null) {
            // Display just the part that comes after a dot
            int p = s.indexOf('.');
            if (p > 0 && p < (s.length() - 1)) {
               s = s.substring(p + 1);
            }
            Point c = line.getMidpoint();
            g.setColor(Color.red);
            g.drawString(s, scaleFloat(c.getX3()), scaleFloat(c.getY3()));
            g.setColor(oldColor);
         }
         visit((Spine) line, options, rgb);
         visit(line.start, options, yellowRgb);
         visit(line.end, options, yellowRgb);
         useColor(rgb);
         return line;
      } finally {
         releaseGraphics();
      }
   }
   
   /**
    * Marks a match point with a small centred circle.
    */
   public synchronized Object paintNode(MatchPoint n, long options, long rgb) throws TaskException {
      try {
         Graphics g = acquireGraphics();
         // The x and y coordinates scaled to the screen
         int screenX = scaleFloat(n.getX3());
         int screenY = scaleFloat(n.getY3());
         // Draw the point as a small circle
         drawWithColor(n, rgb);
         g.drawOval(screenX - markerRadius, screenY - markerRadius, markerSize,
               markerSize);
         useColor(rgb);
         return n;
      } finally {
         releaseGraphics();
      }
   }
   
   /**
    * Draws each member graph when the group is selected and boxes every member in red with a
    * 10-unit margin, labelling each box with the group label.
    */
   public synchronized Object visit(com.cymelia.parc.pda.matching2.Grouping grouping,
         long options, long rgb) throws TaskException {
      try {
         Graphics g = acquireGraphics();
         Color oldColor = g.getColor();
         Color[] colors = {ColorPalette.black, ColorPalette.teal, ColorPalette.olive,
               ColorPalette.sienna, ColorPalette.salmon};
         Vector members = grouping.getMembers();
         // Members are visited from last to first, so earlier ones end up on top.
         for (int i = members.size() - 1; i >= 0; i--) {
            com.cymelia.parc.pda.matching2.DataGraph member = (com.cymelia.parc.pda.matching2.DataGraph) members.elementAt(i);
            if (grouping.isSelected()) {
               visit(member, options, rgb);
            }
            int x = scaleFloat(member.red());
            int y = scaleFloat(member.green());
            int w = scaleFloat(member.blue() - member.red() + 1);
            int h = scaleFloat(member.alpha() - member.green() + 1);
            // There is a buffer around the rectangles
            int buff = scaleFloat(10);
            g.setColor(Color.red);
            g.drawRect(x - buff, y - buff, w + buff + buff, h + buff + buff);
            g.setColor(oldColor);
            String gLabel = grouping.getLabel();
            if (gLabel != null) {
               g.drawString(gLabel, x - buff, y - buff);
            }
         }
         // Restore to the default color
         g.setColor(oldColor);
         return grouping;
      } finally {
         releaseGraphics();
      }
   }
   
   /**
    * Draws a data graph: cached segments and flagged or plain markers (0x20000), lines coloured by
    * index with optional point numbers (0x4000), point markers, blobs with their holes, elements
    * in cyan, and an optional outline.
    */
   public synchronized Object visit(com.cymelia.parc.pda.matching2.DataGraph hatchmap, long options, long rgb) throws TaskException {
      try {
         Graphics g = acquireGraphics();
         Color oldColor = g.getColor();
         FontMetrics fm = g.getFontMetrics();
         // Cached segments are drawn in tan, and markers in olive when flagged and lime green
         // otherwise.
         if ((options & 0x20000L) != 0) {
            Vector sSegments = hatchmap.getCachedVector();
            if (sSegments != null) {
               g.setColor(ColorPalette.tan);
               for (int y = 0, count = sSegments.size(); y < count; y++) {
                  MatchSegment seg = (SortableSegment) sSegments.elementAt(y);
                  g.drawLine(scaleFloat(seg.getStartX()), scaleFloat(seg.getStartY()),
                        scaleFloat(seg.getEndX()), scaleFloat(seg.getEndY()));
               }
            }
            sSegments = hatchmap.getMarkers();
            if (sSegments != null) {
               for (int p = 0, count = sSegments.size(); p < count; p++) {
                  SortableSegment seg = (SortableSegment) sSegments.elementAt(p);
                  if (seg.isFlagged()) {
                     g.setColor(ColorPalette.olive);
                  } else {
                     g.setColor(ColorPalette.limeGreen);
                  }
                  g.drawLine(scaleFloat(seg.getStartX()), scaleFloat(seg.getStartY()),
                        scaleFloat(seg.getEndX()), scaleFloat(seg.getEndY()));
               }
            }
         }
         // Draw the lines first
         Vector lineList = hatchmap.getLines();
         for (int y = 0, count = lineList.size(); y < count; y++) {
            com.cymelia.parc.pda.matching2.Line line = (com.cymelia.parc.pda.matching2.Line) lineList.elementAt(y);
            // Index 1 is red when closed and blue when open, 2 pink, 3 orange, and anything else
            // yellow.
            switch (line.getIndex()) {
            case 1:
               if (line.isClosed()) {
                  visit(line, 0, redRgb);
               } else {
                  visit(line, 0, blueRgb);
               }
               break;
            case 2:
               visit(line, 0, pinkRgb);
               break;
            case 3:
               visit(line, 0, orangeRgb);
               break;
            case 4:
               visit(line, 0, yellowRgb);
               break;
            default:
               visit(line, 0, yellowRgb);
            }
            if ((options & 0x4000L) != 0) {
               Vector points = line.getSegments();
               for (int x = 0, width = points.size(); x < width; x++) {
                  MatchPoint point = (MatchPoint) points.elementAt(x);
                  int num = point.getSerialNumber();
                  String text = Integer.toString(num);
                  RectangularShape rect = fm.getStringBounds(text, g);
                  int textWidth = (int) rect.getWidth();
                  int textHeight = (int) rect.getHeight();
                  // Place the label two thirds of the way from the line's midpoint to the point
                  Point mid = line.getMidpoint();
                  // Labels sit two thirds of the way from the line's midpoint to the point and are
                  // centred on that spot horizontally.
                  int labelX = scaleFloat((mid.getX3() + (2F * point.getX3())) / 3F);
                  int labelY = scaleFloat((mid.getY3() + (2F * point.getY3())) / 3F);
                  labelX -= textWidth / 2;
                  // The line color determines the label color
                  switch (line.getIndex()) {
                  case 1:
                     if (line.isClosed()) {
                        g.setColor(ColorPalette.red);
                     } else {
                        g.setColor(ColorPalette.blue);
                     }
                     break;
                  case 2:
                     g.setColor(ColorPalette.pink);
                     break;
                  case 3:
                     g.setColor(ColorPalette.orange);
                     break;
                  case 4:
                     g.setColor(ColorPalette.yellow);
                     break;
                  default:
                     g.setColor(ColorPalette.yellow);
                  }
                  g.drawString(text, labelX, labelY);
                  g.setColor(oldColor);
               }
            }
            // Now draw the markers as small circles
            Vector points = line.getSegments();
            int pointRadius = 5;
            for (int x = 0, count2 = points.size(); x < count2; x++) {
               MatchPoint point = (MatchPoint) points.elementAt(x);
               // Color the markers by their kind
               Color markerColor = ColorPalette.black;
               // Kind 2 is red, 3 salmon or magenta depending on whether name3 equals a fixed
               // string, 1 green, and anything else black.
               byte kind = point.getKind();
               if (kind == 2) {
                  markerColor = ColorPalette.red;
               } else if (kind == 3) {
                  if (point.getName3().equals(unscramble(""))) {
                     markerColor = ColorPalette.salmon;
                  } else {
                     markerColor = ColorPalette.magenta;
                  }
               } else if (kind == 1) {
                  markerColor = ColorPalette.green;
               }
               g.setColor(markerColor);
               g.drawOval(scaleFloat(point.getX3() - pointRadius),
                     scaleFloat(point.getY3() - pointRadius), scaleFloat(2 * pointRadius),
                     scaleFloat(2 * pointRadius));
               if (point.getDescription() != null) {
                  // There is a description
                  g.drawString(point.getDescription(), scaleFloat(point.getX3()),
                        scaleFloat(point.getY3()));
               }
            }
            g.setColor(oldColor);
         }
         // Then paint the blobs
         Vector blobs = hatchmap.getBlobs();
         if (blobs != null) {
            for (int y = 0, count = blobs.size(); y < count; y++) {
               com.cymelia.parc.pda.matching2.Blob blob = (com.cymelia.parc.pda.matching2.Blob) blobs.elementAt(y);
               // Blobs take the caller's colour; their holes get the same kind-coloured markers as
               // line points.
               visit(blob, 0, rgb);
               // Impose the holes and resume the original color
               int laxelRadius = 5;
               Vector holes = blob.getHoles();
               for (int i = 0, count2 = holes.size(); i < count2; i++) {
                  MatchPoint point = (MatchPoint) holes.elementAt(i);
                  Color markerColor = ColorPalette.black;
                  byte kind = point.getKind();
                  if (kind == 2) {
                     markerColor = ColorPalette.red;
                  } else if (kind == 3) {
                     if (point.getName3().equals(unscramble(""))) {
                        markerColor = ColorPalette.salmon;
                     } else {
                        markerColor = ColorPalette.magenta;
                     }
                  } else if (kind == 1) {
                     markerColor = ColorPalette.green;
                  }
                  g.setColor(markerColor);
                  // Draw the marker as a small circle
                  g.drawOval(scaleFloat(point.getX3() - laxelRadius),
                        scaleFloat(point.getY3() - laxelRadius), scaleFloat(2 * laxelRadius),
                        scaleFloat(2 * laxelRadius));
                  if (point.getDescription() != null) {
                     // There is a description
                     g.drawString(point.getDescription(), scaleFloat(point.getX3()),
                           scaleFloat(point.getY3()));
                  }
               }
               g.setColor(oldColor);
            }
         }
         // Elements are drawn through the SortableSegment overload in cyan.
         Vector elements = hatchmap.getElements();
         if (elements != null) {
            for (int y = 0, count = elements.size(); y < count; y++) {
               SortableSegment seg = (SortableSegment) elements.elementAt(y);
               visit(seg, 0, cyanRgb);
            }
         }
         drawWithColor(hatchmap, rgb);
         // Unlike the other DataGraph visit, this outline uses the graph's width and height.
         if ((rgb & 0x8000000000000000L) != 0) {
            // Outline the graph when the top bit of the color is set
            g.drawRect(scaleFloat(hatchmap.red()) - 1, scaleFloat(hatchmap.green()) - 1,
                  scaleFloat(hatchmap.getWidth()) + 1, scaleFloat(hatchmap.getHeight()) + 1);
         }
         useColor(rgb);
         // Restore to the default color
         g.setColor(oldColor);
         return hatchmap;
      } catch (Error e) {
         e.printStackTrace();
         return hatchmap;
      } finally {
         releaseGraphics();
      }
   }


	/**
	 * Draws a match: with scores and flag 0x8000000 only its score text; otherwise inputs and
	 * outputs in grey (with 0x20000), refs in blue, unset extras by code, then the score and
	 * lexicon label.
	 */
	public synchronized Object visit(com.cymelia.parc.pda.matching2.Match el, long flags, long rgb) throws TaskException {
		try {
			Graphics gr =acquireGraphics();
			// Unlike the other Match visit, text lines are placed from the top (green) rather than
			// the bottom.
			if (el.scores != null && (flags & 0x8000000L) != 0) {
				String str = unscramble("") + ImageUtils.formatDouble(el.weight,2) + unscramble("");
				for (int i=0; i<el.scores.length; i++) {
					switch (i) {
						case 0: str+=unscramble(""); break;
						case 1: str+=unscramble(""); break; 
						case 2: str+=unscramble(""); break;
						default: 
							// Scores from index 3 onwards take their prefix from the lexicon
							// vertex at index i - 3.
							Item item = el.lexicon.getVertices()[i-3];
							str += item.describe();
					}	
					str+=":"+ImageUtils.formatDouble(el.scores[i],2);
					if (i!=el.scores.length-1 && i!=2)
						str+=unscramble("");
					if (i == 2) {  // the first three scores get a line of their own
						gr.drawString(str, scaleFloat(el.red()), scaleFloat(el.green())+ 30);
						str = new String();
					}
				}
				gr.drawString(str, scaleFloat(el.red()), scaleFloat(el.green()) + 45);
				return el;
			}

			// Colours are ORed into rgb, so an RGB already in it mixes with grey and light grey.
			if ((flags & 0x20000L) != 0) {
				if (el.getInputs()!=null)
					for (int i=0; i<el.getInputs().size(); i++) {
						visit((com.cymelia.parc.pda.matching2.MatchElement)el.getInputs().elementAt(i), 0L, rgb | grayRgb);
					}
				if (el.getOutputs()!=null)
					for (int i=0; i<el.getOutputs().size(); i++)
						visit((com.cymelia.parc.pda.matching2.MatchElement)el.getOutputs().elementAt(i), 0L, rgb | lightGrayRgb);
			}
			for (int i=0; el.getRefs()!=null && i<el.getRefs().size(); i++) 
				visit((com.cymelia.parc.pda.matching2.MatchElement)el.getRefs().elementAt(i), 0L, rgb | blueRgb);
			
			for (int i=0; el.getExtras()!=null && i<el.getExtras().size(); i++) {
				com.cymelia.parc.pda.matching2.MatchElement me = (com.cymelia.parc.pda.matching2.MatchElement)el.getExtras().elementAt(i);
				// Only extras that are unset are drawn; the rest are skipped.
				if (!me.isUnset())
					continue;
				
				// Code 0 is drawn in grey and any other code in orange.
				int code = el.lookupCode(me); 
				if (code==0) {
					visit(me, 0L, rgb | grayRgb);
				}
				else {
					visit(me, 0L, rgb | orangeRgb);
					if (ObjectVisitor.detachOnSet != 0)
						visit(me, 0L, rgb | grayRgb);
				}
			}
			Color color = gr.getColor();
			gr.setColor(Color.blue);
			// Score to three decimals and the lexicon label, in blue, 15 pixels below the top.
			gr.drawString(""+ImageUtils.formatDouble(el.score,3)+" "+el.lexicon.getLabel(), scaleFloat(el.red()), scaleFloat(el.green())+15);
			gr.setColor(color);
			
			return el;
		}
		finally {
			releaseGraphics();
		}
	}

	/**
	 * Draws the element's source segment when it is unset, otherwise its line or blob, then its
	 * label after the first dot in red when unknown and orange otherwise.
	 */
	public synchronized Object visit(com.cymelia.parc.pda.matching2.MatchElement el, long flags, long color) throws TaskException {
		try {
			String label = null;
			Point lp = null;
			boolean isUnknown = false;
			boolean segmentOnly = false;
			if (el.isUnset()) {
				visit(((SegmentRef)el.getSource()).getSegment(), 0L, color);
				// With detachOnSet zero an unset element shows only its segment and gets no label.
				segmentOnly = ObjectVisitor.detachOnSet == 0;
			}
			if (!segmentOnly) {
				if (el.isLine()) {
					com.cymelia.parc.pda.matching2.Line line = (com.cymelia.parc.pda.matching2.Line)el.getShape();
					visit(line, 0L, color);
					label = el.getWord();
					isUnknown = el.isUnknown();
					lp = line.getMidpoint();
				} 
				else if (el.isBlob()) {
					com.cymelia.parc.pda.matching2.Blob blob = (com.cymelia.parc.pda.matching2.Blob)el.getShape();
					visit(blob, 0L, color);
					label = el.getWord();
					isUnknown = el.isUnknown();
					lp = blob.getCenter();
				}
			}
			Graphics gr =acquireGraphics();
			Color c = gr.getColor();
			// lp is set whenever label is, since both come from the same line or blob branch.
			if (label!=null) {
				int k = label.indexOf('.');
				if (k>0) label = label.substring(k+1);
				gr.setColor(isUnknown ? Color.red : Color.orange);
				gr.drawString(label, scaleFloat(lp.getX3()), scaleFloat(lp.getY3()));
			}

			gr.setColor(c);
			return el;
		}
		finally {
			releaseGraphics();
		}
	}
	
	/**
	 * Draws a bitmap representation of the Map on the
	 * <code>Graphics</code> provided: its description, the text of
	 * its nodes and, when present, its edges and links.
	 */
	public void drawBitmap(Bitmap b, Graphics gr, long flags, long color) throws TaskException {
		// Draws the Map behind a bitmap: the plain image when no splits are pending, a centred
		// title, then either node tags or, when splits are pending, a white field with shadows,
		// edges, coloured splits and tags, and finally links.
		Map map = b.getMap();	
		// The 0x8000000 bit is cleared so the bitmap visit draws the image instead of sending the
		// bitmap back here.
		if (map.pendingSplits==null)
			visit(b, flags & ~0x8000000L, color);
		
		Color origColor = gr.getColor();
				
		try {
			// The bitmap's origin and size in pixels; map positions are offsets from this origin.
			int sx = scaleFloat(b.getX());
			int sy = scaleFloat(b.getY());
			int cols = b.getColumns();
			int rows = b.getRows();
			int sw = scaleFloat(cols);
			int sh = scaleFloat(rows);

			map.getImage();

			// render title in a legible manner (if there's space)
			String str = map.describe();
			// The title is centred along the bottom edge, one text height plus descent above it;
			// if it is wider than the bitmap it starts 5 pixels in.
			if (str != null) {
				FontMetrics fm = gr.getFontMetrics();
				int strHeight = fm.getHeight();
				int x = (sw - fm.stringWidth(str)) / 2;
				if (x < 0) {
					x = 5;
				}
				gr.drawString(str, sx + x, sy + sh - strHeight - fm.getDescent());
			}

			// render text
			// only when actually drawing the text of the map
			if (map.pendingSplits==null && map.nodes!=null && map.tags!=null) {
				// Each node row holds one position per tag, and 0 marks an empty slot.
				for (int k=0; k<map.nodes.size(); k++) {
					int[] row = (int[])map.nodes.elementAt(k);
					for (int i=0; i<map.tags.length; i++) {
						int pos = row[i];
						if (pos!=0) {
							// Positions are row-major indexes into the grid: with 100 columns, 250
							// is x 50, y 2.
							int x = pos % cols;
							int y = pos / cols;
							gr.drawString(map.tags[i], scaleFloat(x) + sx, scaleFloat(y) + sy);
						}
					}
				}
			}
			// Pending splits clear the bitmap area to white so the layers below are drawn on a
			// blank field.
			if (map.pendingSplits!=null && map.nodes!=null && map.tags!=null) {
				gr.setColor(Color.white);
				gr.fillRect(sx, sy, sw, sh);

				// Shadows are drawn first in light grey, so edges and splits paint over them.
				if (map.shadows!=null) {
					gr.setColor(Color.lightGray);
					for (int l=0; l<map.shadows.size(); l++) {
						Edge shadow = (Edge)map.shadows.elementAt(l);
						for (int k=0; k<shadow.points.size(); k++) {
							int pos = shadow.points.elementAt(k);
							gr.drawRect(sx+ scaleFloat(pos % cols), sy + scaleFloat(pos / cols), 1, 1);
						}
					}
				}
				
				gr.setColor(Color.gray);
				for (int l=0; l<map.edges.size(); l++) {
					Edge edge = (Edge)map.edges.elementAt(l);
					for (int k=0; k<edge.points.size(); k++) {
						int pos = edge.points.elementAt(k);
						gr.drawRect(sx + scaleFloat(pos % cols), sy + scaleFloat(pos / cols), 1, 1);
					}
				}
				// each node row: first its split edges, then its text
				for (int k=0; k<map.nodes.size(); k++) {
					// pendingSplits is read by the same index as nodes, so it needs an entry for
					// each node row, with one edge per tag.
					Edge[] splits = (Edge[])map.pendingSplits.elementAt(k);
					for (int i=0; i<map.tags.length; i++) {
						Edge ie = splits[i];
						// Missing and derived edges are skipped.
						if (ie==null || ie.derived)
							continue;
						// The edge's flag picks its colour from layerColors, wrapping every 18.
						gr.setColor(layerColors[ie.flag % layerColors.length]);
						for (int p=0; p<ie.points.size(); p++) {
							int pos = ie.points.elementAt(p);
							gr.drawRect(sx + scaleFloat(pos % cols), sy + scaleFloat(pos / cols), 1, 1);
						}
					}
					// The tag text goes over that row's split edges.
					int[] row = (int[])map.nodes.elementAt(k);
					gr.setColor(Color.black);
					for (int i=0; i<map.tags.length; i++) {
						int el = row[i];
						if (el == 0)
							continue;
						gr.drawString(map.tags[i], scaleFloat(el % cols) + sx, scaleFloat(el / cols) + sy);
					}
				}
			}
			
			// List 1 links are drawn in light grey first, then list 0 in cyan over them.
			if (map.nodeLists!=null) {
				Vector v = map.nodeLists[1];
				gr.setColor(Color.lightGray);
				
				for (int i=0; i<v.size(); i++) {
					codec.Link e = (codec.Link)v.elementAt(i);
					gr.drawLine(scaleFloat(e.start % cols) + sx, scaleFloat(e.start / cols) + sy,
								scaleFloat(e.end % cols) + sx, scaleFloat(e.end / cols) + sy);
				}
				
				v = map.nodeLists[0];
				gr.setColor(Color.cyan);
				for (int i=0; i<v.size(); i++) {
					codec.Link e = (codec.Link)v.elementAt(i);
					gr.drawLine(scaleFloat(e.start % cols) + sx, scaleFloat(e.start / cols) + sy,
								scaleFloat(e.end % cols) + sx, scaleFloat(e.end / cols) + sy);
				}
				
			}
			
		} finally {
			gr.setColor(origColor);
		}
	}
	

	/**
	 * Plots a line segment with the x,y parameters specified using
	 * the given flags and color.
	 * @param x1,y1, x2,y2 coordinates of the line segment to plot
	 */
	public void drawLineSegment(
		float x1, float y1,
		float x2, float y2,
		long color, long rgb) {
		// The first long is passed to draw as its flags argument and the second as its colour.
		LineSegment segment = new LineSegment(x1,y1,x2,y2);
		segment.draw(color, rgb);
	}

	/*
	 * Plots a line segment joining the positions of the
	 * <code>from</code> and <code>to</code> arguments.
	 */
	public void drawSegmentBetween(Positioned from, Positioned to, long flags, long color) {
		// Joins the two positions with a new LineSegment drawn with the given flags and colour.
		LineSegment segment = new LineSegment(from.getX(), from.getY(), to.getX(), to.getY());
		segment.draw(flags, color);
	}
	
	/**
	 * Plots a circle.
	 * @param xc, yc coordinates of point at center of the circle
	 * @param radius 
	 * @param color color of the circle
	 */
	public void drawCircle(float xc, float yc, float radius, long color) {
		// Draws a new circle with no flags in the given colour.
		Circle c = new Circle(xc, yc, radius);
		c.draw(0L, color);
	}
	

	/**
	 * Returns a new string in which each character is XORed with one of five fixed values chosen
	 * by its index modulo 5, so index 5 uses the same value as index 0.
	 */
	private static String unscramble(String s) {
	  char[] t = s.toCharArray();
	  int i = 0, n = t.length;
	  do {
	    t[i] = (char) (t[i] ^ (i % 5 ==
	    	0 ?
 123 : (i % 5 == 1 ? 48
	    		: (i % 5 == 2 ? 96 : (i % 5 == 3
                              ? 8 : 91)))));
	    i++;
	  } while (i < n);
	  return new String(t);
	}
}
