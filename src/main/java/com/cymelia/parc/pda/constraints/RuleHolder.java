/*
 * A routing.CurveBase that stores its MatchSearch and the FeatureScorer array passed to its
 * constructor.
 */
package com.cymelia.parc.pda.constraints;

class RuleHolder implements routing.CurveBase
{
  protected FeatureScorer[] constraints;

  final MatchSearch search;

  RuleHolder(MatchSearch search, FeatureScorer[] constraints)
  {
    this.search = search;

    this.constraints = constraints;
  }
}
