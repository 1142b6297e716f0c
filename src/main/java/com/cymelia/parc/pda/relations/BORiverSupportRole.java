/*
 * A role saying a bitmap object supports a river; constructing it registers the role on the
 * support, and getTarget returns the river.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RelatedToken;

public class BORiverSupportRole extends Role {

  BitmapObject support;
  BORiver river;

  static final long serialVersionUID = -2973342456552597214L;

  public BORiverSupportRole ( BitmapObject supportArg, BORiver riverArg ) {
    support = supportArg ;
    river = riverArg ;
    // Registration is a side effect of construction, so each new role is attached at once.
    support.addRelation ( this ) ;
  }

  public void logSelf ( ) {
    com.cymelia.parc.pda.util.Logger.log ( "BORSR " + toString ( ) + " " + support.toString ( ) + " supports " + river.toString ( ) );
  }

  public RelatedToken getTarget ( ) {
    return river ;
  }
}
