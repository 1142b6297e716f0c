package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DListIterator_pda;

/**A deep copy of a path, with an extra instance variable to hold a summary of the net turning direction of the path. Can be used to test whether a path is clockwise or counterclockwise.
	@see Path
 */
public class DirectedPath extends Path
{
  /**1 when the total turning of the path is positive, -1 otherwise*/
  public int direction;

  /**Constructs an empty path.*/
  public DirectedPath(){ direction = 0; }
  /**Constructs an empty path.*/
  public DirectedPath(int i){ direction = i; }
  /**Copy constructor.*/
  public DirectedPath(Path inPath)
  {
    super();
    PathIterator j = inPath.iterator();
    Point ptA = (Point)j.get();
    Point ptB = (Point)((DListIterator_pda)j).nextElement();
    float lastBearing = GeometryUtils.headingDegrees((Locatable)ptA,(Locatable)ptB);
    add((Object) new Point(ptB));
    float bearing = 0;
    float totalBearingChange = 0;
    while ( ((DListIterator_pda)j).hasMoreElements() )
    {
      ptA = ptB;
      ptB = (Point)((DListIterator_pda)j).nextElement();
      add((Object) new Point(ptB));
      bearing = GeometryUtils.headingDegrees((Locatable)ptA,(Locatable)ptB);
      totalBearingChange += GeometryUtils.normalizeDegrees(bearing-lastBearing);
      lastBearing = bearing;
    }
    if (totalBearingChange > 0 ) direction = 1;
    else direction = -1;
  }
}
