/*
 * A link between two end tokens carrying one alignment salience, which can be read and replaced
 * directly or read by name through getAttribute.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.SimpleEndToken;

public class AlignmentAssertionLink extends Link {

  float alignmentSalience;

  static final long serialVersionUID = 6488354109413467160L;

  public AlignmentAssertionLink ( SimpleEndToken fromHEI, SimpleEndToken toHEI, float assertionSalience )
  {
    source = fromHEI;
    target = toHEI;
    alignmentSalience = assertionSalience;
  }

  public float getAlignmentSalience ( ) {
    return alignmentSalience ;
  }

  public void setAlignmentSalience ( float args ) {
    alignmentSalience = args ;
  }

  public float getAttribute ( String attributeName ) {
    // Only the exact name "alignment_salience" matches; any other name, null included, gives 0
    // rather than the base class's sentinel.
    if ( "alignment_salience".equals ( attributeName ) ) {
      return alignmentSalience ;
    } else {
      return 0 ;
    }
  }

  public void logSelf ( ) {
    com.cymelia.parc.pda.util.Logger.log ( toString ( ) + " from " + source.toString ( ) + " to " + target.toString ( ) + " alignment_salience:" + alignmentSalience );
  }

}
