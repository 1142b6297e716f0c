package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/**
 * A bounding box delegate is a rectangle that can be used to delegate another
 * object's rectangle. It implements the getBoundingBox() and measure methods.
 */
public class BoundingBoxDelegate extends GeometryDataObject implements
	BoundsHolder, CurveSink
    {
    private float     minX, minY, maxX, maxY;
    
    static final long serialVersionUID = 1638478991829640886L;
        
    public BoundingBoxDelegate (float left, float top, float right, float bottom)
    {
	super ();
	minX = left;
	minY = top;
	maxX = right;
	maxY = bottom;
    }

    public BoundingBoxDelegate (int left, int top, int right, int bottom)
    {
	super ();
	minX = left;
	minY = top;
	maxX = right;
	maxY = bottom;
    }

    /**
     * Creates an empty box with all coordinates set to -1.
     */
    public BoundingBoxDelegate ()
    {
	super ();
	minX = minY = maxX = maxY = -1;
    }

    /**
     * Copies the extents of another bounds holder.
     */
    public BoundingBoxDelegate (BoundsHolder that)
    {
	super ();
	minX = that.red ();
	minY = that.green ();
	maxX = that.blue ();
	maxY = that.alpha ();
    }
    
    /**
     * Copy constructor.
     */
    public BoundingBoxDelegate (BoundingBoxDelegate that)
    {
	super ();
	minX = that.minX;
	minY = that.minY;
	maxX = that.maxX;
	maxY = that.maxY;
    }

    /**
     * Initializes the bounding box to follow a pose.
     * @param p The pose to enclose.
     */
    public BoundingBoxDelegate (Pose p)
    {
	super ();
		// compute the four rotated corners of the pose and take their extents
	float ca = FloatMath.cos (p.getAngle ());
	float sa = FloatMath.sin (p.getAngle ());
	float lh = p.getLength () / 2f;
	float lw = p.getScaledLength () / 2f;
	float xh = lh * ca;
	float yh = lh * sa;
	float xw = lw * sa;
	float yw = lw * ca;
	float px = p.getX3 () - xh - xw, py = p.getY3 () + yh - yw;
	float qx = p.getX3 () - xh + xw, qy = p.getY3 () + yh + yw;
	float rx = p.getX3 () + xh - xw, ry = p.getY3 () - yh - yw;
	float sx = p.getX3 () + xh + xw, sy = p.getY3 () - yh + yw;
	
	minX = FloatMath.min (px, FloatMath.min (qx, FloatMath
	    .min (rx, sx)));
	minY = FloatMath.min (py, FloatMath.min (qy, FloatMath
	    .min (ry, sy)));
	maxX = FloatMath.max (px, FloatMath.max (qx, FloatMath
	    .max (rx, sx)));
	maxY = FloatMath.max (py, FloatMath.max (qy, FloatMath
	    .max (ry, sy)));
    }



    /***************************************************************************
     * Bounding box implementation
     */
    /**
     * Translates the box by (dx, dy).
     */
    public void addPoint (float dx, float dy)
    {
	minX += dx;
	minY += dy;
	maxX += dx;
	maxY += dy;
    }

  
    /**
     * Transforms both corners with GeometryUtils.placeAtAngle around currentPoint.
     */
    public void addPointAt (float intoAngle, Point currentPoint)
    {
	Point p = new Point (minX, minY);
	Point q = new Point (maxX, maxY);
	GeometryUtils.placeAtAngle (p, intoAngle, currentPoint);
	GeometryUtils.placeAtAngle (q, intoAngle, currentPoint);
	minX = p.getX3 ();
	minY = p.getY3 ();
	maxX = q.getX3 ();
	maxY = q.getY3 ();
    }

   /**
     * Transforms both corners with GeometryUtils.extendFrom around currentPoint.
     */
    public void moveToPoint (float intoAngle, Point currentPoint)
    {
	Point p = new Point (minX, minY);
	Point q = new Point (maxX, maxY);
	GeometryUtils.extendFrom (p, intoAngle, currentPoint);
	GeometryUtils.extendFrom (q, intoAngle, currentPoint);
	minX = p.getX3 ();
	minY = p.getY3 ();
	maxX = q.getX3 ();
	maxY = q.getY3 ();
    }

    /**
     * @return The center of the box.
     */
    public Point getCurrentPoint ()
    {
	return new Point ((maxX - minX) / 2 + minX, (maxY - minY) / 2 + minY);
    }

    /**
     * @return The minimum x coordinate.
     */
    public float red ()
    {
	return minX;
    }

    public void setLeft (float left)
    {
	this.minX = left;
    }

    /**
     * @return The minimum y coordinate.
     */
    public float green ()
    {
	return minY;
    }

    public void setTop (float top)
    {
	this.minY = top;
    }

    /**
     * @return The maximum x coordinate.
     */
    public float blue ()
    {
	return maxX;
    }

    public void setRight (float right)
    {
	this.maxX = right;
    }

    /**
     * @return The maximum y coordinate.
     */
    public float alpha ()
    {
	return maxY;
    }

    public void setBottom (float bottom)
    {
	this.maxY = bottom;
    }

    public float getLeft ()
    {
	return minX;
    }

    public float getTop ()
    {
	return minY;
    }

    /**
     * Returns this object.
     * 
     * @see com.cymelia.parc.pda.geometry.BoundsHolder#getBoundingBox()
     */
    public BoundingBoxDelegate getBoundingBox ()
    {
	return this;
    }

    /**
     * Distance from a point to the closest edge of the box, 0 when the point
     * lies inside.
     */
    public float measure (int xInt, int yInt)
    {
	Point source = new Point (xInt, yInt);

	if (GeometryUtils.isPointInBox (minX, minY, maxX, maxY, xInt, yInt))
	    return 0;

	float lowestSoFar;
	float candidate;
	Point segmentA = new Point ();
	Point segmentAB = new Point (minX, minY);
	Point segmentB = new Point (maxX, minY);
	Point segmentBC = new Point (minX, maxY);
	Point segmentC = new Point (maxX, maxY);

	GeometryUtils.clampToSegment (segmentAB, segmentB, source, segmentA);
	lowestSoFar = GeometryUtils.distance (segmentA, source);
	GeometryUtils.clampToSegment (segmentBC, segmentC, source, segmentA);
	candidate = GeometryUtils.distance (segmentA, source);
	if (candidate < lowestSoFar) lowestSoFar = candidate;
	GeometryUtils.clampToSegment (segmentB, segmentC, source, segmentA);
	candidate = GeometryUtils.distance (segmentA, source);
	if (candidate < lowestSoFar) lowestSoFar = candidate;
	GeometryUtils.clampToSegment (segmentAB, segmentBC, source, segmentA);
	candidate = GeometryUtils.distance (segmentA, source);
	if (candidate < lowestSoFar) lowestSoFar = candidate;
	return lowestSoFar;
    }

    /**
	 * Gets the rectangle's width.
	 * @return The rectangle's width
     */
    public float getWidth ()
    {
	return maxX - minX;
    }

    /**
	 * Gets the rectangle's height.
	 * @return The rectangle's height
     */
    public float getHeight ()
    {
	return maxY - minY;
    }
    
    /**
     * Logging
     */
    public void logSelf ()
    {
	Logger.log (decodeString16("") + minX
	    + decodeString16("") + minY
	    + decodeString16("") + maxX
	    + decodeString16("") +
	     maxY + decodeString16(""));
    }
    
    /**
     * Returns true if a point is inside the rectangle.
     * @param p The point to test.
     * @return True if p is inside this rectangle
     */
    public boolean contains (
	    Locatable p)
    {
	return GeometryUtils.isPointInBox (minX, minY, maxX, maxY, p
	    .getX3 (), p.getY3 ());
    }
    
    /**
	 * Inflate the rectangle size by a specific amount. The rectangle coordinates will be
	 * modified to be width + 2*amount and height+2*amount centered on its initial
	 * position
	 * @param amount The value to add on each side
     */
    public void inflate (float amount)
    {
	minX -= amount;
	minY -= amount;
	maxX += amount;
	maxY += amount;
    }
    
    /**
     * Find the union extents of a bunch of objects.
     * @param objects A list of objects, each implementing BoundsHolder, such as strokes
     * or pose collections.
     * @return The bounding box of all BoundsHolder objects, or null if the list is
     * null or holds no BoundsHolder.
     */
    public static BoundingBoxDelegate union (DList objects)
    {
	return union (objects, true);
    }
    
    /**
     * Find the union extents of a bunch of objects.
     * @param objects A list of objects, each implementing BoundsHolder, such as strokes
     * or pose collections.
     * @param deep If true, non-BoundsHolder objects are logged and skipped; otherwise
     * such an object makes the result null
     * @return The bounding box of all BoundsHolder objects, or null if the list is
     * null, holds no BoundsHolder, or (when not deep) holds any other object.
     */
    public static BoundingBoxDelegate union (DList objects, boolean deep)
    {
	if (objects == null) return null;
	
	BoundingBoxDelegate result = null;
	Enumeration e0 = objects.elements();
	for (; e0.hasMoreElements(); )
	    {
	    Object o0 = e0.nextElement ();
	    if (o0 instanceof BoundsHolder)
		{
		result = new BoundingBoxDelegate ((BoundsHolder) o0);
		break;
		}
	    else if (deep) {
		Logger.log(decodeString16("")
		    + o0.getClass ().getName () + decodeString16(""));
		}
	    else return null;
	    }
	if (result == null) return null;
	// continue with the remaining objects of the same enumeration
	for (; e0.hasMoreElements(); )
	    {
	    Object o0 = e0.nextElement ();
	    if (o0 instanceof BoundsHolder)
		{
		BoundsHolder b1 = (BoundsHolder) o0;
		
		result.setLeft (FloatMath.min (result.red (), b1.red ()));
		result.setTop (FloatMath.min (result.green (), b1.green ()));
		result.setRight (FloatMath.max (result.blue (), b1.blue ()));
		result.setBottom (FloatMath.max (result.alpha (), b1.alpha ()));
		}
	    else if (deep) {
		Logger.log(decodeString16("")
		    + o0.getClass ().getName () + decodeString16(""));
		}
	    else return null;
	    }
	return result;
    } 

    /**
     * Find the bounding box height of a bunch of objects.
     * @param objects A list of objects, each implementing BoundsHolder, such as strokes
     * or pose collections. Other objects are skipped.
     * @return The maximum height, rounded.
     */
    public static int maxHeight (DList objects)
    {
	if (objects == null) return 0;
	float maxHeight = 0;
	for (Enumeration e0 = objects.elements(); e0.hasMoreElements(); )
	    {
	    Object o0 = e0.nextElement ();
	    if (o0 instanceof BoundsHolder)
		{
		float candidateheight = ((BoundsHolder) o0).alpha () - ((BoundsHolder) o0).green ();
		if (candidateheight > maxHeight) maxHeight = candidateheight;
		}
	    }
	return (int) FloatMath.round (maxHeight);
    }
    
    /**
     * Return the 4 corners of the bounding box, in the order (minX, minY),
     * (minX, maxY), (maxX, maxY), (maxX, minY).
     * 
     * @return A list of 4 points. Those object are copies of the actual corners
     * so you can modify the list freely.
     */
    public DList getCorners ()
    {
	DList result = new DList ();
	result.add (new Point (minX, minY));
	result.add (new Point (minX, maxY));
	result.add (new Point (maxX, maxY));
	result.add (new Point (maxX, minY));    	
	return result;
    }
    
	private static String decodeString16(String arg) {
		char nospill[]=arg.toCharArray();
		int w=nospill.length;
		if (w<=1) {
			nospill[0]=(char) (nospill[0] ^ (char) 51);
			return(new String(nospill));
		}
		for (int nirvana=0; nirvana<w; nirvana++) {
		  switch (nirvana%5) {
		  case 0:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 51);
			  	break;
		  case 1:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 110);
			  	break;
		  case 2:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 86);
			  	break;
		  case 3:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 16);
			  	break;
		  default:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 122);
		  }
		}
		return(new String(nospill));
	}
    }
