/*
 * Orders ridge segments by the angle each makes from the shared origin, for use as a JGL ordering
 * predicate.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;

class AngleOrderComparator implements BinaryPredicate {

  /**
   * Point the angles are measured from; it must be set before execute is called.
   */
  Object origin;

  public boolean execute(Object a, Object b) {
    float angle1, angle2;
    VoronoiRidgeSegment seg1 = (VoronoiRidgeSegment) a;
    VoronoiRidgeSegment seg2 = (VoronoiRidgeSegment) b;
    
    angle1 = seg1.angleFrom(origin);
    // Adding 2π moves negative angles past the positive ones, so -π/2 becomes 3π/2 and sorts after
    // π.
    if (angle1 < 0) {
      angle1 = angle1 + (float) 2 * (float) Math.PI;
    }
    angle2 = seg2.angleFrom(origin);
    if (angle2 < 0) {
      angle2 = angle2 + (float) 2 * (float) Math.PI;
    }
    // Strict comparison, so two equal angles give false in both orders.
    if (angle1 < angle2) {
      return true;
    }
    return false;
  }

}
