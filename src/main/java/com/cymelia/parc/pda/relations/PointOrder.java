package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.math.FloatMath;

/**
 * Orders points by their angle around a reference point, counted
 * counterclockwise from the direction towards a second point; points at the
 * same angle are ordered by their distance from the reference point.
 */
public class PointOrder implements BinaryPredicate {

  Locatable reference;
  float baseAngle;

  public PointOrder ( Locatable referenceArg, Locatable directionArg ) {
    reference = referenceArg ;
    baseAngle = angleTo ( directionArg ) ;
  }

  float angleTo ( Locatable p ) {
    return FloatMath.atan2 ( reference.getY3 ( ) - p.getY3 ( ), p.getX3 ( ) - reference.getX3 ( ) ) ;
  }

  float relativeAngle ( Locatable p ) {
    float a = angleTo ( p ) - baseAngle ;
    while ( a < 0.0f ) {
      a += 2.0f * (float) Math.PI ;
    } ;
    while ( a >= 2.0f * (float) Math.PI ) {
      a -= 2.0f * (float) Math.PI ;
    } ;
    return a ;
  }

  float distance ( Locatable p ) {
    float dx = p.getX3 ( ) - reference.getX3 ( ) ;
    float dy = p.getY3 ( ) - reference.getY3 ( ) ;
    return dx * dx + dy * dy ;
  }

  public boolean execute ( Object first, Object second ) {
    Locatable p1 = (Locatable) first ;
    Locatable p2 = (Locatable) second ;
    float a1 = relativeAngle ( p1 ) ;
    float a2 = relativeAngle ( p2 ) ;
    if ( a1 != a2 ) {
      return a1 < a2 ;
    } ;
    return distance ( p1 ) < distance ( p2 ) ;
  }

}
