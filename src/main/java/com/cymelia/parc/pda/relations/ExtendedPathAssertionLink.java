/*
 * A link between two end tokens with no data of its own; logSelf builds a line naming the link and
 * both ends.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.SimpleEndToken;

public class ExtendedPathAssertionLink
       extends Link {

  static final long serialVersionUID = -4053842346966650058L;

  public ExtendedPathAssertionLink(SimpleEndToken fromHEI, SimpleEndToken toHEI) {
    source = fromHEI;
    target = toHEI;
  }

  public void logSelf ( ) {
    com.cymelia.parc.pda.util.Logger.log ( new StringBuffer(toString ( )).append(" from ").append(source.toString ( )).append(" to ").append(target.toString ( )).toString ( ) );
  }

}
