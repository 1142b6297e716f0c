package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.tokens.NestedToken;
import com.cymelia.parc.pda.tokens.Pathed;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TokenCosts;

import java.util.Enumeration;

/**
 * A link from one end of a stroke to an end of another stroke. Its position
 * is the cost of joining the two ends (TokenCosts.linkCost): the lower, the
 * better the two ends continue each other.
 */
public class SimpleEndLink extends Link {

  float position;

  static final long serialVersionUID = 1L;

  public SimpleEndLink ( SimpleEndToken fromHEI, SimpleEndToken toHEI, float linkPosition ) {
    source = fromHEI;
    target = toHEI;
    position = linkPosition;
  }

  public float getPosition ( ) {
    return position ;
  }

  public void logSelf ( ) {
    com.cymelia.parc.pda.util.Logger.log ( toString ( ) + " from " + source.toString ( ) + " to " + target.toString ( ) + " position:" + position );
  }

  /** The end tokens of the Pathed tokens of the list. */
  static DList collectEnds ( DList tokens ) {
    DList ends = new DList ( ) ;
    Enumeration e = tokens.elements ( ) ;
    while ( e.hasMoreElements ( ) ) {
      Object token = e.nextElement ( ) ;
      if ( ! ( token instanceof Pathed ) ) {
        continue ;
      } ;
      NestedToken start = ( (Pathed) token ).getStartAnchor ( ) ;
      NestedToken end = ( (Pathed) token ).getEndAnchor ( ) ;
      if ( start instanceof SimpleEndToken ) {
        ends.add ( start ) ;
      } ;
      if ( end instanceof SimpleEndToken && end != start ) {
        ends.add ( end ) ;
      } ;
    } ;
    return ends ;
  }

  /**
   * Links every end of each stroke of the list to every end of the other
   * strokes: a SimpleEndLink carrying the cost of the join, and an
   * AlignmentAssertionLink whose salience, 1 / (1 + cost), is what the
   * alignment rule chooses by.
   */
  public static void linkEnds ( DList tokens ) {
    DList ends = collectEnds ( tokens ) ;
    Enumeration e1 = ends.elements ( ) ;
    while ( e1.hasMoreElements ( ) ) {
      SimpleEndToken from = (SimpleEndToken) e1.nextElement ( ) ;
      Enumeration e2 = ends.elements ( ) ;
      while ( e2.hasMoreElements ( ) ) {
        SimpleEndToken to = (SimpleEndToken) e2.nextElement ( ) ;
        if ( to == from || to.getOwner ( ) == from.getOwner ( ) ) {
          continue ;
        } ;
        float cost = TokenCosts.linkCost ( from, to, TokenCosts.baseScale, 0 ) ;
        from.addRelation ( new SimpleEndLink ( from, to, cost ) ) ;
        from.addRelation ( new AlignmentAssertionLink ( from, to, 1.0f / ( 1.0f + cost ) ) ) ;
      } ;
    } ;
  }

  /**
   * Keeps, for each end, only its best (lowest cost) SimpleEndLink, and where
   * two ends are each other's best, asserts an ExtendedPathAssertionLink
   * between them (once from each side). The list is worked through in its order.
   */
  public static void pruneLinks ( DList tokens ) {
    DList ends = collectEnds ( tokens ) ;
    Enumeration e = ends.elements ( ) ;
    while ( e.hasMoreElements ( ) ) {
      SimpleEndToken end = (SimpleEndToken) e.nextElement ( ) ;
      SimpleEndLink best = bestLink ( end ) ;
      OrderedSet links = end.findRelationsOfType ( "SimpleEndLink" ) ;
      if ( links != null ) {
        DList others = new DList ( ) ;
        Enumeration le = links.elements ( ) ;
        while ( le.hasMoreElements ( ) ) {
          Object link = le.nextElement ( ) ;
          if ( link != best ) {
            others.add ( link ) ;
          } ;
        } ;
        Enumeration oe = others.elements ( ) ;
        while ( oe.hasMoreElements ( ) ) {
          end.removeRelation ( (Relation) oe.nextElement ( ) ) ;
        } ;
      } ;
    } ;
    e = ends.elements ( ) ;
    while ( e.hasMoreElements ( ) ) {
      SimpleEndToken end = (SimpleEndToken) e.nextElement ( ) ;
      SimpleEndLink best = bestLink ( end ) ;
      if ( best == null ) {
        continue ;
      } ;
      SimpleEndToken partner = (SimpleEndToken) best.getTarget ( ) ;
      SimpleEndLink back = bestLink ( partner ) ;
      if ( back != null && back.getTarget ( ) == end
           && end.findLinkFrom ( "ExtendedPathAssertionLink", partner ) == null ) {
        end.addRelation ( new ExtendedPathAssertionLink ( end, partner ) ) ;
      } ;
    } ;
  }

  /** The SimpleEndLink of the end with the lowest position, or null. */
  static SimpleEndLink bestLink ( SimpleEndToken end ) {
    OrderedSet links = end.findRelationsOfType ( "SimpleEndLink" ) ;
    if ( links == null ) {
      return null ;
    } ;
    SimpleEndLink best = null ;
    Enumeration e = links.elements ( ) ;
    while ( e.hasMoreElements ( ) ) {
      SimpleEndLink link = (SimpleEndLink) e.nextElement ( ) ;
      if ( best == null || link.getPosition ( ) < best.getPosition ( ) ) {
        best = link ;
      } ;
    } ;
    return best ;
  }

}
