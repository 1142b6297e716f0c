package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.relations.SupportL;

/**
 * A token backed by a sequence of supporting tokens.
 */
public class SupportedToken extends TokenSet {

  /**
   * The supporting tokens, kept in sequence.
   */
  SupportL supportSeq = new SupportL(true);
  boolean[] visitedFlags;

  static final long serialVersionUID = 2958354839792606870L;

  public SupportL getSupport() {
    return supportSeq;
  }
  public SupportL getSupportSeq() {
    return supportSeq;
  }
  public DList getSupportItems() {
    return supportSeq.getItems();
  }
  public boolean[] getVisitedFlags() {
    return visitedFlags;
  }
  public int getSupportCount() {
    return supportSeq.size();
  }
}
