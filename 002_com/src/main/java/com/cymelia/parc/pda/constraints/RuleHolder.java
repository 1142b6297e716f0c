package com.cymelia.parc.pda.constraints;

class RuleHolder implements ConstraintSolver.Slot
{
  protected FeatureScorer[] constraints;

  final MatchSearch search;

  RuleHolder(MatchSearch search, FeatureScorer[] constraints)
  {
    this.search = search;

    this.constraints = constraints;
  }
}
