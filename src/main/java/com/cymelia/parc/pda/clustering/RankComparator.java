/*
 * Predicate that is true only when the first node's rank is strictly below the second's, which
 * gives ascending rank order. Ties give false.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;

class RankComparator
  implements BinaryPredicate
{
  public RankComparator()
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
