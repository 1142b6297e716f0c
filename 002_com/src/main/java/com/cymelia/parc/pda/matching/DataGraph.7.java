package com.cymelia.parc.pda.matching;

import app.codec.Logger;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.PdaUtils;

import java.io.Serializable;
import java.util.Vector;

public class DataGraph extends GeometryDataObject implements BoundsHolder, Serializable
{

	public int count=0;

	transient ConnectedFigure2 figures[];

	Vector lines = new Vector(); // Line[]
	Vector arcs = new Vector(); // Line[]
	Vector blobs = new Vector(); // Blob[]

	Vector cutLines = new Vector();
	Vector cutBlobs = new Vector();

	transient Vector pending = new Vector(); // Vertex[]

	Vector allEndPairs;
	Vector cachedSecondList;
	Vector cachedThirdList;
	Vector cachedFourthList;

    public int hitCountH=0;
    public int hitCountI=0;


	DataGraph parent = null;

	public transient static com.cymelia.parc.pda.geometry.ScaleFactor defaultScale =
        com.cymelia.parc.pda.geometry.ScaleFactors.DEFAULT;

    protected GeometryDataObject[] items = null;
    protected GeometryDataObject[] backupItems = null;

	protected Vertex blobArray[] = null;


	public static final DataGraphComparator EMPTY = new DataGraphComparator();

	private transient float cachedWidths[] = null;

	private transient float cachedHeights[] = null;

	private transient int cachedIndexArray[] = null;

	private transient int cachedAngleIndex = -1;

	private transient float cachedLineLengths[] = null;

	private transient Point cachedEndpoints[][] = null;

	private transient float cachedAngles[] = null;

	private transient float cachedFloats[] = null;

	private transient float cachedArea = -1f;

	static boolean traceEnabled = false;

	protected float minBound = Float.NaN;
	protected float lengthDelta = Float.NaN;
	protected float maxLength = Float.NaN;
	protected float edgeIndex = Float.NaN;

	protected BoundingBoxDelegate bounds = new BoundingBoxDelegate();

	public float offsetX = -1.0f;
	public float tolerance = -1.0f;


	private transient float angles[] = null;
	public synchronized float[] getLineLengths()
	{
		if (cachedLineLengths != null)
			return cachedLineLengths;

		if (traceEnabled) Logger.logMessage(decode("")+name+decode(""));

		cachedLineLengths = new float[getPointIndex() + 1];

		for (int i = 0, size = lines.size(); i < size; i ++)
		{
			Line line = (Line) lines.elementAt(i);
			float len = line.getLength2();
			cachedLineLengths[line.getStartIndex()] = len;
			cachedLineLengths[line.getEndIndex()] = len;
		}

		for (int i = 0, size = arcs.size(); i < size; i ++)
		{
			Line line = (Line) arcs.elementAt(i);
			float len = line.getLength();
			cachedLineLengths[line.getStartIndex()] = len;
			cachedLineLengths[line.getEndIndex()] = len;
		}

		return cachedLineLengths;
	}

	public synchronized Point[][] getEndpoints()
	{
		if (cachedEndpoints != null)
			return cachedEndpoints;

		if (traceEnabled) Logger.logMessage(decode("")+name+decode(""));

		cachedEndpoints = new Point[getPointIndex() + 1][2];

		for (int i = 0, size = lines.size(); i < size; i ++)
		{
			Line line = (Line) lines.elementAt(i);
			cachedEndpoints[line.getStartIndex()][0] = line.start;
			cachedEndpoints[line.getStartIndex()][1] = line.end;
			cachedEndpoints[line.getEndIndex()][0] = line.start;
			cachedEndpoints[line.getEndIndex()][1] = line.end;
		}

		for (int i = 0, size = arcs.size(); i < size; i ++)
		{
			Line line = (Line) arcs.elementAt(i);
			cachedEndpoints[line.getStartIndex()][0] = line.start;
			cachedEndpoints[line.getStartIndex()][1] = line.end;
			cachedEndpoints[line.getEndIndex()][0] = line.start;
			cachedEndpoints[line.getEndIndex()][1] = line.end;
		}

		return cachedEndpoints;
	}

	public synchronized float[] getAngles()
	{
		if (cachedAngles != null)
			return cachedAngles;

		if (traceEnabled) Logger.logMessage(decode("")+name+decode(""));

		cachedAngles = new float[getPointIndex() + 1];

		for (int i = 0, size = lines.size(); i < size; i ++)
		{
			Line line = (Line) lines.elementAt(i);
			float angle = FloatMath.abs(line.getDirection().getRadians()) / 6.2831855f * 360.0f;
			cachedAngles[line.getStartIndex()] = angle;
			cachedAngles[line.getEndIndex()] = angle;
		}

		for (int i = 0, size = arcs.size(); i < size; i ++)
		{
			Line line = (Line) arcs.elementAt(i);
			float angle = FloatMath.abs(line.getDirection().getRadians()) / 6.2831855f * 360.0f;
			cachedAngles[line.getStartIndex()] = angle;
			cachedAngles[line.getEndIndex()] = angle;
		}

		return cachedAngles;
	}

	/**
	 * Get the offsets of the line ends, scaled with the given area;
	 * the area is clamped to (0, 1] and unset indices hold -1.
	 */
	public synchronized float[] getScaledOffsets(float area)
	{
		if (cachedFloats != null && cachedArea == area)
			return cachedFloats;

		if (traceEnabled) Logger.logMessage(decode("")+name+decode("")+area+"");
		cachedArea = area;

		if (area > 1f)
		{
			Logger.logMessage(decode(""));
			area = 1f;
		}

		if (area <= 0f)
		{
			Logger.logMessage(decode(""));
			area = 0.25f;
		}

		final int last = getPointIndex();
		cachedFloats = new float[last+1];

		for (int i = 0; i <= last; i ++)
			cachedFloats[i] = -1;

		for (int i = 0, size = lines.size(); i < size; i ++)
		{
			Line line = (Line) lines.elementAt(i);
			cachedFloats[line.getStartIndex()] = line.getScaledOffset(true, area, false);
			cachedFloats[line.getEndIndex()] = line.getScaledOffset(false, area, false);
		}

		for (int i = 0, size = arcs.size(); i < size; i ++)
		{
			Line line = (Line) arcs.elementAt(i);
			cachedFloats[line.getStartIndex()] = line.getScaledOffset(true, area, false);
			cachedFloats[line.getEndIndex()] = line.getScaledOffset(false, area, false);
		}

		return cachedFloats;
	}

	public synchronized float[] getCurvatures()
	{
		if (angles != null)
			return angles;

		if (traceEnabled) Logger.logMessage(decode("")+name+decode(""));

		final int size = lines.size();
		angles = new float[getPointIndex() + 1];

		for (int i = 0; i < size; i++)
		{
			Line line = (Line) lines.elementAt(i);
			float angle = line.getBendMeasure().value();

			angles[line.getStartIndex()] = angle;
			angles[line.getEndIndex()] = angle;
		}

		for (int i = 0, size2 = arcs.size(); i < size2; i++)
		{
			Line line = (Line) arcs.elementAt(i);
			float angle = line.getBendMeasure().value();

			angles[line.getStartIndex()] = angle;
			angles[line.getEndIndex()] = angle;
		}

		for (int i = 0, size2 = blobs.size(); i < size2; i++)
		{
			Blob blob = (Blob) blobs.elementAt(i);
			float angle = blob.getShapeMeasure().value();

			angles[blob.getVertex(0).sources] = angle;
		}

		return angles;
	}

	////// Nuke all caches

	public synchronized void clearCaches()
	{
		if (traceEnabled) Logger.logMessage(decode("")+name+decode(""));

		cachedFloats = null;
		angles = null;
		cachedWidths = null;
		cachedHeights = null;
		cachedIndexArray = null;
		cachedAngles = null;
		cachedLineLengths = null;
		cachedEndpoints = null;
	}

	public float getDefaultLength()
	{
		return getMeasure(1);
	}

	public float getMeasure(int precise)
	{
		switch (precise)
		{
			case -1:
				return 1.0f;
			case 0:
				return getPrimaryAngle();
			case 1:
				return getMaxLength();
			default:
				throw new RuntimeException(decode(""));
		}
	}

	public float getBaseAngle()
	{
		return getAngleOf(2);
	}

	public float getAngleOf(int precise)
	{
		switch (precise)
		{
			case 0:
				return getSecondaryAngle();
			case 1:
				return getOutline();
			case 2:
				return 0.0f;
			case 3:
				return 180.0f;
			case 4:
				return 90.0f;
			case 5:
				return 270.0f;
			default:
				throw new RuntimeException(decode(""));
		}
	}

	public float getPrimaryAngle()
	{
		if (Float.isNaN(minBound)) updateAngles();
		return minBound;
	}

	public float getSecondaryAngle()
	{
		if (Float.isNaN(lengthDelta)) updateAngles();
		return lengthDelta;
	}

	public float getMaxLength()
	{
		if (Float.isNaN(maxLength)) updateMaxima();
		return maxLength;
	}

	/**
	 * Returns the angle in degrees of the longest line, reduced below 180.
	 */
	public float getOutline()
	{
		if (Float.isNaN(edgeIndex)) updateMaxima();
		return edgeIndex;
	}

	public void updateMaxima()
	{
		Line max = null;
		float delta = -1.0f;

		for (int i = 0, size = lines.size(); i < size; i ++)
		{
			final Line line = (Line) lines.elementAt(i);
			final float l = line.getLength2();

			if (l > delta)
			{
				max = line;
				delta = l;
			}
		}

		if (max != null)
		{
			maxLength = delta;
			edgeIndex = max.getAngleDegrees();

			if (edgeIndex >= 180f)
				edgeIndex -= 180f;
		}
		else
			edgeIndex = 0f;
	}

	public void updateAngles()
	{
		DList border = new DList();

		for (int i = 0, size = lines.size(); i < size; i ++)
		{
			final Line line = (Line) lines.elementAt(i);
			final Point pts[] = line.getPoints();

			for (int j = 0, length = pts.length; j < length; j ++)
				border.add(pts[j]);
		}

		for (int i = 0, size = blobs.size(); i < size; i ++)
		{
			final Blob blob = (Blob) blobs.elementAt(i);
			final Vector curves = blob.getCurves();

			for (int j = 0, size2 = curves.size(); j < size2; j ++)
			{
				final CurveArray array = (CurveArray) curves.elementAt(j);
				final Point pts[] = array.getPoints();

				for (int k = 0, length = pts.length; k < length; k ++)
					border.add(pts[k]);
			}
		}

		final Path strokePath = new Path(border);
		final Pose pose = strokePath.computePose();

		minBound = pose.getExtent();
		double delta = PdaUtils.normalizeDegrees(pose.getOrientation());
		lengthDelta = (float)((delta >= 180f) ? (delta - 180f) : delta);
	}

	private void updateBounds()
	{
		DList list = new DList();

		if (lines != null)
			for (int i = 0, size = lines.size(); i < size; i ++)
				list.add(((Line) lines.elementAt(i)).getBoundingBox());

		if (arcs != null)
			for (int i = 0, size = arcs.size(); i < size; i ++)
				list.add(((Line) arcs.elementAt(i)).getBoundingBox());

		if (blobs != null)
			for (int i = 0, size = blobs.size(); i < size; i ++)
				list.add(((Blob) blobs.elementAt(i)).getBoundingBox());

		if (list.isEmpty())
		{
			// collapse the box onto the last known corner
			setLeft(offsetX);
			setTop(tolerance);
			setRight(offsetX);
			setBottom(tolerance);
		}
		else
		{
			bounds = BoundingBoxDelegate.union(list);
			offsetX = red();
			tolerance = green();
		}
	}

	public float red()
	{
		return bounds.red();
	}

	public void setLeft(float left)
	{
		bounds.setLeft(left);
	}

	public float green()
	{
		return bounds.green();
	}

	public void setTop(float top)
	{
		bounds.setTop(top);
	}

	public float blue()
	{
		return bounds.blue();
	}

	public void setRight(float right)
	{
		bounds.setRight(right);
	}

	public float alpha()
	{
		return bounds.alpha();
	}

	public void setBottom(float bottom)
	{
		bounds.setBottom(bottom);
	}

	public BoundingBoxDelegate getBoundingBox()
	{
		return bounds;
	}

	public float measure(int value, int angle)
	{
		return bounds.measure(value, angle);
	}

	public float getCenterX()
	{
		return bounds.getCenterX();
	}

	public float getCenterY()
	{
		return bounds.getCenterY();
	}

	/**
	 * Change the origin of the data graph.
	 */
	public void addPoint(float x, float y)
	{
		// update offset
		offsetX += x;
		tolerance += y;

		// translate primes
		translateAll(lines, x, y);
		translateAll(arcs, x, y);
		translateAll(blobs, x, y);

		if (cutLines != null)
			translateAll(cutLines, x, y);
		if (cutBlobs != null)
			translateAll(cutBlobs, x, y);

		// translate pending vertices that are flagged and not frozen
		if (pending != null)
		{
			for (int i = 0, size = pending.size(); i < size; i ++)
			{
				final Vertex vertex = (Vertex) pending.elementAt(i);

				if (vertex.flagged && ! vertex.frozen)
					vertex.addPoint(x, y);
			}
		}

		// Invalidate the caches
		clearCachedLists();

		updateBounds();
	}

	void clearCachedLists()
	{
		allEndPairs = null;
		cachedSecondList = null;
		cachedThirdList = null;
		cachedFourthList = null;
	}

	public static boolean isSupportedPair(EndPair pair)
	{
		switch (pair.startKind)
		{
			case 4:
			case 9:
			case 6:
				return true;
			default:
				return false;
		}
	}

	// XOR with a repeating five-char key; the first char is always decoded
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;

		do
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 18;
					break;
				case 1:
					key = 48;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 18;
					break;
				default:
					key = 47;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i ++;
		}
		while (i < length);

		return new String(chars);
	}

}
