package com.cymelia.parc.pda.constraints;

class BoardAdapter extends ConstraintSolver.PartBase
{
  final MatchSearch search;

  BoardAdapter(MatchSearch search)
  {
    this.search = search;
  }
}
