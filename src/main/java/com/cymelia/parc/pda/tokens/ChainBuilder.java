package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.Logger;

public class ChainBuilder extends SupportedToken {

  /**
   * The first segment of the chain.
   */
  Pathed firstLink;

  /**
   * The last segment of the chain.
   */
  Pathed lastLink;

  /**
   * Resolved to find the segment to put in
   * front of the chain.
   */
  NestedToken rightExtender;

  /**
   * Resolved to find the segment to put at
   * the back of the chain.
   */
  NestedToken leftExtender;
  
  /**
   * The token that the extenders are
   * resolved against.
   */
  Token context;
  
  public static boolean debug = false;

  public static final QualifiedToken alignmentRule;
  public static final QualifiedToken extendedPathRule;

  static {
    alignmentRule = createAlignmentRule();
    extendedPathRule = createExtendedPathRule();
  }
  
  static final long serialVersionUID = 7231661642724753059L;
  
  
  public ChainBuilder(Token context) {
    this.context = context;
  }
  
  public ChainBuilder(Token context, DList list, NestedToken right,
                      NestedToken left) {
    this.context = context;
    supportSeq = new SupportL(list, true);
    if (list.size() == 0) {
      return;
    }
    firstLink = (Pathed) list.front();
    lastLink = (Pathed) list.back();
    rightExtender = right;
    leftExtender = left;
  }
  
  public void startChain(Pathed link) {
    leftExtender = link.getStartAnchor();
    rightExtender = link.getEndAnchor();
    this.lastLink = link;
    this.firstLink = link;
    this.supportSeq.addLast((RelatedToken) link);
  }
  
  public void appendLink(Pathed link, NestedToken right) {
    supportSeq.addLast((RelatedToken) link);
    lastLink = link;
    leftExtender = right;
  }
  
  public void prependLink(Pathed link, NestedToken left) {
    supportSeq.addFirst((RelatedToken) link);
    firstLink = link;
    rightExtender = left;
  }

  public RelatedToken getFirstToken() {
    return (RelatedToken) supportSeq.getFirst();
  }
 
  /**
   * Groups the parts into chains, starting a new chain at
   * every part that no earlier chain has taken.
   */
  public static DList buildChains(DList sceneParts, Token sceneInfo) {
    int sceneSize = sceneParts.size();
    DList chains = new DList();
    RelatedToken[] partsArray = RelatedToken.indexAll(sceneParts);
    boolean[] visitedSeedFlagsArray = new boolean[sceneSize];

    for (int i = 0; i < sceneSize; i++) {
      if (debug) {
        Logger.log("seed object "+((Pathed)partsArray[i]).toString()+""+i+" gobbled_p: "+
          visitedSeedFlagsArray[i]);
      }
      if (!visitedSeedFlagsArray[i]) {
        visitedSeedFlagsArray[i] = true;
        chains.add(buildChain((Pathed)partsArray[i], sceneInfo, 
          visitedSeedFlagsArray));
      }
    }
    return chains;
  }
  
  
  /**
   * Grows a chain from the given segment, first in direction 0
   * and then in direction 2, until no unvisited segment can be added.
   */
  public static ChainBuilder buildChain(Pathed firstSegment, Token sceneInfo, 
     boolean[] visitedSegmentFlags) {
    ChainBuilder currentChain;
  
    currentChain = new ChainBuilder(sceneInfo);
    currentChain.startChain(firstSegment);

    while (currentChain.extendInDirection(0, visitedSegmentFlags, debug)) {
      // keep extending
    }
    while (currentChain.extendInDirection(2, visitedSegmentFlags, debug)) {
      // keep extending
    }
    return currentChain;
  }
 
  /**
   * Adds the next unvisited segment at one end of the chain
   * and returns whether one was added.
   */
  public boolean extendInDirection(int direction, boolean[] 
      visitedSegmentFlags, boolean debug) {
    if (debug) {
      Logger.log("extendCurveChainGroupInDirection "+direction);
    }
    if (direction == 0) {
      NestedToken nextToken = leftExtender.resolve(context);
      if (nextToken != null) {
        int visitedSegment;
        Pathed newPathed = (Pathed) nextToken.getOwner();
        if (!visitedSegmentFlags[(visitedSegment = newPathed.getSegmentCount())]) {
          appendLink(newPathed, nextToken.getParent());
          visitedSegmentFlags[visitedSegment] = true;
          return true;
        }
      }
    } else if (direction == 2) {
      NestedToken nextToken = rightExtender.resolve(context);
      if (nextToken != null) {
        int visitedSegment;
        Pathed newPathed = (Pathed) nextToken.getOwner();
        if (!visitedSegmentFlags[(visitedSegment = newPathed.getSegmentCount())]) {
          prependLink(newPathed, nextToken.getParent());
          visitedSegmentFlags[visitedSegment] = true;
          return true;
        }
      }
    } else {
      Logger.log("extendCurveChainGroupInDirection shouldn't be here "+
        " direction is "+direction+" this: "+toString());
      TokenDisplay.clearCommands();
    } 
    return false;
  }

  public static QualifiedToken createAlignmentRule() {
    QualifiedToken alignmentRule= new QualifiedToken();
    alignmentRule.setName("AlignmentAssertionLink");
    alignmentRule.setLabel("alignment_salience");
    alignmentRule.setOffsetX(20.0f/25.0f);
    alignmentRule.setQualifiedPartnersFunction("UnambiguousAlignmentTracing_ReturnQualifiedPartnersFunction");
    alignmentRule.setOffsetY(2.0f);
    alignmentRule.setAlignmentTracing(true);
    return alignmentRule;
  }

  public static QualifiedToken createExtendedPathRule() {
    QualifiedToken extendedPathRule = new QualifiedToken();
    extendedPathRule.setName("ExtendedPathAssertionLink");
    extendedPathRule.setQualifiedPartnersFunction("SingleUnambiguousLink_ReturnQualifiedPartnersFunction");
    extendedPathRule.setAlignmentTracing(false);
    return extendedPathRule;
  }

}
