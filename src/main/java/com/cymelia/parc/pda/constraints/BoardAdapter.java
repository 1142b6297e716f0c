/*
 * A routing.AbstractCandidate that keeps a reference to the MatchSearch it belongs to.
 */
package com.cymelia.parc.pda.constraints;

class BoardAdapter extends routing.AbstractCandidate
{
  final MatchSearch search;

  BoardAdapter(MatchSearch search)
  {
    this.search = search;
  }
}
