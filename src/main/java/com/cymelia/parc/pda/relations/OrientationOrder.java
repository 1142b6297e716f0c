package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.math.FloatMath;

/**
 * Orders points by how far their orientation is turned, counterclockwise,
 * from the orientation of a start point. A point without an orientation
 * counts with the direction from the start point to it.
 */
public class OrientationOrder implements BinaryPredicate {

  OrientedPoint start;

  public OrientationOrder ( OrientedPoint startPointArg ) {
    start = startPointArg ;
  }

  float turn ( Locatable p ) {
    float angle ;
    if ( p instanceof OrientedPoint ) {
      angle = ( (OrientedPoint) p ).getAngle ( ) ;
    } else {
      angle = FloatMath.atan2 ( start.getY3 ( ) - p.getY3 ( ), p.getX3 ( ) - start.getX3 ( ) ) ;
    } ;
    float a = angle - start.getAngle ( ) ;
    while ( a < 0.0f ) {
      a += 2.0f * (float) Math.PI ;
    } ;
    while ( a >= 2.0f * (float) Math.PI ) {
      a -= 2.0f * (float) Math.PI ;
    } ;
    return a ;
  }

  public boolean execute ( Object first, Object second ) {
    return turn ( (Locatable) first ) < turn ( (Locatable) second ) ;
  }

}
