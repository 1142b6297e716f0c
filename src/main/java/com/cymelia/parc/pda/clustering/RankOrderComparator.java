/*
 * Predicate that is true only when the first node's rank is strictly less than the second's, which
 * sorts ascending by rank. Equal ranks give false.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;

class RankOrderComparator
  implements BinaryPredicate
{
  public RankOrderComparator()
  {
  }

  public boolean execute(Object first, Object second)
  {
    if (((ClusterNode)first).getRank() < ((ClusterNode)second).getRank()) {
      return true;
    }

    return false;
  }
}
