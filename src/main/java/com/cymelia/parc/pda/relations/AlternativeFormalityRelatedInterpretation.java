/*
 * A relation naming two related tokens as alternatives of each other; link records the pair in
 * both directions.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.RelatedToken;

public class AlternativeFormalityRelatedInterpretation extends Relation {

  RelatedToken first;
  RelatedToken second;

  static final long serialVersionUID = -3629877265177196163L;

  public AlternativeFormalityRelatedInterpretation() { }

  public AlternativeFormalityRelatedInterpretation ( RelatedToken s, RelatedToken t ) {
    first = s ;
    second = t ;
  }

  public void logSelf ( ) {
    com.cymelia.parc.pda.util.Logger.log ( "AlternativeFormalityRelatedInterpretation from " + first.toString ( ) + " to " + second.toString ( ) );
  }

  public RelatedToken getSecond ( ) {
    return second ;
  }

  public static void link ( RelatedToken first, RelatedToken second ) {
    // Two separate objects are added, one per token, each with that token as first and the other
    // as second, so either side reaches its partner through getSecond.
    first.addRelation ( new AlternativeFormalityRelatedInterpretation ( first, second ) ) ;
    second.addRelation ( new AlternativeFormalityRelatedInterpretation ( second, first ) ) ;
  }
}
