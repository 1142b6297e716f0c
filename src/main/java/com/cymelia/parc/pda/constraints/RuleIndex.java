/*
 * A routing.SceneObject that stores a MatchSearch, an index array and a FeatureScorer array, all
 * taken from its constructor.
 */
package com.cymelia.parc.pda.constraints;

class RuleIndex implements routing.SceneObject
{
  int[] indices = null;

  protected FeatureScorer[] constraints;

  final MatchSearch search;

  RuleIndex(MatchSearch search, int[] indices, FeatureScorer[] constraints)
  {
    this.search = search;

    this.indices = indices;
    this.constraints = constraints;
  }
}
