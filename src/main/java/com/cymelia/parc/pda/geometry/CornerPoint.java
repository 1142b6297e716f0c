package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.util.Vector;

/**
 * A point in space, trying to be good for curves
 */
@SuppressWarnings("hiding")

public class CornerPoint extends Point
{
	/**
	 * A reference to the containing curve
	 */
	public CurveArray curve;
	/**
	 * Position in the containing curve 
	 */
	public int index;
	/**
	 * > 0 for an external corner, < 0 for an internal corner
	 */
	public float turn; 
	/**
	 * The starting index
	 */
	public int startIndex;
	/**
	 * The source index, when this point has been offset from the original curve
	 */
	public int originalIndex;
	/**
	 * The offset from the index-th index increasing unit vector
	 */
	public float offset = 0;
	/**
	 * Angles towards the neighbouring points, and their bisector
	 */
	public float leftAngle, rightAngle, bisector;
	/**
	 * Comparator used to sort corner points
	 */
	public static CornerPointComparator sorter = new CornerPointComparator();
	
	/**
	 * Constructor with Point argument containing x and y coordinates, and the
	 * attributes for the CornerPoint
	 * @param p The Point providing x and y coordinates.
	 * @param c The containing curve attribute
	 * @param i The index of the corner in its containing curve
	 * @param t The turn angle between the 2 line that form the corner
	 * @param si The starting index
	 * @param o The offset
	 */
	public CornerPoint(Point p, CurveArray c, int i, float t, int si, float o)
	{
		super(p);
		curve = c;
		index = i;
		turn = t;
		startIndex = si;
		originalIndex = si;
		offset = o;
		computeAngles();
	}
	
	/**
	 * Compute angles left, right and bisector for this point.
	 */
	public void computeAngles()
	{
		Point pleft = curve.getPoint(FloatMath.min(index + 4, curve.getPointCount() - 1));
		Point pright = curve.getPoint(FloatMath.max(index - 4, 0));
		float lminusleft =
			FloatMath.atan2(getY3() - pleft.getY3(), pleft.getX3() - getX3());
		float lminusright =
			FloatMath.atan2(getY3() - pright.getY3(), pright.getX3() - getX3());
		if (isConvex())
		{
			leftAngle = lminusleft;
			rightAngle = lminusright;
			if (GeometryDataObject.flag != 0)
			{
				leftAngle = lminusright;
				rightAngle = lminusleft;
			}
		}
		else
		{
			leftAngle = lminusright;
			rightAngle = lminusleft;
		}
		bisector =  FloatMath.wrapToPi((lminusleft + 
			GeometryUtils.nearestAngle(lminusright, lminusleft)) / 2);
	}

	/**
	 * Tells whether this point is geometrically convex, i.e. turns "right"
	 */
	public boolean isConvex()
	{
		if (turn > 0)
			return true;
		else
			return false;
	}
	
	@SuppressWarnings("boxing")
	@Override
	public void logSelf()
	{
		Logger.log(
			decodeString18("") + posX 
			+ decodeString18("") + posY 
			+ decodeString18("") + turn
			+ decodeString18("") + startIndex
			+ "" + originalIndex 
			+ decodeString18("") + offset
		);
	}
	
	/**
	 * Check if a corner index already exists in a CornerPoint vector.
	 * @param points
	 * @param index
	 * @return True if the index is found in the vector
	 */
	
	public static boolean containsIndex(Vector points, int index)
	{
	    for (int i = 0, z = points.size() ; i < z ; i++)
	        if (((CornerPoint) points.elementAt(i)).index == index)
	            return true;
	    return false;
	}

	public static Vector sortByIndex(Vector v)
	{
	    DList dl = PdaUtils.vectorToDList(v);
	    Sorting.sort(dl, sorter);
	    Vector result = PdaUtils.dListToVector(dl);
	    return result;
	}
	
		private static String decodeString18(String arg) {
		char nospill[]=arg.toCharArray();
		int w=nospill.length;
		if (w<=1) {
			nospill[0]=(char) (nospill[0] ^ (char) 4);
			return(new String(nospill));
		}
		for (int nirvana=0; nirvana<w; nirvana++) {
		  switch (nirvana%5) {
		  case 0:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 4);
			  	break;
		  case 1:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 99);
			  	break;
		  case 2:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 6);
			  	break;
		  case 3:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 112);
			  	break;
		  default:
			  	nospill[nirvana]=(char) (nospill[nirvana] ^ (char) 3);
		  }
		}
		return(new String(nospill));
	}
}
