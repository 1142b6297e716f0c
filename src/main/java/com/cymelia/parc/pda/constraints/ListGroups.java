/*
 * Holds named words in groups, as a Vector of Vectors of Strings, together with a pattern table.
 * getNames flattens the groups into one array in group order; with [["a","b"],["c"]] the total is
 * 3 and the result is ["a","b","c"]. It returns null when groups is unset and an empty array when
 * no group has words.
 */
package com.cymelia.parc.pda.constraints;

import java.util.Hashtable;
import java.util.Vector;

public abstract class ListGroups
{
  protected Vector groups;
  protected Hashtable index;
  
  public String[] getNames()
  {
    int bypass = FeatureScorer.bypass;
    
    if (groups == null) return null;
    int total = 0;
    int size = groups.size();
    int i = 0;
    
    // with the bypass flag set the first group is counted before any bounds check
    boolean checkBound = bypass == 0;
    for (;;) {
      if (checkBound) {
        if (i < size) {
          checkBound = false;
          continue;
        }
        if (bypass == 0) {
          break;
        }
      } else {
        total += ((Vector)groups.elementAt(i)).size();
      }
      i++;
      checkBound = true;
    }
    
    String[] all = new String[total];
    int pos = 0;
    for (int group = 0; group < size; group++) {
      Vector words = (Vector)groups.elementAt(group);
      for (int j = 0; j < words.size(); j++) {
        all[(pos++)] = ((String)words.elementAt(j));
      }
    }
    return all;
  }
  
  public Vector getGroups()
  {
    return groups;
  }
  
  public Hashtable getPatterns() {
    return index;
  }
}
