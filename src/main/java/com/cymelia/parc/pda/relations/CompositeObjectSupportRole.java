/*
 * A role saying a related token supports a composite part; constructing it adds the role to the
 * support's relations, and getTarget returns the composite.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.CompositePart;
import com.cymelia.parc.pda.tokens.RelatedToken;

public class CompositeObjectSupportRole extends Role {

  RelatedToken support;
  CompositePart composite;

  static final long serialVersionUID = -2973342456552597214L;

  public CompositeObjectSupportRole ( RelatedToken argRT, CompositePart argCP ) {
    support = argRT ;
    composite = argCP ;
    support.addRelation ( this ) ;
  }

  public void logSelf ( ) {
    com.cymelia.parc.pda.util.Logger.log ( "COSR " + toString ( ) + " " + support.toString ( ) + " supports " + composite.toString ( ) );
  }

  /**
   * Returns the composite field; the inherited target stays unset.
   */
  public RelatedToken getTarget ( ) {
    return composite ;
  }
}
