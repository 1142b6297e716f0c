/*
 * Comparison predicate over ClusterNodes that puts higher cost ahead, with costs of 1000 or more
 * treated as capped and placed last.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;

class CappedCostOrder
  implements BinaryPredicate
{
  public CappedCostOrder()
  {
  }

  public boolean execute(Object first, Object second)
  {
    ClusterNode firstNode = (ClusterNode)first;
    ClusterNode secondNode = (ClusterNode)second;

    // The first operand is tested for the cap before the second, so two capped nodes give false.
    // For example, 1500 and 2000 give false.
    if (firstNode.getCost() >= 1000.0F) return false;
    if (secondNode.getCost() >= 1000.0F) return true;
    if (firstNode.getCost() > secondNode.getCost()) return true;

    return false;
  }
}
