/*
 * Orders Vectors by element count, larger first: sizes 5 and 3 give -1.
 */
package app.codec;

import java.util.Vector;

public class SizeOrder implements ItemOrder {

  public int compare(Object obj1, Object obj2) {
    int s1 = ((Vector)obj1).size();
    int s2 = ((Vector)obj2).size();
    if (s1 >= s2) return s1 > s2 ? -1 : 0;
    return 1;
  }
}
