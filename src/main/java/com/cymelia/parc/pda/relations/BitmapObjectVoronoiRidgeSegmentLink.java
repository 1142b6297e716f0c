/*
 * A link between two bitmap objects holding a distance, an orientation and a list of ridge
 * segments; only the distance has a getter.
 */
package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.BitmapObject;

public class BitmapObjectVoronoiRidgeSegmentLink extends Link {

  float orientation;
  float distance;

  DList ridgeSegments;

  static final long serialVersionUID = -4053888346966650058L;

  public BitmapObjectVoronoiRidgeSegmentLink ( BitmapObject fromBO, BitmapObject toBO, float distanceArg, float orientationArg, DList ridgeSegmentsArg )
  {
    source = fromBO;
    target = toBO;
    distance = distanceArg;
    orientation = orientationArg;
    // The list is kept as passed, not copied, so later changes by the caller show up here and in
    // the logged count.
    ridgeSegments = ridgeSegmentsArg;
  }

  public float getDistance ( ) {
    return distance ;
  }

  public void logSelf ( ) {
    com.cymelia.parc.pda.util.Logger.log ( toString ( ) + " from " + source.toString ( ) + " to " + target.toString ( ) + " distance:" + distance + " orientation: " + orientation + " " + ridgeSegments.size ( ) + " VRSs" ) ;
  }
}
