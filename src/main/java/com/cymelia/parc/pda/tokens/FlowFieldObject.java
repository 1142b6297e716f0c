/*
 * Describes one flow-field node for clustering and display, and keeps the static bin layouts and
 * drawing helpers shared by all such nodes. Speeds fall in geometric bins and angles in linear
 * bins. The ridge speedTable is a flat array read as angle bin plus speed bin times
 * ridgeAngleBins; sumSpeed and bestAngle scan it per angle, and renderBitmap paints it as a grey
 * image. drawRidges and eraseRidges trace an outline through the 40 ray radii and up to three
 * ridge segments. Static state such as cachedBitmap, the debug segments and canvas is shared, so
 * drawSegments needs canvas set and renderBitmap overwrites the same image each time.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AnchoredPoint;
import com.cymelia.parc.pda.geometry.Anchor;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.clustering.ClusterNode;
import com.cymelia.parc.pda.display.Drawable;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.gui.PageEditorPanel;

public class FlowFieldObject extends SceneNode implements Bounded, BoundsHolder, Locatable, Anchor, ClusterNode
{

	/**
	 * This field is static, so getIndex returns the same value for every instance.
	 */
	public static int index = 0;

	// bins
	public static int speedBins = 11;
	public static int angleBins = 11;

	/**
	 * 11 speed bins times 11 angle bins gives 121.
	 */
	public static int totalBins = speedBins * angleBins;

	// values for bins
	public static float minSpeed = 20.0f;
	public static float maxSpeed = 200.0f;

	public static float angleStep = (float) Math.PI / angleBins;

	/**
	 * With angleStep = pi/11, about 0.2856, the divisor is about 7.33 and angleWeight about
	 * 0.0908; speedWeight is 0.333/11, about 0.0303.
	 */
	public static float angleWeight = 0.666f / (2.09439f / angleStep);
	public static float speedWeight = 0.333f / (float) speedBins;

	/**
	 * logSpeedStep is log(200/20)/10, so bin i maps to 20 * 10^(i/10): bin 0 is 20, bin 5 about
	 * 63.2, bin 10 is 200.
	 */
	public static float logMinSpeed = FloatMath.log(minSpeed);
	public static float logSpeedStep =
		(FloatMath.log(maxSpeed) - logMinSpeed) / (speedBins - 1);

	public AnchoredPoint region;

	public static int fieldBitmapWidth = 20;
	public static int fieldBitmapHeight = 20;
	public static int fieldPixelScale = 20;
	public static Bitmap fieldBitmap = null;
	public static PageEditorPanel canvas;
	public static BinaryFunction orderFunction = new PointerLocateFunction();
	public static LSegment baseSegment = null;
	public static LSegment offsetSegment = null;
	public static float originX = 100.0f;
	public static float originY = 400.0f;
	ClusterNode parentCluster;
	public transient DList leftList;
	public transient DList rightList;
	public ClusterNode clusterParent;
	public float[] floatsX;
	public float[] floatsY;

	public int getIndex()
	{
		return index;
	}

	public static float toAngleBin(float i)
	{
		// Reverses the log spacing above: a bin number, possibly fractional, goes back to a speed,
		// so 10 gives 200.
		return FloatMath.exp(i * logSpeedStep + logMinSpeed);

	}
	public static float binToAngle(float i)
	{
		// Spreads angle bins linearly over -pi/2 to pi/2: bin 0 gives -pi/2, bin 5 gives 0 and bin
		// 10 gives pi/2.
		return (i / (angleBins - 1)) * ((float) Math.PI) - ((float) Math.PI / 2);
	}

	public AnchoredPoint getSegment()
	{
		return region;
	}

	public void setSegment(AnchoredPoint segment)
	{
		region = segment;
	}

	/**
	 * Replaces the two debug lines, each LENGTH long along theta. The first starts at the origin.
	 * The second starts at a point shifted by distance along theta plus pi/2, so for theta 0 and
	 * distance 30 it starts at (100, 370). canvas must be set before the call.
	 */
	public static void drawSegments(float theta, float distance)
	{
		final float LENGTH = 200.0f;
		// The previous lines are erased first, so repeated calls leave a single pair on screen.
		if (baseSegment != null)
		{
			baseSegment.erase();
		}
		if (offsetSegment != null)
		{
			offsetSegment.erase();
		}
		baseSegment = new LSegment(originX, originY, theta, LENGTH);
		float offX = originX + distance * FloatMath.cos(theta + (float) (Math.PI / 2.0));
		float offY = originY - distance * FloatMath.sin(theta + (float) (Math.PI / 2.0));
		offsetSegment = new LSegment(offX, offY, theta, LENGTH);
		baseSegment.draw(0L, TokenDisplay.colorBlue);
		offsetSegment.draw(0L, TokenDisplay.colorGreen);

		canvas.repaintCanvas();

	}

	public float getX3()
	{
		return getX();
	}

	public float getY3()
	{
		return getY();
	}

	/**
	 * Fixed rank, and with getCost a fixed cost, for every flow-field object.
	 */
	public float getRank()
	{
		return 10000000.0f;
	}

	public void link(ClusterNode parent)
	{

		parentCluster = parent;
	}

	/**
	 * Returns null regardless of link or setParent; the parent set by setParent is read through
	 * getClusterParent.
	 */
	public ClusterNode getParent()
	{
		return null;
	}

	public ClusterNode getChild()
	{
		return null;
	}

	public void setParent(ClusterNode cluster)
	{
		clusterParent = cluster;
	}

	public ClusterNode getClusterParent()
	{
		return clusterParent;
	}

	public float getCost()
	{
		return 1000000.0f;
	}

	public DList getLeftList()
	{
		return leftList;
	}

	public DList getRightList()
	{
		return rightList;
	}

	public float[] getFloatsX()
	{
		return floatsX;
	}

	public float[] getFloatsY()
	{
		return floatsY;
	}

	public static boolean useCache = false;

	// ray radii storage

	public static int rayCount = 40;
	/**
	 * 40 rays give a step of 2pi/40, or 9 degrees, and halfRayStep is 4.5 degrees.
	 */
	public static float rayStep = (float) (Math.PI * 2.0d) / rayCount;
	public static float halfRayStep = rayStep / 2.0f;

	public static float binToAngleInt(int i)
	{
		// Angle of ray i: ray 10 is pi/2 and ray 39 is 351 degrees.
		return (i * (float) (Math.PI * 2.0d) / rayCount);
	}

	public void clearSegments()
	{
		// Draws the ridges again in pink rather than erasing them.
		drawRidges(TokenDisplay.colorPink);

	}

	// draws the outline through the ray radii, then the three ridge segments if present
	public void drawRidges(long color)
	{
		boolean runExactlyOnce = RelatedToken.debugEnabled;
		Point current = new Point();
		Point previous = new Point();
		// Starting at ray 39 makes the first segment join the last ray to ray 0, which closes the
		// outline; radii needs at least rayCount entries.
		float angle = binToAngleInt(rayCount - 1);
		float lastRadius = radii[rayCount - 1];
		current.setX(getX3() + lastRadius * FloatMath.cos(angle));
		current.setY(getY3() - lastRadius * FloatMath.sin(angle));
		int i = 0;
		boolean loopTest = !runExactlyOnce;
		while (true)
		{
			float[] values;
			if (loopTest)
			{
				if (i < rayCount)
				{
					loopTest = false;
					continue;
				}
				// After the outline, ridgeValues, if set, holds nine floats in three groups of
				// angle, length and a third value, for the start, centre and end ridges.
				values = ridgeValues;
				if (!runExactlyOnce)
				{
					if (values != null)
					{
						float startAngle = ridgeValues[0];
						float startLength = ridgeValues[1];
						float startExtra = ridgeValues[2];
						float centerAngle = ridgeValues[3];
						float centerHalfLength = ridgeValues[4];
						float centerExtra = ridgeValues[5];
						float endAngle = ridgeValues[6];
						float endLength = ridgeValues[7];
						float endExtra = ridgeValues[8];
						// The start segment is placed half its length from the node along
						// startAngle, and the end segment half its length along the opposite of
						// endAngle; the centre segment sits at the node with twice
						// centerHalfLength.
						float startX = getX3() + startLength * FloatMath.cos(startAngle) / 2.0f;
						float startY = getY3() - startLength * FloatMath.sin(startAngle) / 2.0f;
						Drawable startSegment = new LSegment(startX, startY, startAngle, startLength);
						Drawable centerSegment = new LSegment(getX3(), getY3(), centerAngle, centerHalfLength * 2.0f);
						float endX = getX3() - endLength * FloatMath.cos(endAngle) / 2.0f;
						float endY = getY3() + endLength * FloatMath.sin(endAngle) / 2.0f;
						Drawable endSegment = new LSegment(endX, endY, endAngle, endLength);
						startSegment.draw(0L, TokenDisplay.colorBlue);
						centerSegment.draw(0L, TokenDisplay.colorRed);
						endSegment.draw(0L, TokenDisplay.colorGreen);
					}
					return;
				}
			} else
			{
				previous.setX(current.getX());
				previous.setY(current.getY());
				angle = binToAngleInt(i);
				values = radii;
			}
			float radius = values[i];
			current.setX(getX3() + radius * FloatMath.cos(angle));
			current.setY(getY3() - radius * FloatMath.sin(angle));
			TokenDisplay.paintSegment(previous, current, color);
			i++;
			loopTest = true;
		}
	}

	// erases what drawRidges draws
	public void eraseRidges()
	{
		// Retraces the same geometry as drawRidges with erase calls, so radii and ridgeValues must
		// be unchanged since drawing for the same lines to be removed.
		boolean runExactlyOnce = RelatedToken.debugEnabled;
		Point current = new Point();
		Point previous = new Point();
		float angle = binToAngleInt(rayCount - 1);
		float lastRadius = radii[rayCount - 1];
		current.setX(getX3() + lastRadius * FloatMath.cos(angle));
		current.setY(getY3() - lastRadius * FloatMath.sin(angle));
		int i = 0;
		boolean loopTest = !runExactlyOnce;
		while (true)
		{
			float[] values;
			if (loopTest)
			{
				if (i < rayCount)
				{
					loopTest = false;
					continue;
				}
				values = ridgeValues;
				if (!runExactlyOnce)
				{
					if (values != null)
					{
						float startAngle = ridgeValues[0];
						float startLength = ridgeValues[1];
						float startExtra = ridgeValues[2];
						float centerAngle = ridgeValues[3];
						float centerHalfLength = ridgeValues[4];
						float centerExtra = ridgeValues[5];
						float endAngle = ridgeValues[6];
						float endLength = ridgeValues[7];
						float endExtra = ridgeValues[8];
						float startX = getX3() + startLength * FloatMath.cos(startAngle) / 2.0f;
						float startY = getY3() - startLength * FloatMath.sin(startAngle) / 2.0f;
						Drawable startSegment = new LSegment(startX, startY, startAngle, startLength);
						Drawable centerSegment = new LSegment(getX3(), getY3(), centerAngle, centerHalfLength * 2.0f);
						float endX = getX3() - endLength * FloatMath.cos(endAngle) / 2.0f;
						float endY = getY3() + endLength * FloatMath.sin(endAngle) / 2.0f;
						Drawable endSegment = new LSegment(endX, endY, endAngle, endLength);
						startSegment.erase();
						centerSegment.erase();
						endSegment.erase();
					}
					return;
				}
			} else
			{
				previous.setX(current.getX());
				previous.setY(current.getY());
				angle = binToAngleInt(i);
				values = radii;
			}
			float radius = values[i];
			current.setX(getX3() + radius * FloatMath.cos(angle));
			current.setY(getY3() - radius * FloatMath.sin(angle));
			TokenDisplay.eraseLine(previous, current);
			i++;
			loopTest = true;
		}
	}

	public float[] radii;

	public float measure(int modifier, int radius)
	{
		// Distance from the point (modifier, radius) to this node's position.
		return GeometryUtils.distanceXY(modifier, radius, getX3(), getY3());
	}

	public static FlowFieldObject instance = null;

	public static BinaryFunction selectFunction = new FlowFieldSelectFunction();

	public float[] ridgeValues;

	public static int ridgeSpeedBins = 15;
	public static int ridgeAngleBins = 36;
	/**
	 * 15 speed bins times 36 angle bins gives 540 entries, and speedTable needs at least that
	 * many.
	 */
	public static int ridgeTotalBins = ridgeSpeedBins * ridgeAngleBins;

	public static float ridgeMinSpeed = 20.0f;
	public static float ridgeMaxSpeed = 500.0f;
	public static float ridgeAngleStep = (float) Math.PI / ridgeAngleBins;
	public static float ridgeLogMin = FloatMath.log(ridgeMinSpeed);
	/**
	 * ridgeLogStep is log(500/20)/14, so speed bin 0 is 20, bin 14 is 500, and each bin is about
	 * 1.26 times the one below.
	 */
	public static float ridgeLogStep = (FloatMath.log(ridgeMaxSpeed) - ridgeLogMin) / (float) (ridgeSpeedBins - 1);

	public static int noIndex = -1;

	public float[] speedTable;

	public static float toSpeedBin(float i)
	{
		return FloatMath.exp(i * ridgeLogStep + ridgeLogMin);

	}

	// maps an angle onto the ridge angle bins, from -pi to pi
	public static int toBinIndex(float radians)
	{
		// The wrapped angle is shifted to 0..2pi, scaled to 0..35 and rounded: pi/2 gives 26.25,
		// so bin 26; -pi gives bin 0 and pi gives bin 35.
		return (int) FloatMath.round((FloatMath.wrapToPi(radians) + (float) Math.PI) / (2.0f * (float) Math.PI) * (ridgeAngleBins - 1));
	}

	public static float binToRadians(float i)
	{
		// Reverses toBinIndex up to rounding: bin 26 gives about 1.53 rad for the pi/2 that
		// produced it.
		return (i / (ridgeAngleBins - 1)) * ((float) Math.PI * 2.0f) - (float) Math.PI;
	}

	/**
	 * Returns the highest value over all speed bins for the given angle.
	 */
	public float sumSpeed(float radians)
	{
		boolean runExactlyOnce = RelatedToken.debugEnabled;
		// Walks the 15 entries of one angle column, stepping by ridgeAngleBins; max starts at 0,
		// so an all-negative column returns 0.
		int index = toBinIndex(radians);
		float max = 0.0f;
		int i = 0;
		boolean loopTest = !runExactlyOnce;
		while (true)
		{
			float value;
			if (loopTest)
			{
				if (i < ridgeSpeedBins)
				{
					loopTest = false;
					continue;
				}
				value = max;
				if (!runExactlyOnce)
				{
					return value;
				}
			} else
			{
				value = FloatMath.max(max, speedTable[index + i * ridgeAngleBins]);
			}
			max = value;
			i++;
			loopTest = true;
		}
	}

	public static boolean ridgeEnabled = true;

	public static VoronoiRidgeSegment ridgeSegment = null;

	/**
	 * Scans the same angle column as sumSpeed and returns its largest value. It writes that bin's
	 * speed, via toSpeedBin, into bestSpeedWriter[0], which needs length at least 1. The >= test
	 * lets later, faster bins win ties, and if every value is negative, bin 0 is kept and 20 is
	 * written.
	 */
	public float bestAngle(float radians, float[] bestSpeedWriter)
	{
		boolean runExactlyOnce = RelatedToken.debugEnabled;
		int index = toBinIndex(radians);
		float max = 0.0f;
		int bestSpeed = 0;
		float[] values = speedTable;
		int i = 0;
		boolean loopTest = !runExactlyOnce;
		while (true)
		{
			float value;
			if (loopTest)
			{
				if (i < ridgeSpeedBins)
				{
					loopTest = false;
					continue;
				}
				bestSpeedWriter[0] = toSpeedBin(bestSpeed);
				value = max;
				if (!runExactlyOnce)
				{
					return value;
				}
			} else
			{
				value = values[index + i * ridgeAngleBins];
			}
			if (value >= max)
			{
				max = values[index + i * ridgeAngleBins];
				bestSpeed = i;
			}
			i++;
			loopTest = true;
		}
	}

	public Bitmap renderBitmap()
	{
		// Paints this node's speedTable into the shared cached bitmap.
		return renderBitmap(speedTable);
	}

	public static int bitmapWidth = 20;
	public static int bitmapHeight = 20;
	public static int pixelScale = 10;
	/**
	 * Created on the first renderBitmap call and reused afterwards, so every render overwrites the
	 * same pixels and returns the same object.
	 */
	public static Bitmap cachedBitmap = null;
	/**
	 * The last table passed to renderBitmap.
	 */
	public static float[] bitmapSource;

	public static Bitmap renderBitmap(float[] source)
	{
		boolean runExactlyOnce = RelatedToken.debugEnabled;

		bitmapSource = source;
		int[] p;
		if (cachedBitmap == null)
		{
			// One pixelScale by pixelScale block per bin: 540 * 100 = 54000 pixels, 360 wide and
			// 150 high.
			p = new int[ridgeTotalBins * pixelScale * pixelScale];
			cachedBitmap =
				new Bitmap(
					new PixelBitmap(
						p,
						ridgeAngleBins * pixelScale,
						ridgeSpeedBins * pixelScale),
					bitmapWidth,
					bitmapHeight);
			if (runExactlyOnce)
			{
				p = ((PixelBitmap) cachedBitmap.getRaster()).getPixels();
			}

		} else
		{
			// Later calls write straight into the existing raster's pixel array.
			p = ((PixelBitmap) cachedBitmap.getRaster()).getPixels();
		}

		int y = 0;
		boolean outerTest = !runExactlyOnce;
		while (true)
		{
			if (outerTest)
			{
				if (y >= ridgeSpeedBins)
				{
					// The image is refreshed once, after all bins are written.
					cachedBitmap.updateImage();
					cachedBitmap.redraw();

					return cachedBitmap;
				}
				outerTest = false;
				continue;
			}
			int x = 0;
			boolean rowTest = !runExactlyOnce;
			while (true)
			{
				if (rowTest)
				{
					if (x >= ridgeAngleBins)
					{
						y++;
						outerTest = true;
						break;
					}
					rowTest = false;
					continue;
				}
				// The value is scaled to 0..255, rounded and clamped, so 0.4 gives 102 and 1.3
				// gives 255; the byte cast and 0xff mask leave that range unchanged.
				int value = 0xff & (byte) (int)
					FloatMath.max(
						0.0f,
						FloatMath.min(
							(float) 255.0f,
							FloatMath.round(source[x + y * ridgeAngleBins] * (float) 255.0)));
				// Opaque grey: the same value in red, green and blue.
				int colorValue = 0xff000000 | value << 16 | value << 8 | value;

				// rows are stored bottom-up, each bin fills a pixelScale square
				int y1 = ridgeSpeedBins - 1 - y;
				int yOffset = y1 * pixelScale;
				boolean blockTest = !runExactlyOnce;
				while (true)
				{
					if (blockTest)
					{
						if (yOffset >= (y1 + 1) * pixelScale)
						{
							x++;
							rowTest = true;
							break;
						}
						blockTest = false;
						continue;
					}
					int xOffset = x * pixelScale;
					boolean pixelTest = !runExactlyOnce;
					while (true)
					{
						if (pixelTest)
						{
							if (xOffset < ((x + 1) * pixelScale))
							{
								pixelTest = false;
								continue;
							}
							if (!runExactlyOnce)
							{
								yOffset++;
								blockTest = true;
								break;
							}
						} else
						{
							// Row stride is the raster width, ridgeAngleBins * pixelScale = 360.
							p[xOffset + yOffset * ridgeAngleBins * pixelScale] = colorValue;
						}
						xOffset++;
						pixelTest = true;
					}
				}
			}
		}
	}

	public static LSegment segmentP = null;

	public static BinaryFunction pickFunction = new FlowFieldPickFunction();

	/**
	 * 0.52359 / rayStep is about 3.33, so ridgeSpan is 3 rays.
	 */
	public static final int ridgeSpan = (int) (0.52359f / rayStep);
	public DList dataList;

	public DList getDataList()
	{
		return dataList;
	}

}
