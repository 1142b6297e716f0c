/*
 * A Point that acts as a fixed leaf ClusterNode. Its rank and cost are large constants, it reports
 * no parent or child, and link leaves it unchanged. addMember appends nodes to its members list.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Point;

public class ClusterablePoint extends Point
  implements ClusterNode, Clusterable
{
  DList members;
  DList candidates;
  ClusterNode parent = null;

  public ClusterablePoint()
  {
    this.members = new DList();
    this.candidates = new DList();
  }

  public float getRank()
  {
    return 10000000.0F;
  }

  public void setParent(ClusterNode node)
  {
    this.parent = node;
  }

  public ClusterNode getParent()
  {
    return null;
  }

  public ClusterNode getChild()
  {
    return null;
  }

  public void link(ClusterNode node)
  {
  }

  /**
   * 1000000 is above the 1000 cap in CappedCostComparator and CappedCostOrder, so both treat this
   * node as capped and place it after all uncapped nodes.
   */
  public float getCost()
  {
    return 1000000.0F;
  }

  public void addMember(ClusterNode node)
  {
    this.members.add(node);
  }
}
