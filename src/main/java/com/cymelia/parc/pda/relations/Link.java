package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.RelatedToken;

/** Base class for the different kinds of links. */

public abstract class Link extends Relation {

  RelatedToken source;
  RelatedToken target;
  /**
   * No constructor here fills members, so getMembers can return null.
   */
  DList members;

  static final long serialVersionUID = -3622877365177196163L;

  public void logSelf ( ) {
    com.cymelia.parc.pda.util.Logger.log ( " this link type has no describe method yet" ) ;
  }

  public RelatedToken getSource ( ) {
    return source ;
  }

  public RelatedToken getTarget ( ) {
    return target ;
  }

  public DList getMembers ( ) {
    return members ;
  }

  /**
   * Only the source drops this link; nothing is done on the target side.
   */
  public void unlink ( ) {
    source.removeRelation ( this ) ;
  }

  /** Returns a sentinel value that will not be a real answer.
      Subclasses intercept requests for their relationship features
      and return the value to caller. */
  public float getAttribute ( String arg ) {
    // The caller compares against this exact float to tell "no such attribute" from a real value.
    return -1.010101f ;
  }

}
