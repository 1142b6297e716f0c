/*
 * Contract for a node in a cluster tree: a rank, a cost, parent and child access, and a link
 * operation.
 */
package com.cymelia.parc.pda.clustering;

public abstract interface ClusterNode
{
  public abstract float getRank();

  public abstract void link(ClusterNode node);

  public abstract float getCost();

  public abstract ClusterNode getParent();

  public abstract ClusterNode getChild();

  public abstract void setParent(ClusterNode node);
}
