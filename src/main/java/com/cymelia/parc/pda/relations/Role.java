/*
 * Base for roles: holds a target token and logs a placeholder by default; the roles shown replace
 * both with their own fields and messages.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.RelatedToken;

public abstract class Role extends Relation {

  RelatedToken target;

  static final long serialVersionUID = -2973342456555597814L;

  public void logSelf ( ) {
    com.cymelia.parc.pda.util.Logger.log ( " this role type has no describe method yet" ) ;
  }

  public RelatedToken getTarget ( ) {
    return target ;
  }

}
