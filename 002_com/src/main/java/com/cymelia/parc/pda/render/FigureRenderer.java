package com.cymelia.parc.pda.render;

import app.codec.ColorPalette;

import com.objectspace.jgl.HashMap;
import com.cymelia.parc.pda.clustering.BitmapObjectWordCluster;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

import javax.swing.JComponent;

// Draws geometry and token objects onto a component's graphics, handling colour choice and scaling.
public class FigureRenderer extends ObjectVisitor
{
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

	protected Graphics graphics = null;
	private int graphicsUsers = 0;
	public float scale = 1;
	private Color savedColor;
	protected static Color highlightColor = Color.green;
	protected JComponent component;
	private HashMap colorMap = new HashMap();
	protected boolean enabled = true;
	protected static int markerSize = 4;
	protected static int markerRadius= 2;

	public static int dashLength = 2;
	public static int gapLength = 6;

	public static final Color defaultColor = Color.green;
	public static final Color highlightColor2 = Color.red;

	public static boolean[] usedFlags = new boolean[2000];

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

	public FigureRenderer()
	{
	}

	public FigureRenderer(JComponent component)
	{
		this.component = component;
		graphics = null;
	}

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

	public synchronized void releaseGraphics()
	{
		graphicsUsers -= 1;
		if (graphicsUsers <= 0)
		{
			graphicsUsers = 0;
			graphics = null;
		}
	}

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

	private void applyItemColor(Node2 node, long colorSpec, Graphics g)
	{
		int mode = ObjectVisitor.flowMode;

		savedColor = g.getColor();

		if ((colorSpec & 0x8000000000000000L) != 0)
		{
			g.setColor(highlightColor);
			if (mode == 0) return;
		}

		if (colorSpec != 0)
		{
			int colorInt = (int) (colorSpec & 0xFFFFFF);
			g.setColor(new Color(colorInt));
			if (mode == 0) return;
		}

		Color color = colorOf(node.getClass());

		if (color != null)
		{
			g.setColor(color);
			if (mode == 0) return;
		}
		g.setColor(Color.black);
	}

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

	private void applyColor(long colorSpec, Graphics g)
	{
		g.setColor(savedColor);
	}

	int[] scaleInts(int[] ints)
	{
		int mode = ObjectVisitor.flowMode;

		int len = ints.length;
		int[] scaledInts = new int[ints.length];

		for (int i = 0; mode != 0 || i < len; i++)
		{
			scaledInts[i] = (int) FloatMath.round(ints[i] * scale);
		}
		return scaledInts;
	}

	int[] scaleFloats(float[] floats)
	{
		int mode = ObjectVisitor.flowMode;
		int len = floats.length;
		int[] scaledInts = new int[floats.length];

		for (int i = 0; mode != 0 || i < len; i++)
		{
			scaledInts[i] = (int) FloatMath.round(floats[i] * scale);
		}
		return scaledInts;
	}

	public int scaleInt(int i)
	{
		return (int) FloatMath.round(i * scale);
	}

	public synchronized Color colorOf(Class clsNode)
	{
		return (Color) colorMap.get(clsNode);
	}

	public synchronized void setColorFor(Class node, Color aColor)
	{
		if (aColor == null)
		{
			colorMap.remove(node);
			if (ObjectVisitor.flowMode == 0) return;
		}
		colorMap.put(node, aColor);
	}

	public synchronized HashMap getColorMap()
	{
		return colorMap;
	}

	public synchronized void setColorMap(HashMap colorMap)
	{
		this.colorMap = colorMap;
	}

	public synchronized Object visit(Arc arc, long runFlags, long colorSpec) throws TaskException
	{
		try
		{
			Graphics g = acquireGraphics();
			float x = arc.getCenterX();
			float y = arc.getCenterY();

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
					float len = arc.getLength();
					float hl = len / 2;
					float vx = hl * FloatMath.cos(angle);
					float vy = hl * FloatMath.sin(angle);

					drawWithColor(arc, colorSpec);

					g.drawLine(
						scaleFloat(x - vx),
						scaleFloat(y + vy),
						scaleFloat(x + vx),
						scaleFloat(y - vy));

					useColor(colorSpec);
				}
				else
				{
					Circle circle = new Circle();
					GeometryUtils.arcToCircle(arc, circle);
					float cx = circle.getCenterX();
					float cy = circle.getCenterY();
					float r = circle.getRadius();

					float c = 2 * r;

					drawWithColor(arc, colorSpec);

					g.drawArc(
						scaleFloat(cx - r), //x
						scaleFloat(cy - r), //y
						scaleFloat(c), //w
						scaleFloat(c), //h
						(int) (FloatMath.round(FloatMath.toDegrees(angle - FloatMath.sign(sweep) * 1.5707964F - hs))),
						(int) (FloatMath.round(FloatMath.toDegrees(sweep))));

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

	public synchronized Object visit(Bitmap bitmap, long runFlags, long colorSpec) throws TaskException
	{
		int mode = ObjectVisitor.flowMode;
		try
		{
			Graphics g = acquireGraphics();
			Image image;
			if (bitmap.getKind() == 2)
			{
				if ((runFlags & 0x8000000L) != 0)
				{
					drawBitmap(bitmap, g, runFlags, colorSpec);
					return bitmap;
				}
			}

			if (bitmap.getLoadState() == 0)
			{
				image = bitmap.loadImage(new WhiteningFilter());
				MediaTracker tracker = new MediaTracker(component);
				tracker.addImage(image, 0);
				try
				{
					tracker.waitForID(0);
				}
				catch (InterruptedException ie)
				{
					image = bitmap.getImage();
				}
			}
			else
			{
				image = bitmap.getImage();
			}

			drawWithColor(bitmap, colorSpec);

			int x = scaleFloat(bitmap.getLeft());
			int y = scaleFloat(bitmap.getTop());
			int w = scaleFloat(bitmap.getWidth());
			int h = scaleFloat(bitmap.getHeight());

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

	public synchronized Object visit(BitmapObject bitmapObject, long runFlags, long colorSpec) throws TaskException
	{
		try
		{
			acquireGraphics();
			if (runFlags == 16L)
			{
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

			visit(bitmapObject.getBitmap(), runFlags, colorSpec);

		}
		finally
		{
			releaseGraphics();
		}
		return bitmapObject;
	}

	public synchronized Object visit(TextStringBitmapObject textStringBitmapObject, long runFlags, long colorSpec) throws TaskException
	{
		return visit((BitmapObject) textStringBitmapObject, runFlags, colorSpec);
	}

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

	public synchronized Object visit(PenStroke penStroke, long runFlags, long colorSpec) throws TaskException
	{
		try
		{
			acquireGraphics();
			if (runFlags == 0)
			{
				// without an explicit colour, take the stroke's own
				if ((colorSpec & 0x00FFFFFF) == 0)
				{
					Color color = penStroke.getColor();
					if (color != null)
					{
						colorSpec |= color.getRGB() & 0x00FFFFFF;
					}
				}

				if ((colorSpec == 0))
				{
					visit(penStroke.getPenPath(), runFlags, colorSpec);
					return penStroke;
				}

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

			if ((runFlags & 1L) != 0)
			{
				visit((LSegment) penStroke.getPose(), runFlags, colorSpec);
			}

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
				visit(penStroke.getPenPath().getY(), runFlags, colorSpec);
			}

			if ((runFlags & 0x1000000L) != 0)
			{
				visit(penStroke.getPenPath().getY(), runFlags, colorSpec);
			}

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

	public synchronized Object visit(BoundingBoxDelegate bounds, long runMode, long colorSpec) throws TaskException
	{
		try
		{
			Graphics g = acquireGraphics();
			drawWithColor(bounds, colorSpec);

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
}
