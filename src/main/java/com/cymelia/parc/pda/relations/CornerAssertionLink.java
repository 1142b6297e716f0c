/*
 * A link between two end tokens carrying one corner salience, set only by the constructor;
 * getAttribute isn't overridden, so it returns the base sentinel.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.SimpleEndToken;

public class CornerAssertionLink extends Link {

  float cornerSalience;

  static final long serialVersionUID = -4053888346966650058L;

  public CornerAssertionLink ( SimpleEndToken fromHEI, SimpleEndToken toHEI, float assertionSalience )
  {
    source = fromHEI;
    target = toHEI;
    cornerSalience = assertionSalience;
  }

  public float getCornerSalience ( ) {
    return cornerSalience ;
  }

  public void logSelf ( ) {
    com.cymelia.parc.pda.util.Logger.log ( toString ( ) + " from " + source.toString ( ) + " to " + target.toString ( ) + " corner_salience:" + cornerSalience );
  }

}
