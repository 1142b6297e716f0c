/*
 * Predicate that is true only when the first node's cost is strictly lower than the second's,
 * which gives ascending cost order. Equal costs give false.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;

class CostComparator
  implements BinaryPredicate
{
  public CostComparator()
  {
  }

  public boolean execute(Object first, Object second)
  {
    if (((ClusterNode)first).getCost() < ((ClusterNode)second).getCost()) {
      return true;
    }

    return false;
  }
}
