/*
 * Orders edges for ItemOrder by delegating to Edge.compareByPointCount on the two cast arguments.
 */
package Maps;

import app.codec.ItemOrder;

public class EdgeComparator
implements ItemOrder {
  
  public int compare (Object first, Object second) {
    return ((Edge) first).compareByPointCount( (Edge) second); }
  
}
