/*
 * Orders edges for ItemOrder by delegating to Edge.compareByLength on the two cast arguments.
 */
package Maps;

import app.codec.ItemOrder;

public class WeightComparator
implements ItemOrder {
  
  public int compare (Object first, Object second) {
    return ((Edge) first).compareByLength( (Edge) second); }
  
}
