/*
 * A link from any related token to a text token, with no data of its own; the parameters shadow
 * the fields, hence this.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.TextToken;

public class MetadataLink extends Link {

  static final long serialVersionUID = -3622877365177196163L;

  public MetadataLink ( RelatedToken source, TextToken target ) {
    this.source = source ;
    this.target = target ;
  }

  public void logSelf ( ) {
    com.cymelia.parc.pda.util.Logger.log ( " MetatdataLink " + toString ( ) + " from " + source.toString ( ) + " to " + target.toString ( ) );
  }
}
