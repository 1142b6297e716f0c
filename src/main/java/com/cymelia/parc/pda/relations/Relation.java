package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.RelatedToken;

/** Father of the various kinds of HEI relations
    (roles, linkage). */

public abstract class Relation extends RelatedToken {

  static final long serialVersionUID = 6854736172335769020L;

  /**
   * A single static switch shared by every relation and by SupportL; changing it affects them all.
   */
  public static boolean verbose ;

}
