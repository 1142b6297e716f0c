/*
 * A link between two end tokens holding four values, inside and outside, each clockwise and
 * counter-clockwise, copied from an array at construction.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.SimpleEndToken;

public class ClosureJunctionAssertionLink extends Link {

  float insideCW;
  float insideCCW;
  float outsideCW;
  float outsideCCW;

  static final long serialVersionUID = 4954816653282213298L;

  public ClosureJunctionAssertionLink ( SimpleEndToken fromHEI, SimpleEndToken toHEI, float[] quadrants )
  {
    source = fromHEI;
    target = toHEI;
    // The array needs at least four entries in the order inside CW, inside CCW, outside CW,
    // outside CCW; fewer throws ArrayIndexOutOfBoundsException, and later array changes don't
    // reach the link.
    insideCW = quadrants[0];
    insideCCW = quadrants[1];
    outsideCW = quadrants[2];
    outsideCCW = quadrants[3];
  }

  public float getInsideCW ( ) {
    return insideCW ;
  }

  public float getInsideCCW ( ) {
    return insideCCW ;
  }

  public float getOutsideCW ( ) {
    return outsideCW ;
  }

  public float getOutsideCCW ( ) {
    return outsideCCW ;
  }

  public void logSelf ( ) {
    com.cymelia.parc.pda.util.Logger.log ( toString ( ) + " from " + source.toString ( ) + " to " + target.toString ( ) + " (inside_CW:" + insideCW + " inside_CCW:" + insideCCW + " outside_CW:" + outsideCW + " outside_CCW:" + outsideCCW + ")" );
  }

}
